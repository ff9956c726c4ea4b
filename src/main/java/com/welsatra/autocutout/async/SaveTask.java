/*
 * Runs the activity's processBitmaps off the UI thread behind a loading dialog, then redraws the
 * eraser view and dismisses the dialog. The dialog is shown in onPreExecute and closed in
 * onPostExecute, both on the UI thread.
 */
package com.welsatra.autocutout.async;

import android.os.AsyncTask;

import com.welsatra.autocutout.eraser.LoadingDialog;
import com.welsatra.autocutout.pik.SmoActivity;

public final class SaveTask extends AsyncTask<Void, Void, Void> {

    final SmoActivity activity;
    LoadingDialog progressDialog;

    public SaveTask(SmoActivity activity) {
        this.activity = activity;
    }

    protected final Void doInBackground(Void... unused) {
        activity.processBitmaps();
        return null;
    }

    protected final void onPostExecute(Void unused) {
        // Redraws after the background work so the view shows the processed bitmaps.
        if (activity.eraserView != null)
            activity.eraserView.invalidate();
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
        super.onPostExecute(unused);
    }

    protected final void onPreExecute() {
        progressDialog = new LoadingDialog(activity);
        progressDialog.show();
        super.onPreExecute();
    }
}
