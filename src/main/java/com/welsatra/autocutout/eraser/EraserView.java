/*
 * Shows a bitmap fitted inside the view with a margin, and lets the user pan it with one finger
 * and pinch-zoom it with two. The image rectangle is the fitted size from updateFitSize,
 * multiplied by scale and shifted by offsetX/offsetY from the view centre. onDraw uses the same
 * rectangle as the view-to-image conversions, so positions reported to callers match what is on
 * screen. Touch input arrives through the public handleTouch. When the fingers lift, handleTouch
 * animates scale and offsets back into range. Layered on the image are an optional faded original
 * underneath, a half-transparent marker overlay on top and a mode-coloured cursor. Scale and
 * offsets survive instance-state save and restore.
 */
package com.welsatra.autocutout.eraser;

import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.welsatra.autocutout.ut.listener.EraserAnimatorListener;

public class EraserView extends View {
    /**
     * Blank border kept on each side of the fitted image, in dip; updateFitSize multiplies it by
     * density.
     */
    private static double DEFAULT_MARGIN_DIP = 20.0;
    /**
     * Radius of the filled dot drawn at the finger position when the cursor is lifted above the
     * finger.
     */
    final double innerRingRadiusDip = 5.0;
    /**
     * Last single-finger position; the next move pans by the difference from it.
     */
    double lastTouchX;
    double lastTouchY;

    /**
     * Pointer count of the previous event. Panning needs this to be 1, so the move that goes from
     * two fingers to one cannot make the image jump.
     */
    int lastPointerCount;
    /**
     * Finger separation at the last two-pointer event. Zero means there is no baseline yet, so the
     * next pinch move only records one instead of zooming.
     */
    double pinchDistance;
    float pinchCenterX;
    float pinchCenterY;

    /**
     * Screen rectangle of the image, recomputed and reused on every onDraw.
     */
    private Rect imageRect;
    private Paint bitmapPaint;
    private Bitmap bitmap;
    private Bitmap originalBitmap;
    private Paint originalPaint;
    private Bitmap markerBitmap;
    private Paint markerPaint;
    private Boolean showMarker;
    private Boolean showOriginal;
    private Paint cursorPaint;
    private Paint modePaint;
    /**
     * How far above the finger (cursorY) the working circle is drawn and sampled, in dip.
     */
    private double cursorOffsetDip;
    private double cursorRadiusDip;
    private double cursorX;
    private double cursorY;
    /**
     * Selects cursor visibility, marker visibility and cursor colour; see setMode and
     * updateModeColor.
     */
    private int mode;
    private boolean showCursor;
    private boolean filterBitmap;
    private double marginDip;
    /**
     * scaledDensity; turns every dip value here into pixels.
     */
    private double density;
    private double viewWidth;
    private double viewHeight;
    private double bitmapWidth;
    private double bitmapHeight;
    /**
     * Image size in view pixels at scale 1, kept to the bitmap's aspect ratio.
     */
    private double displayHeight;
    private double displayWidth;
    private double availableHeight;
    private double availableWidth;
    /**
     * Zoom factor applied to the fitted size; offsetX/offsetY shift the image centre from the view
     * centre in pixels.
     */
    private double scale;
    private double offsetX;
    private double offsetY;

    /**
     * Subtracts the image's left edge (view centre + offset − half the scaled width), then
     * converts screen pixels to bitmap pixels. Example: view 1000 wide, offset 0, fitted 800,
     * scale 1, bitmap 400 gives a left edge of 100, so view x 300 maps to 200·400/800 = 100.
     * Points off the image give values below 0 or above the bitmap width.
     */
    private double viewToImageX(double viewX) {
        if (this.bitmap == null) {
            return 0;
        }
        return ((viewX - ((this.viewWidth / 2.0) + this.offsetX - ((this.displayWidth * this.scale) / 2.0))) * this.bitmapWidth) / (this.displayWidth * this.scale);
    }

