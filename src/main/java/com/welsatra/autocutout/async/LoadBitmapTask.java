package com.welsatra.autocutout.async;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.AsyncTask;

import com.welsatra.autocutout.pik.EsterActivity;
import com.welsatra.autocutout.eraser.LoadingDialog;

/**
 * Restores a saved eraser snapshot onto eraserCanvas while a loading dialog is shown.
 */
public final class LoadBitmapTask extends AsyncTask<Void, Void, Bitmap> {
    final EsterActivity activity;
    LoadingDialog progressDialog;
    final String fileName;

    public LoadBitmapTask(EsterActivity activity, String fileName) {
        this.activity = activity;
        this.fileName = fileName;
    }

    @Override
    protected final Bitmap doInBackground(Void... params) {
        return BitmapFiles.bytesToBitmap(BitmapFiles.loadBytes(this.activity, this.fileName));
    }

    @Override
    protected final void onPostExecute(Bitmap bitmap) {
        // On success the file moves to the front of the eraser undo list and out of the redo list.
        // On failure the lists stay unchanged, but the dialog is still dismissed and
        // updateEraserUndoRedo(true) still runs.
        if (bitmap != null) {
            this.activity.bitmapCache.put(fileName, bitmap);
            // The canvas is cleared first so that transparent pixels in the snapshot do not leave
            // earlier content visible.
            this.activity.eraserCanvas.drawColor(Color.BLACK, PorterDuff.Mode.CLEAR);
            this.activity.eraserCanvas.drawBitmap(bitmap, 0.0F, 0.0F, null);
            this.activity.eraserView.invalidate();
            this.activity.eraserUndoList.add(0, this.fileName);
            this.activity.eraserRedoList.remove(this.fileName);
        }

        if (this.progressDialog != null && this.progressDialog.isShowing()) {
            this.progressDialog.dismiss();
        }
        this.activity.updateEraserUndoRedo(true);
        super.onPostExecute(bitmap);
    }

    @Override
    protected final void onPreExecute() {
        this.progressDialog = new LoadingDialog(this.activity);
        this.progressDialog.show();
        super.onPreExecute();
    }
}
