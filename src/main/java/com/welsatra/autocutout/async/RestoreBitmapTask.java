/*
 * Performs an extractor redo step in the background. The bitmap stored under the key is decoded,
 * cached and drawn over a cleared extractor canvas. The key then moves from the redo list to the
 * front of the undo list, and the watershed pass reruns. The UI thread redraws and refreshes the
 * undo/redo controls.
 */
package com.welsatra.autocutout.async;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.AsyncTask;

import com.welsatra.autocutout.pik.EsterActivity;
import com.welsatra.autocutout.eraser.LoadingDialog;

public final class RestoreBitmapTask extends AsyncTask<Void, Void, Void> {
    LoadingDialog progressDialog;
    final EsterActivity activity;
    final String key;

    public RestoreBitmapTask(EsterActivity activity, String key) {
        super();
        this.activity = activity;
        this.key = key;
    }

    @Override
    protected void onPreExecute() {
        progressDialog = new LoadingDialog(activity);
        progressDialog.show();
        super.onPreExecute();
    }

    @Override
    protected Void doInBackground(Void... params) {
        // The key's file must exist and decode, because LruCache.put throws NullPointerException
        // for a null bitmap.
        Bitmap bitmap = BitmapFiles.bytesToBitmap(BitmapFiles.loadBytes(activity, key));
        activity.bitmapCache.put(key, bitmap);
        activity.extractorCanvas.drawColor(Color.BLACK, PorterDuff.Mode.CLEAR);
        activity.extractorCanvas.drawBitmap(bitmap, 0.0f, 0.0f, null);
        // Inserting at index 0 makes this key the current state, as the undo tasks read it.
        // remove(Object) then drops only the first matching key from the redo list.
        activity.extractorUndoList.add(0, key);
        activity.extractorRedoList.remove(key);
        activity.runWaterShed();
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        if (activity.eraserView != null) {
            activity.eraserView.invalidate();
        }
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        activity.updateExtractorUndoRedo(true);
        super.onPostExecute(result);
    }
}
