/*
 * Prepares an EsterActivity's editor from encoded image bytes on a background thread while a
 * loading dialog is shown. In the background it decodes the bytes, creates the working bitmaps and
 * canvases on the activity, restores or seeds the first extractor undo entry, and runs the
 * watershed step when the extractor is selected. It also sets the activity's sampleStep from free
 * storage. onPostExecute then gives the bitmaps to the eraser view and fades it in, making back
 * and done clickable when the fade ends. If preparation failed, it finishes the activity instead.
 */
package com.welsatra.autocutout.async;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.AsyncTask;
import android.view.View;

import com.welsatra.autocutout.pik.EsterActivity;
import com.welsatra.autocutout.eraser.LoadingDialog;
import com.welsatra.photo.cutout.R;

public final class DecodeCropTask extends AsyncTask<byte[], Void, Boolean> {
    final EsterActivity activity;
    LoadingDialog progressDialog;

    public DecodeCropTask(EsterActivity activity) {
        this.activity = activity;
    }

    /**
     * Returns true only when decoding and setup finish without throwing and both baseBitmap and
     * resultBitmap are set. Null or undecodable bytes return false before any activity field
     * changes.
     */
    private Boolean decodeAndCrop(byte[] bytes) {
        try {
            if (bytes == null) return false;
            Bitmap decoded = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
            // Timing starts after decoding, so the 500 ms minimum below covers only the setup
            // work.
            long start = System.currentTimeMillis();
            if (decoded == null) return false;
            setupBitmaps("cropped.bitmapbytes", decoded);
            // If a first extractor entry exists, it is restored from its file and drawn onto the
            // marker canvas. Otherwise a copy of the fresh marker bitmap becomes that entry and is
            // saved to a new file.
            if (this.activity.extractorUndoList.size() > 0) {
                String fileName = this.activity.extractorUndoList.get(0);
                Bitmap readBitmap = BitmapFiles.bytesToBitmap(BitmapFiles.loadBytes(this.activity, fileName));
                // A missing or unreadable undo file aborts the whole preparation.
                if (readBitmap == null) return false;
                this.activity.bitmapCache.put(fileName, readBitmap);
                this.activity.extractorCanvas.drawBitmap(readBitmap, 0.0F, 0.0F, null);
            } else {
                // sourceBitmap was just created by setupBitmaps with nothing drawn on it, so this
                // entry records the blank starting state.
                Bitmap bitmap = this.activity.sourceBitmap.copy(Bitmap.Config.ARGB_4444, true);
                String fileName = BitmapFiles.newUndoFileName();
                this.activity.bitmapCache.put(fileName, bitmap);
                // Index 0 holds the newest entry, the same convention as eraserUndoList.
                this.activity.extractorUndoList.add(0, fileName);
                BitmapFiles.saveBytes(this.activity, fileName, BitmapFiles.bitmapToBytes(bitmap));
            }
            // With the extractor tool selected, the current result is copied as the initial mask
            // before the watershed pass runs.
            if (this.activity.selectedEraserButtonId == R.id.extractor) {
                this.activity.initialMaskBitmap = this.activity.resultBitmap.copy(Bitmap.Config.ARGB_4444, true);
                this.activity.runWaterShed();
            }
            // Clamped to at least 1 KB, so the division below never divides by zero.
            long kb = Math.max(this.activity.baseBitmap.getByteCount() / 1024L, 1L);
            long avail = BitmapFiles.getAvailableKiloBytes(this.activity);
            // For example, a 4,000 KB base bitmap with 1,200,000 KB free gives 1,200,000 / 4,000 /
            // 3 = 100, inside the 5..200 range. If free space could not be read, Long.MAX_VALUE
            // makes the quotient huge, and it clamps to 200.
            this.activity.sampleStep = avail / kb / 3L;
            this.activity.sampleStep = Math.max(this.activity.sampleStep, 5L);
            this.activity.sampleStep = Math.min(this.activity.sampleStep, 200L);
            // Let the work take at least 500 ms.
            long delta = System.currentTimeMillis() - start;
            if (delta < 500L) {
                try {
                    Thread.sleep(500L - delta);
                } catch (InterruptedException e2) {
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // A failure after setupBitmaps reports false too, so no half-built editor opens.
            return false;
        }
        return this.activity.baseBitmap != null && this.activity.resultBitmap != null;
    }

    /**
     * Builds editor state in this order: the base bitmap and its size, a result bitmap with the
     * base drawn on it, and the first eraser undo entry, which is cached only and not written to a
     * file here. It then creates blank layer and marker bitmaps with their canvases. decodeAndCrop
     * relies on sourceBitmap and extractorCanvas existing right after this call.
     */
    private void setupBitmaps(String fileName, Bitmap bitmap) {
        this.activity.baseBitmap = bitmap;
        this.activity.imageWidth = this.activity.baseBitmap.getWidth();
        this.activity.imageHeight = this.activity.baseBitmap.getHeight();
        this.activity.resultBitmap = Bitmap.createBitmap((int) this.activity.imageWidth, (int) this.activity.imageHeight, Bitmap.Config.ARGB_4444);
        this.activity.eraserCanvas = new Canvas(this.activity.resultBitmap);
        this.activity.eraserCanvas.drawBitmap(this.activity.baseBitmap, 0.0F, 0.0F, null);
        this.activity.eraserUndoList.add(0, fileName);
        this.activity.bitmapCache.put(fileName, bitmap);
        this.activity.eraserLayerBitmap = Bitmap.createBitmap((int) this.activity.imageWidth, (int) this.activity.imageHeight, Bitmap.Config.ARGB_4444);
        this.activity.previewCanvas = new Canvas(this.activity.eraserLayerBitmap);
        this.activity.sourceBitmap = Bitmap.createBitmap((int) this.activity.imageWidth, (int) this.activity.imageHeight, Bitmap.Config.ARGB_4444);
        this.activity.extractorCanvas = new Canvas(this.activity.sourceBitmap);
    }

    @Override
    protected Boolean doInBackground(byte[]... params) {
        return decodeAndCrop(params[0]);
    }

    @Override
    protected final void onPostExecute(Boolean ok) {
        // A null eraserView is treated like a failure, so the activity finishes.
        if (ok && this.activity.eraserView != null) {
            this.activity.updateEraserUndoRedo(true);
            this.activity.updateExtractorUndoRedo(true);
            this.activity.eraserView.setBitmap(this.activity.resultBitmap);
            this.activity.eraserView.setOriginalBitmap(this.activity.baseBitmap);
            this.activity.eraserView.setMarkerBitmap(this.activity.sourceBitmap);
            this.activity.eraserView.invalidate();
            // Reapplies the stored eraser button and tool selection now that the view has its
            // bitmaps.
            this.activity.onToolSelected(this.activity.selectedEraserButtonId, this.activity.selectedToolId);
            ObjectAnimator animator = ObjectAnimator.ofFloat(this.activity.eraserView, View.ALPHA, 0.0F, 1.0F);
            animator.setDuration(500L);
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    // Back and done are made clickable only here, after the 500 ms fade-in
                    // completes.
                    if (DecodeCropTask.this.activity.backView != null) {
                        DecodeCropTask.this.activity.backView.setClickable(true);
                    }

                    if (DecodeCropTask.this.activity.doneView != null) {
                        DecodeCropTask.this.activity.doneView.setClickable(true);
                    }
                }
            });
            animator.start();
        } else {
            this.activity.finish();
        }

        // The dialog is dismissed on both paths, including after finish.
        if (this.progressDialog != null && this.progressDialog.isShowing()) {
            this.progressDialog.dismiss();
        }
        super.onPostExecute(ok);
    }

    @Override
    protected final void onPreExecute() {
        // This runs on the UI thread before doInBackground, so the dialog is up for the whole
        // decode.
        this.progressDialog = new LoadingDialog(this.activity);
        this.progressDialog.show();
        super.onPreExecute();
    }
}
