/*
 * Runs the activity's watershed step on a background thread behind a loading dialog. On the UI
 * thread it then redraws the eraser view and closes the dialog.
 */
package com.welsatra.autocutout.async;

import android.os.AsyncTask;

import com.welsatra.autocutout.pik.EsterActivity;
import com.welsatra.autocutout.eraser.LoadingDialog;

public final class ProcessTask extends AsyncTask<Void, Void, Boolean> {
    final EsterActivity activity;
    LoadingDialog progressDialog;

    public ProcessTask(EsterActivity activity) {
        this.activity = activity;
    }

    @Override
    protected void onPreExecute() {
        progressDialog = new LoadingDialog(activity);
        progressDialog.show();
        super.onPreExecute();
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        // The success flag goes to onPostExecute, which redraws and dismisses the dialog
        // regardless of its value.
        return activity.runWaterShed();
    }

    @Override
    protected void onPostExecute(Boolean result) {
        if (activity.eraserView != null) {
            activity.eraserView.invalidate();
        }
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        super.onPostExecute(result);
    }
}
