/*
 * Holds decoded bitmaps by string key, with the capacity counted in bytes rather than in entries.
 */
package com.welsatra.autocutout.async;

import android.graphics.Bitmap;
import android.util.LruCache;

import com.welsatra.autocutout.pik.EsterActivity;

public final class BitmapLruCache extends LruCache<String, Bitmap> {
    final EsterActivity activity;

    public BitmapLruCache(EsterActivity activity, int i) {
        super(i);
        this.activity = activity;
    }

    @Override
    protected int sizeOf(String str, Bitmap bitmap) {
        // Each entry weighs its pixel byte count, so a 100×100 ARGB_8888 bitmap costs 40,000 of
        // the budget.
        return bitmap.getByteCount();
    }
}
