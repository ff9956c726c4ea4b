/*
 * Checks the byte form BitmapFiles gives a bitmap. It holds width and height as two big-endian
 * ints, then each pixel as a big-endian ARGB int, row by row. The tests also check that
 * bytesToBitmap rejects any buffer whose length does not fit.
 */
package com.welsatra.autocutout.async;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.graphics.Bitmap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class BitmapFilesTest {
    @Test
    public void layoutIsSizeThenBigEndianArgbAndRoundTrips() {
        Bitmap bitmap = Bitmap.createBitmap(2, 3, Bitmap.Config.ARGB_8888);
        bitmap.setPixel(0, 0, 0xFF112233);
        bitmap.setPixel(1, 2, 0x88000000);
        byte[] bytes = BitmapFiles.bitmapToBytes(bitmap);
        // Six pixels plus the two size ints, at four bytes each, make 32 bytes.
        assertEquals((6 + 2) * 4, bytes.length);
        assertArrayEquals(new byte[]{0, 0, 0, 2, 0, 0, 0, 3, (byte) 0xFF, 0x11, 0x22, 0x33}, Arrays.copyOf(bytes, 12));
        // Pixel (1, 2) has row-major index 2 · 2 + 1 = 5, so it starts at byte 8 + 5 · 4 = 28.
        assertArrayEquals(new byte[]{(byte) 0x88, 0, 0, 0}, Arrays.copyOfRange(bytes, 28, 32));

        Bitmap back = BitmapFiles.bytesToBitmap(bytes);
        assertEquals(2, back.getWidth());
        assertEquals(3, back.getHeight());
        assertEquals(0xFF112233, back.getPixel(0, 0));
        assertEquals(0x88, back.getPixel(1, 2) >>> 24);
    }

    @Test
    public void refusesShortTruncatedOrPaddedInput() {
        byte[] bytes = BitmapFiles.bitmapToBytes(Bitmap.createBitmap(2, 3, Bitmap.Config.ARGB_8888));
        assertNull(BitmapFiles.bytesToBitmap(null));
        // Seven bytes can't hold the 8-byte header, and dropping one pixel or adding one byte
        // breaks the required length of 8 + 4 · width · height.
        assertNull(BitmapFiles.bytesToBitmap(new byte[7]));
        assertNull(BitmapFiles.bytesToBitmap(Arrays.copyOf(bytes, bytes.length - 4)));
        assertNull(BitmapFiles.bytesToBitmap(Arrays.copyOf(bytes, bytes.length + 1)));
    }
}
