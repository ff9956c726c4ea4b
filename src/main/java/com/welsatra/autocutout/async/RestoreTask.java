/*
 * Reloads a saved bitmap in the background, gives the activity fresh working copies of it and
 * fades the eraser view in when that succeeds. onPreExecute shows a loading dialog on the UI
 * thread. doInBackground decodes the bytes stored under "erased.bitmapbytes", sets the activity's
 * originalBitmap and resultBitmap fields and calls processBitmaps. onPostExecute dismisses the
 * dialog and then either animates the view or finishes the activity. The bitmap fields are written
 * on the background thread and read on the UI thread only after it returns.
 */
package com.welsatra.autocutout.async;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageView;

import com.welsatra.autocutout.eraser.LoadingDialog;
import com.welsatra.autocutout.pik.SmoActivity;

public final class RestoreTask extends AsyncTask<Void, Void, Boolean> {

    final SmoActivity activity;
    final ImageView primaryView;
    final ImageView secondaryView;

    /**
     * Created in onPreExecute, so onPostExecute still checks it for null before dismissing.
     */
    LoadingDialog progressDialog;

    public RestoreTask(SmoActivity activity, ImageView primaryView, ImageView secondaryView) {
        this.activity = activity; this.primaryView = primaryView; this.secondaryView = secondaryView;
    }

    protected final Boolean doInBackground(Void... unused) {
        try {
            Bitmap bitmap = BitmapFiles.bytesToBitmap(BitmapFiles.loadBytes(activity, "erased.bitmapbytes"));
            if (bitmap != null) {
                // Both are mutable ARGB_4444 copies, and resultBitmap is copied from
                // originalBitmap, so each field holds its own pixels.
                activity.originalBitmap = bitmap.copy(Bitmap.Config.ARGB_4444, true);
                activity.resultBitmap = activity.originalBitmap.copy(Bitmap.Config.ARGB_4444, true);
                activity.processBitmaps();
                // The check runs after processBitmaps, so success needs both fields to be non-null
                // at that point, not just a decoded bitmap.
                if (activity.originalBitmap != null && activity.resultBitmap != null) {
                    return true;
                }
            }
        } catch (Exception e) {
        }

        // A failed load, a null decode or any exception lands here, and onPostExecute then closes
        // the activity.
        return false;
    }

    protected final void onPostExecute(Boolean success) {
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
        // A false result, or an activity with no eraser view, goes to the else branch and finishes
        // the activity.
        if (success && activity.eraserView != null) {
            activity.eraserView.setBitmap(activity.resultBitmap);
            activity.eraserView.invalidate();
            ObjectAnimator fadeEffect = ObjectAnimator.ofFloat(activity.eraserView, View.ALPHA, 0f, 1f);
            fadeEffect.setDuration(500L);
            // The two views are made clickable only once the 500 ms fade ends; a null view is
            // skipped.
            fadeEffect.addListener(new AnimatorListenerAdapter() {
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    if (primaryView != null)
                        primaryView.setClickable(true);
                    if (secondaryView != null)
                        secondaryView.setClickable(true);
                }
            });
            fadeEffect.start();
        } else {
            activity.finish();
        }
        super.onPostExecute(success);
    }

    protected final void onPreExecute() {
        progressDialog = new LoadingDialog(activity);
        progressDialog.show();
        super.onPreExecute();
    }

}
