/*
 * Flood-fills a rectangle of the activity's result bitmap in the background. The rectangle's
 * pixels are copied into an array, filled natively from a seed point using the activity's auto
 * threshold, and written back in place. On the UI thread the eraser view is then redrawn, an
 * eraser snapshot is pushed and an auto-save is flagged.
 */
package com.welsatra.autocutout.async;

import android.os.AsyncTask;

import com.welsatra.autocutout.pik.EsterActivity;
import com.welsatra.autocutout.eraser.LoadingDialog;

public final class FloodFillTask extends AsyncTask<Void, Void, Void> {
    final EsterActivity activity;
    final int left;
    final int height;
    final int top;
    final int width;
    final int seedX;
    final int seedY;
    LoadingDialog progressDialog;

    /**
     * Parameter order (width, seedY, top, seedX, left, height) differs from the field order, so
     * callers must pass values in exactly this sequence.
     */
    public FloodFillTask(EsterActivity activity, int width, int seedY,
                         int top, int seedX, int left, int height) {
        this.activity = activity;
        this.width = width;
        this.seedY = seedY;
        this.top = top;
        this.seedX = seedX;
        this.left = left;
        this.height = height;
    }

    @Override
    protected void onPreExecute() {
        progressDialog = new LoadingDialog(activity);
        progressDialog.show();
        super.onPreExecute();
    }

    @Override
    protected Void doInBackground(Void... params) {
        // Seed position relative to the copied region
        int startIndex = (seedX - left) + (width * (seedY - top));
        // The index is row-major within the rectangle. With seed (120, 80), left 100, top 50 and
        // width 60, it is 20 + 60 × 30 = 1820.
        int[] array = new int[(width * height)];
        // The rectangle must lie inside resultBitmap or getPixels throws. The array holds exactly
        // width × height pixels, read with stride width.
        activity.resultBitmap.getPixels(array, 0, width, left, top, width, height);
        activity.waterShedHelper.nativeFloodFill(array, width, height, startIndex, (int) activity.autoThreshold);
        activity.resultBitmap.setPixels(array, 0, width, left, top, width, height);
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        if (activity.eraserView != null) {
            activity.eraserView.invalidate();
        }
        // This runs only after setPixels has finished in the background, so the snapshot already
        // contains the filled pixels.
        activity.pushEraserSnapshot();
        activity.pendingAutoSave = true;
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        super.onPostExecute(result);
    }
}
