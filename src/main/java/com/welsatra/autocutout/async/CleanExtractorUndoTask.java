/*
 * Persists a new extractor snapshot and prunes its history off the main thread. It writes the
 * bitmap's bytes under the given key, discards every redo entry along with its file, then trims
 * the undo list. Back on the UI thread, the extractor undo/redo controls are refreshed.
 */
package com.welsatra.autocutout.async;

import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.welsatra.autocutout.pik.EsterActivity;

public final class CleanExtractorUndoTask extends AsyncTask<Void, Void, Void> {
    final EsterActivity activity;
    final Bitmap bitmap;
    final String key;

    public CleanExtractorUndoTask(EsterActivity activity, Bitmap bitmap, String key) {
        this.activity = activity;
        this.bitmap = bitmap;
        this.key = key;
    }

    @Override
    protected Void doInBackground(Void... params) {
        BitmapFiles.saveBytes(activity, key, BitmapFiles.bitmapToBytes(bitmap));
        // A new edit ends the redo history, so each redo file is deleted before its key is dropped
        // from the list.
        while (activity.extractorRedoList.size() > 0) {
            BitmapFiles.deleteFile(activity, activity.extractorRedoList.get(0));
            activity.extractorRedoList.remove(0);
        }
        while (activity.extractorUndoList.size() > activity.sampleStep && activity.extractorUndoList.size() > 3) {
            // Removes the second-to-last key and keeps the first and last entries. For example,
            // size 6 with sampleStep 4 drops index 4, then index 3, and stops at 4. The loop never
            // takes the list below 3.
            int indexAt = activity.extractorUndoList.size() - 2;
            BitmapFiles.deleteFile(activity, activity.extractorUndoList.get(indexAt));
            activity.extractorUndoList.remove(indexAt);
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        activity.updateExtractorUndoRedo(true);
        super.onPostExecute(result);
    }
}