    private double viewToImageY(double viewY) {
        if (this.bitmap == null) {
            return 0;
        }
        return ((viewY - ((this.viewHeight / 2.0) + this.offsetY - ((this.displayHeight * this.scale) / 2.0))) * this.bitmapHeight) / (this.displayHeight * this.scale);
    }

    public double getCursorPointXOnImage() {
        return viewToImageX(this.cursorX);
    }

    /**
     * Uses the drawn circle's centre, which sits cursorOffsetDip·density above the finger, not the
     * finger itself.
     */
    public double getCursorPointYOnImage() {
        return viewToImageY(this.cursorY - (this.cursorOffsetDip * this.density));
    }

    /**
     * Converts the dip radius with the horizontal pixel ratio; the vertical ratio is the same
     * because the fit keeps the aspect ratio.
     */
    public double getCursorRadiusOnImage() {
        return (this.cursorRadiusDip * this.density) * (this.bitmapWidth / (this.displayWidth * this.scale));
    }

    /**
     * Returns null when the image lies wholly outside the view on either axis. Otherwise it maps
     * the view corners into the bitmap, using floor and ceil so partly visible pixels count, and
     * clamps the result to the bitmap bounds.
     */
    public Rect getVisibleRectOnImage() {
        if (this.bitmap == null) {
            return null;
        }
        if (viewToImageX(0.0d) >= this.bitmap.getWidth() || viewToImageX(getWidth()) <= 0.0d || viewToImageY(0.0d) >= this.bitmap.getHeight() || viewToImageY(getHeight()) <= 0.0d) {
            return null;
        }
        return new Rect((int) Math.max(0.0d, Math.floor(viewToImageX(0.0d))), (int) Math.max(0.0d, Math.floor(viewToImageY(0.0d))), (int) Math.min(this.bitmap.getWidth(), Math.ceil(viewToImageX(getWidth()))), (int) Math.min(this.bitmap.getHeight(), Math.ceil(viewToImageY(getHeight()))));
    }

    public Bitmap getBitmap() {
        return this.bitmap;
    }

    public double getCursorOffsetDip() {
        return this.cursorOffsetDip;
    }

    public double getCursorRadiusDip() {
        return this.cursorRadiusDip;
    }

    public double getOffsetX() {
        return this.offsetX;
    }

    public double getOffsetY() {
        return this.offsetY;
    }

    public double getScale() {
        return this.scale;
    }

    /**
     * Refits only for the first bitmap or a change in size, so swapping in an edited bitmap of the
     * same size keeps the current layout. It does not invalidate.
     */
    public void setBitmap(Bitmap bitmap) {
        if (this.bitmap == null || this.bitmap.getWidth() != bitmap.getWidth() || this.bitmap.getHeight() != bitmap.getHeight()) {
            this.bitmap = bitmap;
            updateFitSize();
            return;
        }
        this.bitmap = bitmap;
    }

    /**
     * Moves cursorY by the change in offset so the drawn circle (cursorY − offset) stays where it
     * is. Example: offset 0→50 at density 2 adds 100 px to cursorY.
     */
    public void setCursorOffsetDip(double cursorOffsetDip) {
        double previousOffsetDip = this.cursorOffsetDip;
        this.cursorOffsetDip = cursorOffsetDip;
        this.cursorY += (this.cursorOffsetDip - previousOffsetDip) * this.density;
    }

    public void setCursorRadiusDip(double cursorRadiusDip) {
        this.cursorRadiusDip = cursorRadiusDip;
    }

    /**
     * Refitting applies the new margin right away once the view has a size and a bitmap.
     */
    public void setDefaultMarginDip(double marginDip) {
        this.marginDip = marginDip;
        updateFitSize();
    }

