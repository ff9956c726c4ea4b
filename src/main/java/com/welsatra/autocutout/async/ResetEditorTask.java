/*
 * Clears the extractor's edit history and drawing in the background. The extractor button is
 * disabled for the duration so it cannot start another run mid-reset. Afterwards the button is
 * re-enabled and the undo/redo controls are refreshed.
 */
package com.welsatra.autocutout.async;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.AsyncTask;

import com.welsatra.autocutout.pik.EsterActivity;

public final class ResetEditorTask extends AsyncTask<Void, Void, Void> {
    final EsterActivity activity;

    public ResetEditorTask(EsterActivity activity) {
        this.activity = activity;
    }

    @Override
    protected void onPreExecute() {
        activity.extractorButton.setEnabled(false);
        super.onPreExecute();
    }

    @Override
    protected Void doInBackground(Void... params) {
        // Keys are deleted from the front until one remains, so the entry at the end of the list
        // and its file are kept.
        while (activity.extractorUndoList.size() > 1) {
            BitmapFiles.deleteFile(activity, activity.extractorUndoList.get(0));
            activity.extractorUndoList.remove(0);
        }
        while (activity.extractorRedoList.size() > 0) {
            BitmapFiles.deleteFile(activity, activity.extractorRedoList.get(0));
            activity.extractorRedoList.remove(0);
        }
        // Recycling before nulling releases the mask's pixel memory now rather than waiting for
        // garbage collection.
        if (activity.initialMaskBitmap != null) {
            activity.initialMaskBitmap.recycle();
            activity.initialMaskBitmap = null;
        }
        // CLEAR mode makes every pixel transparent; the colour argument has no effect.
        activity.extractorCanvas.drawColor(Color.BLACK, PorterDuff.Mode.CLEAR);
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        activity.updateExtractorUndoRedo(true);
        activity.extractorButton.setEnabled(true);
        super.onPostExecute(result);
    }
}
