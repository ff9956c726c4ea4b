/*
 * Performs an extractor undo step entirely in the background. The stored bitmap for the key is
 * decoded, cached and drawn over a cleared extractor canvas. The newest undo key moves to the
 * front of the redo list, and the watershed pass reruns. The UI thread then redraws the eraser
 * view and refreshes the extractor undo/redo controls.
 */
package com.welsatra.autocutout.async;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.AsyncTask;

import com.welsatra.autocutout.pik.EsterActivity;
import com.welsatra.autocutout.eraser.LoadingDialog;

public final class LoadCachedBitmapTask extends AsyncTask<Void, Void, Void> {
    LoadingDialog progressDialog;
    final EsterActivity activity;
    final String key;

    public LoadCachedBitmapTask(EsterActivity activity, String key) {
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
        // Decoding must succeed here, because LruCache.put throws NullPointerException for a null
        // value.
        Bitmap bitmap = BitmapFiles.bytesToBitmap(BitmapFiles.loadBytes(activity, key));
        activity.bitmapCache.put(key, bitmap);
        activity.extractorCanvas.drawColor(Color.BLACK, PorterDuff.Mode.CLEAR);
        activity.extractorCanvas.drawBitmap(bitmap, 0.0f, 0.0f, null);

        // The head of the undo list is the current state. remove(Object) drops its first
        // occurrence, which is that same head entry.
        String currentKey = activity.extractorUndoList.get(0);
        activity.extractorRedoList.add(0, currentKey);
        activity.extractorUndoList.remove(currentKey);
        // The watershed pass runs after both the canvas and the lists are updated, so it works on
        // the restored content.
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