    /**
     * The marker is kept only when it matches the current bitmap's size; otherwise it is cleared.
     * It must therefore be set after setBitmap. Alpha 127 draws it about half transparent.
     */
    public void setMarkerBitmap(Bitmap bitmap) {
        if (this.bitmap == null || bitmap == null || this.bitmap.getWidth() != bitmap.getWidth() || this.bitmap.getHeight() != bitmap.getHeight()) {
            this.markerBitmap = null;
            this.markerPaint = null;
            return;
        }
        this.markerBitmap = bitmap;
        this.markerPaint = new Paint();
        this.markerPaint.setAntiAlias(true);
        this.markerPaint.setFilterBitmap(this.filterBitmap);
        this.markerPaint.setAlpha(127);
    }

    public void setMode(int mode) {
        this.mode = mode;
        // Modes 0, 4 and 8 hide the cursor here, and updateModeColor also hides it for mode 4 and
        // for any mode it has no case for. Modes 5–8 show the marker.
        this.showCursor = !(this.mode == 0 || this.mode == 4 || this.mode == 8);
        this.showMarker = this.mode == 5 || this.mode == 6 || this.mode == 7 || this.mode == 8;
        updateModeColor();
    }

    public void setOffsetX(double offsetX) {
        this.offsetX = offsetX;
    }

    public void setOffsetY(double offsetY) {
        this.offsetY = offsetY;
    }

    /**
     * Same size rule as the marker. A mismatch or null also turns showOriginal off, so onDraw
     * never draws an image that is gone.
     */
    public void setOriginalBitmap(Bitmap bitmap) {
        if (this.bitmap == null || bitmap == null || this.bitmap.getWidth() != bitmap.getWidth() || this.bitmap.getHeight() != bitmap.getHeight()) {
            this.originalBitmap = null;
            this.showOriginal = false;
            this.originalPaint = null;
            return;
        }
        applyOriginalBitmap(bitmap);
    }

    public void setScale(double scale) {
        this.scale = scale;
    }

    public final void setCursorPosition(double cursorX, double cursorY) {
        this.cursorX = cursorX;
        this.cursorY = cursorY;
    }

    public final void setShowOriginal(Boolean bool) {
        if (this.originalBitmap == null) {
            // The original can only be shown when one has been accepted.
            bool = false;
        }
        this.showOriginal = bool;
    }

    /**
     * Radius of the crosshair ring drawn in mode 1.
     */
    final double outerRingRadiusDip = 35.0d;

