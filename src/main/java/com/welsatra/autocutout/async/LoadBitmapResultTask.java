/*
 * Performs an eraser undo step. The bitmap stored under the key is read and decoded in the
 * background. On the UI thread it replaces the eraser canvas content, and the newest undo key
 * moves to the front of the redo list.
 */
package com.welsatra.autocutout.async;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.AsyncTask;

import com.welsatra.autocutout.pik.EsterActivity;
import com.welsatra.autocutout.eraser.LoadingDialog;

public final class LoadBitmapResultTask extends AsyncTask<Void, Void, Bitmap> {
    LoadingDialog progressDialog;
    final EsterActivity activity;
    final String key;

    public LoadBitmapResultTask(EsterActivity activity, String key) {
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
    protected Bitmap doInBackground(Void... voids) {
        return BitmapFiles.bytesToBitmap(BitmapFiles.loadBytes(activity, key));
    }

    @Override
    protected void onPostExecute(Bitmap result) {
        // A failed decode leaves the canvas and both lists untouched, but the undo/redo controls
        // are still refreshed below.
        if (result != null) {
            activity.bitmapCache.put(key, result);
            // Clearing first matters because drawBitmap with a null paint blends over existing
            // pixels. Without it, transparent areas of the snapshot would keep the old content.
            activity.eraserCanvas.drawColor(Color.BLACK, PorterDuff.Mode.CLEAR);
            activity.eraserCanvas.drawBitmap(result, 0.0f, 0.0f, null);
            activity.eraserView.invalidate();

            // Index 0 is treated as the current state, and moving it to redo index 0 keeps both
            // lists newest-first. An empty undo list here throws IndexOutOfBoundsException.
            String currentKey = activity.eraserUndoList.get(0);
            activity.eraserRedoList.add(0, currentKey);
            activity.eraserUndoList.remove(currentKey);
        }

        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        activity.updateEraserUndoRedo(true);
        super.onPostExecute(result);
    }
}
