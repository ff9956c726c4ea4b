package com.welsatra.autocutout.ut.io;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public final class BitmapLoader {

    /**
     * Returns null for a null path, an undecodable file, or any exception while decoding.
     */
    public static Bitmap loadBitmap(String str) {
        if (str != null) {
            try {
                Bitmap opeBitmapForFile = BitmapFactory.decodeFile(str);
                if (opeBitmapForFile != null) {
                    return opeBitmapForFile;
                }
            } catch (Exception e) {
            }
        }
        return null;
    }

}