    /**
     * Fields are set before init(), which reads filterBitmap. init() also replaces the density
     * placeholder of 0.
     */
    public EraserView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        this.originalBitmap = null;
        this.showOriginal = false;
        this.originalPaint = null;
        this.markerBitmap = null;
        this.showMarker = false;
        this.markerPaint = null;
        this.cursorOffsetDip = 0.0d;
        this.cursorRadiusDip = 30.0d;
        this.mode = 0;
        this.showCursor = false;
        this.filterBitmap = true;
        this.marginDip = DEFAULT_MARGIN_DIP;
        this.density = 0.0d;
        this.viewWidth = 0.0d;
        this.viewHeight = 0.0d;
        this.scale = 1.0d;
        this.offsetX = 0.0d;
        this.offsetY = 0.0d;
        init();
    }

    private void applyOriginalBitmap(Bitmap bitmap) {
        this.originalBitmap = bitmap;
        this.originalPaint = new Paint();
        this.originalPaint.setAntiAlias(true);
        this.originalPaint.setFilterBitmap(this.filterBitmap);
        this.originalPaint.setAlpha(100);
    }

    /**
     * Runs a 50 ms animation of all three values together, and the listener is given each frame.
     * The arguments take offset Y before offset X.
     */
    private void animateTo(float targetScale, float targetOffsetY, float targetOffsetX) {
        PropertyValuesHolder scaleHolder = PropertyValuesHolder.ofFloat("scale", (float) this.scale, targetScale);
        PropertyValuesHolder offsetXHolder = PropertyValuesHolder.ofFloat("offsetX", (float) this.offsetX, targetOffsetX);
        PropertyValuesHolder offsetYHolder = PropertyValuesHolder.ofFloat("offsetY", (float) this.offsetY, targetOffsetY);
        ValueAnimator animator = ValueAnimator.ofPropertyValuesHolder(scaleHolder, offsetXHolder, offsetYHolder);
        animator.setDuration(50);
        animator.addUpdateListener(new EraserAnimatorListener(this));
        animator.start();
    }

    private void init() {
        setBackgroundColor(Color.TRANSPARENT);
        setFocusable(true);
        setLayerType(View.LAYER_TYPE_HARDWARE, null);
        // scaledDensity also carries the user's font-size setting, so cursor and margin sizes
        // follow it.
        this.density = getResources().getDisplayMetrics().scaledDensity;
        this.imageRect = new Rect();
        this.bitmapPaint = new Paint();
        this.bitmapPaint.setAntiAlias(true);
        this.bitmapPaint.setFilterBitmap(this.filterBitmap);
        this.cursorPaint = new Paint();
        this.cursorPaint.setAntiAlias(true);
        // Translucent white for the outer cursor ring and the finger dot.
        this.cursorPaint.setColor(Color.argb(150, 255, 255, 255));
        this.modePaint = new Paint();
        this.modePaint.setAntiAlias(true);
    }

    // Fits the bitmap into the view minus the margin, keeping its aspect ratio.
    private void updateFitSize() {
        // Runs only once both a bitmap and a non-zero view size exist. It is called from setBitmap
        // and onSizeChanged, so whichever happens last computes the fit.
        if (this.bitmap != null && this.viewWidth > 0.0d && this.viewHeight > 0.0d) {
            this.bitmapWidth = this.bitmap.getWidth();
            this.bitmapHeight = this.bitmap.getHeight();
            this.availableWidth = this.viewWidth - ((this.marginDip * this.density) * 2.0d);
            this.availableHeight = this.viewHeight - ((this.marginDip * this.density) * 2.0d);
            // A bitmap relatively wider than the free area fills its width. Example: a 400×200
            // bitmap (ratio 2) in a 960×1500 area (0.64) becomes 960×480.
            if (this.bitmapWidth / this.bitmapHeight > this.availableWidth / this.availableHeight) {
                this.displayWidth = this.availableWidth;
                this.displayHeight = (this.displayWidth * this.bitmapHeight) / this.bitmapWidth;
                return;
            }
            this.displayHeight = this.availableHeight;
            this.displayWidth = (this.displayHeight * this.bitmapWidth) / this.bitmapHeight;
        }
    }

    /**
     * Reads the keys written by onSaveInstanceState and returns the nested state for the
     * superclass.
     */
    private Parcelable restoreState(Parcelable parcelable) {
        Bundle bundle = (Bundle) parcelable;
        setScale(bundle.getDouble("KEY_OF_SAVED_SCALE"));
        setOffsetX(bundle.getDouble("KEY_OF_SAVED_OFFSET_X"));
        setOffsetY(bundle.getDouble("KEY_OF_SAVED_OFFSET_Y"));
        return bundle.getParcelable("KEY_OF_SAVED_INSTANCE_STATE");
    }

    /**
     * Resets the finger point so the drawn circle, cursorOffsetDip above it, sits at the view
     * centre.
     */
    private void setViewSize(double w, double h) {
        this.viewWidth = w;
        this.viewHeight = h;
        this.cursorX = this.viewWidth / 2.0;
        this.cursorY = (this.viewHeight / 2.0) + (this.cursorOffsetDip * this.density);
    }

    /**
     * Returns true for down and move events and false for all others. Only pointers 0 and 1 are
     * read.
     */
    public final boolean handleTouch(MotionEvent motionEvent) {
        if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
            int pointerCount = motionEvent.getPointerCount();
            if (pointerCount == 1) {
                this.pinchDistance = 0.0d;
                this.lastTouchX = motionEvent.getX(0);
                this.lastTouchY = motionEvent.getY(0);
            } else {
                this.pinchCenterX = (motionEvent.getX(0) + motionEvent.getX(1)) / 2.0f;
                this.pinchCenterY = (motionEvent.getY(0) + motionEvent.getY(1)) / 2.0f;
                this.pinchDistance = Math.sqrt(Math.pow(motionEvent.getX(0) - motionEvent.getX(1), 2.0d) + Math.pow(motionEvent.getY(0) - motionEvent.getY(1), 2.0d));
            }
            this.lastPointerCount = pointerCount;
            return true;
        } else if (motionEvent.getAction() == MotionEvent.ACTION_MOVE) {
            int pointerCount = motionEvent.getPointerCount();
            if (pointerCount == 1) {
                this.pinchDistance = 0.0d;
                double x = motionEvent.getX(0);
                double y = motionEvent.getY(0);
                // The pan is skipped on the first single-finger move after a pinch; that move only
                // resets the reference point.
                if (this.lastPointerCount == 1) {
                    setOffsetX((getOffsetX() + x) - this.lastTouchX);
                    setOffsetY((getOffsetY() + y) - this.lastTouchY);
                    invalidate();
                }
                this.lastTouchX = x;
                this.lastTouchY = y;
            } else {
                float centerX = (motionEvent.getX(0) + motionEvent.getX(1)) / 2.0f;
                float centerY = (motionEvent.getY(0) + motionEvent.getY(1)) / 2.0f;
                double distance = Math.sqrt(Math.pow(motionEvent.getX(0) - motionEvent.getX(1), 2.0d) + Math.pow(motionEvent.getY(0) - motionEvent.getY(1), 2.0d));
                // The first two-finger move after a reset only stores the centre and distance as a
                // baseline.
                if (this.pinchDistance > 0.0d && distance > 0.0d) {
                    // Zoom around the pinch centre, scale capped at 10.
                    double zoom = distance / this.pinchDistance;
                    double newScale = zoom * this.scale;
                    // Caps the product at 10. Example: at scale 8 a 1.5× pinch would give 12, so
                    // zoom becomes 1.25 and the new scale is 10.
                    if (newScale > 10.0d) {
                        zoom = 10.0d / this.scale;
                    }
                    double pinchFromViewCenterY = this.pinchCenterY - getHeight() / 2.0d;
                    double pinchFromImageCenterY = pinchFromViewCenterY - getOffsetY();
                    double zoomDelta = zoom - 1.0d;
                    // Follows the pinch centre's movement and keeps the image point under it
                    // fixed. The distance from the image centre to the pinch centre grows by the
                    // zoom, so the offset loses that distance × (zoom − 1). Example: a pinch 100
                    // px right of the image centre at zoom 2 moves offsetX by −100.
                    setOffsetX((getOffsetX() + (((double) centerX) - ((double) this.pinchCenterX))) - ((((double) this.pinchCenterX) - (((double) getWidth()) / 2.0d)) - getOffsetX()) * zoomDelta);
                    setOffsetY((getOffsetY() + (((double) centerY) - ((double) this.pinchCenterY))) - (pinchFromImageCenterY * zoomDelta));
                    setScale((float) (zoom * getScale()));
                    invalidate();
                }
                this.pinchCenterX = centerX;
                this.pinchCenterY = centerY;
                this.pinchDistance = distance;
            }
            this.lastPointerCount = pointerCount;
            return true;
        } else {
            // Lifting or cancelling clears the pinch state and snaps the view back. Lifting goes
            // through here because handleTouch compares the unmasked action.
            if (motionEvent.getAction() == MotionEvent.ACTION_UP || motionEvent.getAction() == MotionEvent.ACTION_CANCEL) {
                this.pinchDistance = 0.0d;
                this.lastPointerCount = 0;
                if (this.bitmap != null) {
                    // Snap back: scale at least 0.8 and the image must still cover the view centre.
                    double targetScale = this.scale;
                    double currentScale = this.scale;
                    if (currentScale < 0.8d) {
                        targetScale = 0.8d;
                    }
                    double targetOffsetX = this.offsetX;
                    // If the image's left edge has moved past the view centre, the offset is set
                    // so that edge sits exactly on the centre. The else branch does the same for
                    // the right edge. The check uses the snapped-to scale.
                    if (((this.viewWidth / 2.0) + this.offsetX) - ((this.displayWidth * targetScale) / 2.0) > this.viewWidth / 2.0) {
                        targetOffsetX = (this.displayWidth * targetScale) / 2.0;
                    } else if (((this.viewWidth / 2.0) + this.offsetX) + ((this.displayWidth * targetScale) / 2.0) < this.viewWidth / 2.0) {
                        targetOffsetX = -((this.displayWidth * targetScale) / 2.0);
                    }
                    double targetOffsetY = this.offsetY;
                    if (((this.viewHeight / 2.0) + this.offsetY) - ((this.displayHeight * targetScale) / 2.0) > this.viewHeight / 2.0) {
                        targetOffsetY = (this.displayHeight * targetScale) / 2.0;
                    } else if (((this.viewHeight / 2.0) + this.offsetY) + ((this.displayHeight * targetScale) / 2.0) < this.viewHeight / 2.0) {
                        targetOffsetY = -((this.displayHeight * targetScale) / 2.0);
                    }
                    // Animates only when something actually changes, so a release inside the valid
                    // range starts no animator.
                    if (!(targetScale == currentScale && targetOffsetX == this.offsetX && targetOffsetY == this.offsetY)) {
                        animateTo((float) targetScale, (float) targetOffsetY, (float) targetOffsetX);
                    }
                }
            }
            return false;
        }
    }

    @Override
    protected void onRestoreInstanceState(Parcelable parcelable) {
        // Only a Bundle made by onSaveInstanceState is unpacked; any other state goes straight to
        // the superclass.
        if (parcelable instanceof Bundle) {
            parcelable = restoreState(parcelable);
        }
        super.onRestoreInstanceState(parcelable);
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        Bundle bundle = new Bundle();
        bundle.putDouble("KEY_OF_SAVED_SCALE", getScale());
        bundle.putDouble("KEY_OF_SAVED_OFFSET_X", getOffsetX());
        bundle.putDouble("KEY_OF_SAVED_OFFSET_Y", getOffsetY());
        bundle.putParcelable("KEY_OF_SAVED_INSTANCE_STATE", super.onSaveInstanceState());
        return bundle;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (this.bitmap != null) {
            // Same rectangle as used by viewToImageX/Y, truncated to whole pixels for drawing.
            this.imageRect.set((int) ((this.viewWidth / 2.0) + this.offsetX + ((-this.displayWidth) * this.scale / 2.0)), (int) ((this.viewHeight / 2.0) + this.offsetY + ((-this.displayHeight) * this.scale / 2.0)), (int) ((this.viewWidth / 2.0) + this.offsetX + ((this.displayWidth * this.scale) / 2.0)), (int) ((this.viewHeight / 2.0) + this.offsetY + ((this.displayHeight * this.scale) / 2.0)));
            // Draw order: faded original below, working bitmap, marker overlay, then the cursor on
            // top.
            if (this.showOriginal && this.originalBitmap != null) {
                canvas.drawBitmap(this.originalBitmap, null, this.imageRect, this.originalPaint);
            }
            canvas.drawBitmap(this.bitmap, null, this.imageRect, this.bitmapPaint);
            if (this.showMarker && this.markerBitmap != null) {
                canvas.drawBitmap(this.markerBitmap, null, this.imageRect, this.markerPaint);
            }
            if (this.showCursor) {
                drawCursor(canvas);
            }
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // The view size must be stored before updateFitSize, which reads it. This also recentres
        // the cursor.
        setViewSize(w, h);
        updateFitSize();
        invalidate();
        super.onSizeChanged(w, h, oldw, oldh);
    }

    private void drawCursor(Canvas canvas) {
        // Mode 1 draws a thick ring with a thin cross inside; every other mode draws a pale ring
        // just outside a mode-coloured ring of the brush radius.
        if (this.mode == 1) {
            this.modePaint.setStyle(Paint.Style.STROKE);
            this.modePaint.setStrokeWidth((float) (this.density * 6.0d));
            float centerX = (float) this.cursorX;
            float centerY = (float) (this.cursorY - (this.cursorOffsetDip * this.density));
            float radius = (float) (this.density * this.outerRingRadiusDip);
            canvas.drawCircle(centerX, centerY, radius, this.modePaint);
            this.modePaint.setStyle(Paint.Style.FILL);
            // Horizontal bar one density unit thick, inset 3 dip from the ring on each side; the
            // next line draws the vertical bar.
            canvas.drawRect((float) (centerX - radius + this.density * 3.0d), (float) (centerY - this.density / 2.0d), (float) (centerX + radius - this.density * 3.0d), (float) (centerY + this.density / 2.0d), this.modePaint);
            canvas.drawRect((float) (centerX - this.density / 2.0d), (float) (centerY - radius + this.density * 3.0d), (float) (centerX + this.density / 2.0d), (float) (centerY + radius - this.density * 3.0d), this.modePaint);
        } else {
            this.cursorPaint.setStyle(Paint.Style.STROKE);
            this.cursorPaint.setStrokeWidth((float) (1.0d * this.density));
            canvas.drawCircle((float) this.cursorX, (float) (this.cursorY - (this.cursorOffsetDip * this.density)), (float) ((this.cursorRadiusDip + 1.0d) * this.density), this.cursorPaint);
            this.modePaint.setStyle(Paint.Style.STROKE);
            this.modePaint.setStrokeWidth((float) (1.0d * this.density));
            canvas.drawCircle((float) this.cursorX, (float) (this.cursorY - (this.cursorOffsetDip * this.density)), (float) (this.cursorRadiusDip * this.density), this.modePaint);
        }
        // With a positive offset, a small dot also marks the finger position under the raised
        // cursor.
        if (this.cursorOffsetDip > 0.0d) {
            this.cursorPaint.setStyle(Paint.Style.STROKE);
            this.cursorPaint.setStrokeWidth((float) (1.0d * this.density));
            canvas.drawCircle((float) this.cursorX, (float) this.cursorY, (float) (this.density * 6.0d), this.cursorPaint);
            this.modePaint.setStyle(Paint.Style.FILL_AND_STROKE);
            this.modePaint.setStrokeWidth((float) (1.0d * this.density));
            canvas.drawCircle((float) this.cursorX, (float) this.cursorY, (float) (this.density * this.innerRingRadiusDip), this.modePaint);
        }
    }

    private void updateModeColor() {
        // Colours are 150-alpha tints. Mode 4 and any mode without a case hide the cursor and keep
        // the previous colour.
        switch (this.mode) {
            case 1:
            case 6:
                this.modePaint.setColor(Color.argb(150, 255, 0, 0));
                return;
            case 2:
                this.modePaint.setColor(Color.argb(150, 255, 0, 255));
                return;
            case 3:
                this.modePaint.setColor(Color.argb(150, 0, 255, 255));
                return;
            case 4:
            default:
                this.showCursor = false;
                return;
            case 5:
                this.modePaint.setColor(Color.argb(150, 0, 0, 255));
                return;
            case 7:
                this.modePaint.setColor(Color.argb(150, 0, 0, 0));
                return;
        }
    }
}
