/*
 * Eraser counterpart of the extractor clean-up. It saves the bitmap bytes under the key, deletes
 * all redo files and keys, and trims old undo entries in the background. It then refreshes the
 * eraser undo/redo controls on the UI thread.
 */
package com.welsatra.autocutout.async;

import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.welsatra.autocutout.pik.EsterActivity;

public final class CleanUndoTask extends AsyncTask<Void, Void, Void> {
    final EsterActivity activity;
    final Bitmap bitmap;
    final String key;

    public CleanUndoTask(EsterActivity activity, Bitmap bitmap, String key) {
        super();
        this.activity = activity;
        this.bitmap = bitmap;
        this.key = key;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected Void doInBackground(Void... params) {
        BitmapFiles.saveBytes(activity, key, BitmapFiles.bitmapToBytes(bitmap));
        // Deleting from index 0 until the list is empty removes both the file and the key of every
        // redo entry.
        while (activity.eraserRedoList.size() > 0) {
            BitmapFiles.deleteFile(activity, activity.eraserRedoList.get(0));
            activity.eraserRedoList.remove(0);
        }
        while (activity.eraserUndoList.size() > activity.sampleStep && activity.eraserUndoList.size() > 3) {
            // Trimming removes the entry just before the last one, so the last entry survives.
            // With sampleStep 2 and size 5, index 3 then index 2 go, leaving 3 entries. The size >
            // 3 condition stops it there even though 3 still exceeds sampleStep.
            int indexAt = activity.eraserUndoList.size() - 2;
            BitmapFiles.deleteFile(activity, activity.eraserUndoList.get(indexAt));
            activity.eraserUndoList.remove(indexAt);
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        activity.updateEraserUndoRedo(true);
        super.onPostExecute(result);
    }
}
