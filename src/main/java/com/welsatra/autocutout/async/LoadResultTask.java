/*
 * Loads the result image for the success screen behind a loading dialog that stays up for at least
 * half a second, then fades the image into the eraser view. When the image appears, a rating
 * prompt may also show. Its buttons update shared-preference flags and the counter that
 * SaveImageTask increments on each save. If loading fails or the view is missing, the activity
 * finishes.
 */
package com.welsatra.autocutout.async;

import android.animation.ObjectAnimator;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.view.View;

import com.welsatra.autocutout.pik.SucActivity;
import com.welsatra.autocutout.eraser.LoadingDialog;
import com.welsatra.autocutout.ut.io.AppUtils;
import com.welsatra.autocutout.ut.io.BitmapLoader;
import com.welsatra.photo.cutout.R;

public final class LoadResultTask extends AsyncTask<Void, Void, Bitmap> {
    final SucActivity activity;
    LoadingDialog progressDialog;

    public LoadResultTask(SucActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    protected void onPreExecute() {
        progressDialog = new LoadingDialog(activity);
        progressDialog.show();
        super.onPreExecute();
    }

    private Bitmap loadBitmap() {
        long before = System.currentTimeMillis();

        Bitmap result = BitmapLoader.loadBitmap(activity.imageUri);

        long elapsed = System.currentTimeMillis() - before;
        // Short loads are padded: a 120 ms load sleeps 380 ms, while a 700 ms load does not sleep.
        // An interrupt only ends the wait early, and the loaded bitmap is still returned.
        if (elapsed < 500) {
            // Keep the loading dialog up for at least 500 ms
            try {
                Thread.sleep(500 - elapsed);
            } catch (InterruptedException ignore) {
            }
        }

        return result;
    }

    @Override
    protected Bitmap doInBackground(Void... voids) {
        return loadBitmap();
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        // The bitmap and the view must both be present. If either is null, the activity finishes
        // and no rating prompt is considered.
        if (bitmap != null && activity.eraserView != null) {
            showRatingDialog();
            activity.eraserView.setBitmap(bitmap);
            activity.eraserView.invalidate();
            // The view starts fully transparent and reaches full opacity after 500 ms.
            ObjectAnimator fadeIn = ObjectAnimator.ofFloat(activity.eraserView,
                    View.ALPHA, 0f, 1f);
            fadeIn.setDuration(500);
            fadeIn.start();
        } else {
            activity.finish();
        }
        super.onPostExecute(bitmap);
    }

    private void showRatingDialog() {
        final Context context = activity;
        // The prompt shows only when at least four saves are counted and neither the done nor the
        // denied flag is set. For example, count 3 shows nothing, while count 4 with both flags
        // false shows the dialog.
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
        int count = pref.getInt("KEY_OF_RATING_EVENT_COUNT", 0);
        boolean isDone = pref.getBoolean("KEY_OF_RATING_IS_DONE", false);
        boolean isDenied = pref.getBoolean("KEY_OF_RATING_IS_DENIED", false);
        if (count >= 4 && !isDone && !isDenied) {
            // One editor is shared by every button and the cancel handler. Each handler calls
            // apply, which writes the preferences asynchronously.
            final SharedPreferences.Editor editor = pref.edit();
            new AlertDialog.Builder(context)
                    .setTitle(context.getText(R.string.rating_title))
                    .setMessage(context.getText(R.string.rating_message))
                    .setPositiveButton(context.getText(R.string.rating_ok),
                            (dialog, which) -> onRateYes(editor, context, dialog, which))
                    .setNeutralButton(context.getText(R.string.rating_later),
                            (dialog, which) -> onRateLater(editor, dialog, which))
                    .setNegativeButton(context.getText(R.string.ratinge_no),
                            (dialog, which) -> onRateNo(editor, dialog, which))
                    .setOnCancelListener(dialog -> onRateCancel(editor, dialog)).show();
        }
    }

    private static void onRateYes(final SharedPreferences.Editor editor,
                                  Context context, DialogInterface dialog, int which) {
        // The done flag is stored before rateApp runs, so the prompt stays suppressed even if
        // rateApp throws, since that exception is swallowed.
        editor.putBoolean("KEY_OF_RATING_IS_DONE", true);
        editor.apply();
        try {
            AppUtils.rateApp(context);
        } catch (Exception e) {
        }
    }

    private static void onRateCancel(final SharedPreferences.Editor editor,
                                     DialogInterface dialog) {
        // Cancelling resets the counter to 0 and leaves both flags untouched, so four more counted
        // saves are needed before the prompt can return.
        editor.putInt("KEY_OF_RATING_EVENT_COUNT", 0);
        editor.apply();
    }

    private static void onRateNo(final SharedPreferences.Editor editor,
                                 DialogInterface dialog, int which) {
        // Declining sets the denied flag, which blocks the prompt for as long as it stays true,
        // whatever the counter reaches.
        editor.putBoolean("KEY_OF_RATING_IS_DENIED", true);
        editor.apply();
    }

    private static void onRateLater(final SharedPreferences.Editor editor,
                                    DialogInterface dialog, int which) {
        // Later behaves like cancel: the counter goes back to 0 and the done and denied flags stay
        // as they were.
        editor.putInt("KEY_OF_RATING_EVENT_COUNT", 0);
        editor.apply();
    }
}
