/*
 * Stores editor bitmaps as files in app-private storage using a simple binary format. The format
 * is two big-endian 32-bit ints for width and height, followed by one 4-byte ARGB value per pixel
 * in row order. bitmapToBytes and bytesToBitmap convert between a Bitmap and that format,
 * saveBytes and loadBytes move the bytes to and from a named file, and newUndoFileName and
 * deleteFile manage the names used for undo history. Failures are caught and reported through
 * return values instead of thrown.
 */
package com.welsatra.autocutout.async;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.StatFs;

import java.io.FileInputStream;
import java.io.FileOutputStream;

public final class BitmapFiles {

   /**
    * Returns the free space in the app's files directory in KB. For example, 250,000 available
    * blocks of 4096 bytes gives 1,024,000,000 / 1024 = 1,000,000 KB. If the query throws,
    * Long.MAX_VALUE is returned, so callers see unknown space as unlimited.
    */
   public static long getAvailableKiloBytes(Context context) {
        long availableKiloBytes = Long.MAX_VALUE;

        try {
            String path = context.getFilesDir().getAbsolutePath();
            StatFs statFs = new StatFs(path);
            // The cast to long before multiplying keeps the block product from overflowing int on
            // large volumes.
            availableKiloBytes = (long) statFs.getAvailableBlocks() * statFs.getBlockSize() / 1024L;
        } catch (Exception e) {
        }
        return availableKiloBytes;
    }

   // Layout: 4-byte width, 4-byte height, then one big-endian ARGB int per pixel.
   public static Bitmap bytesToBitmap(byte[] bytes) {
        // Fewer than 8 bytes cannot hold the width and height header.
        if (bytes == null || bytes.length < 8) return null;
        try {
            // Each mask strips the sign extension of its byte, so a byte 0xFF contributes 255
            // rather than -1.
            int width = (bytes[0] << 24 & 0xFF000000) | (bytes[1] << 16 & 0xFF0000) |
                    (bytes[2] << 8 & 0xFF00) | (bytes[3] & 0xFF);
            int height = (bytes[4] << 24 & 0xFF000000) | (bytes[5] << 16 & 0xFF0000) |
                    (bytes[6] << 8 & 0xFF00) | (bytes[7] & 0xFF);
            int size = width * height;
            // Rejects any length that is not exactly header plus pixels. For example, a 3x2 image
            // needs (6 + 2) * 4 = 32 bytes.
            if (bytes.length != (size + 2) * 4) return null;
            int[] pixels = new int[size];
            for (int i = 0; i < size; i++) {
                pixels[i] = (bytes[i * 4 + 8] << 24 & 0xFF000000) | (bytes[i * 4 + 9] << 16 & 0xFF0000) |
                        (bytes[i * 4 + 10] << 8 & 0xFF00) | (bytes[i * 4 + 11] & 0xFF);
            }
            // Pixels land in an ARGB_4444 bitmap, which stores 4 bits per channel, so the decoded
            // colors are coarser than the stored bytes.
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_4444);
            bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
            return bitmap;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

   /**
    * Names are unique only to the millisecond. Two calls in the same millisecond return the same
    * name.
    */
   public static String newUndoFileName() {
        return "UndoRedo-" + System.currentTimeMillis() + ".bitmapbytes";
    }

   /**
    * Returns false on null input, when Context.deleteFile reports no deletion, or when it throws.
    */
   public static boolean deleteFile(Context context, String fileName) {
        boolean ok = false;
        try {
            if (context != null && fileName != null) {
                ok = context.deleteFile(fileName);
            }
        } catch (Exception e) {
        }
        return ok;
    }

   public static boolean saveBytes(Context context, String fileName, byte[] bytes) {
        if (context == null || fileName == null || bytes == null) return false;
        FileOutputStream opener = null;
        try {
            // MODE_PRIVATE replaces any existing file of that name.
            opener = context.openFileOutput(fileName, Context.MODE_PRIVATE);
            opener.write(bytes);
            opener.flush();
            opener.close();
            return true;
        } catch (Exception e) {
            // A failed write still releases the stream.
            try {
                if (opener != null) opener.close();
            } catch (Exception ignored) {
            }
            return false;
        }
    }

    // Same layout as read by bytesToBitmap.
    public static byte[] bitmapToBytes(Bitmap bitmap) {
        // Returns null for a null bitmap or if any step throws.
        if (bitmap == null) return null;
        try {
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            int size = width * height;
            int[] pixels = new int[size];
            // Allocates eight header bytes plus four per pixel, which is exactly the length
            // bytesToBitmap requires.
            byte[] bytes = new byte[(size + 2) * 4];
            bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
            bytes[0] = (byte) (width >> 24 & 0xFF);
            bytes[1] = (byte) (width >> 16 & 0xFF);
            bytes[2] = (byte) (width >> 8 & 0xFF);
            bytes[3] = (byte) (width & 0xFF);
            bytes[4] = (byte) (height >> 24 & 0xFF);
            bytes[5] = (byte) (height >> 16 & 0xFF);
            bytes[6] = (byte) (height >> 8 & 0xFF);
            bytes[7] = (byte) (height & 0xFF);
            for (int i = 0; i < size; i++) {
                bytes[i * 4 + 8] = (byte) (pixels[i] >> 24 & 0xFF);
                bytes[i * 4 + 9] = (byte) (pixels[i] >> 16 & 0xFF);
                bytes[i * 4 + 10] = (byte) (pixels[i] >> 8 & 0xFF);
                bytes[i * 4 + 11] = (byte) (pixels[i] & 0xFF);
            }
            return bytes;
        } catch (Exception e) {
            return null;
        }
    }

   /**
    * Sizes the buffer with available() and reads once. Returns null if the file cannot be opened
    * or read.
    */
   public static byte[] loadBytes(Context context, String fileName) {
        if (context == null || fileName == null) return null;
        byte[] bytes;
        try {
            FileInputStream fileInputStream = context.openFileInput(fileName);
            bytes = new byte[fileInputStream.available()];
            fileInputStream.read(bytes);
            fileInputStream.close();
            return bytes;
        } catch (Exception e) {
            return null;
        }
    }
}
