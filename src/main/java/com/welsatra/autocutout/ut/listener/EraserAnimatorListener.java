package com.welsatra.autocutout.ut.listener;

import android.animation.ValueAnimator;

import com.welsatra.autocutout.eraser.EraserView;

public class EraserAnimatorListener implements ValueAnimator.AnimatorUpdateListener {

    EraserView bitmapView;

    public EraserAnimatorListener(EraserView view){
        bitmapView = view;
    }

    /**
     * The animator must supply Float values named scale, offsetX and offsetY. A missing name or a
     * different type throws.
     */
    private void applyAnimatedValues(ValueAnimator valueAnimator) {


        bitmapView.setScale((Float) valueAnimator.getAnimatedValue("scale"));
        bitmapView.setOffsetX((Float) valueAnimator.getAnimatedValue("offsetX"));
        bitmapView.setOffsetY((Float) valueAnimator.getAnimatedValue("offsetY"));
        bitmapView.invalidate();
    }

    @Override
    public void onAnimationUpdate(ValueAnimator valueAnimator) {
        try {
            // If a value throws, the rest of that frame is dropped, but any values already set
            // stay applied.
            applyAnimatedValues(valueAnimator);
        } catch (Exception e){
        }

    }
}
