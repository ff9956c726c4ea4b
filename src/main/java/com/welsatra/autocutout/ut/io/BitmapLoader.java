/*
 * Decodes the image file at a path into a Bitmap and returns null for a null path, an undecodable
 * file or any exception thrown while decoding.
 */
package com.welsatra.autocutout.ut.io;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public final class BitmapLoader {

    public static Bitmap loadBitmap(String path) {
        if (path != null) {
            try {
                Bitmap bitmap = BitmapFactory.decodeFile(path);
                if (bitmap != null) {
                    return bitmap;
                }
            } catch (Exception e) {
            }
        }
        return null;
    }

}
