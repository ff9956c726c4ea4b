/*
 * Saves the current result bitmap to a fixed file in the background. Only if that write succeeded
 * does it hand the activity's image bytes to AppUtils and open SmoActivity with the input URI
 * through the interstitial loader.
 */
package com.welsatra.autocutout.async;

import android.content.Intent;
import android.os.AsyncTask;

import com.welsatra.autocutout.pik.EsterActivity;
import com.welsatra.autocutout.pik.SmoActivity;
import com.welsatra.autocutout.eraser.LoadingDialog;
import com.welsatra.autocutout.ut.io.AppUtils;

public final class RestoreErasedTask extends AsyncTask<Object, Void, Boolean> {
    final EsterActivity activity;
    LoadingDialog progressDialog;

    public RestoreErasedTask(EsterActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    protected void onPreExecute() {
        progressDialog = new LoadingDialog(activity);
        progressDialog.show();
        super.onPreExecute();
    }

    @Override
    protected Boolean doInBackground(Object... params) {
        // Any earlier copy under the same name is removed first. The task's result is whatever
        // saveBytes reports for the new write.
        BitmapFiles.deleteFile(activity, "erased.bitmapbytes");
        return BitmapFiles.saveBytes(activity, "erased.bitmapbytes",
                BitmapFiles.bitmapToBytes(activity.resultBitmap));
    }

    @Override
    protected void onPostExecute(Boolean result) {
        // On a failed write, no navigation happens; the dialog closes and the user stays on this
        // screen.
        if (result) {
            AppUtils.setImageBytes(activity.imageBytes);
            Intent it = new Intent(activity, SmoActivity.class);
            it.setData(activity.inputUri);
            activity.interstitialLoader.show(it, true);
        }

        if (null != progressDialog && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }

        super.onPostExecute(result);
    }
}
