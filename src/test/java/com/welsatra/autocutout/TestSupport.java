package com.welsatra.autocutout;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.welsatra.autocutout.eraser.EraserView;

import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Inputs and waits shared by the tests. */
public final class TestSupport {
    /** Two colours 34 apart in each channel (two ARGB_4444 steps), left and right. */
    public static final int LEFT = 0xFF884422;
    public static final int RIGHT = 0xFFAA6644;

    /** A width x height picture, its left half LEFT and its right half RIGHT. */
    public static Bitmap halves(int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(RIGHT);
        Paint paint = new Paint();
        paint.setColor(LEFT);
        canvas.drawRect(0, 0, width / 2f, height, paint);
        return bitmap;
    }

    public static byte[] png(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    /** The picture as a PNG file in the app's cache folder. */
    public static File pngFile(Bitmap bitmap) throws IOException {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picture.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(png(bitmap));
        }
        return file;
    }

    /** Runs the main looper until the condition holds, while the tasks' threads work. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Lets animations and delayed messages of the next ms run. */
    public static void idleFor(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** The view point whose working point (the cursor, its offset above the finger) is (ix, iy). */
    public static float[] at(EraserView view, double ix, double iy) {
        view.setCursorPosition(0, 0);
        double x0 = view.getCursorPointXOnImage(), y0 = view.getCursorPointYOnImage();
        view.setCursorPosition(100, 100);
        double x1 = view.getCursorPointXOnImage(), y1 = view.getCursorPointYOnImage();
        return new float[]{(float) (100 * (ix - x0) / (x1 - x0)), (float) (100 * (iy - y0) / (y1 - y0))};
    }

    /** Drags one finger over the view so that its working point passes the image points given. */
    public static void stroke(EraserView view, double... image) {
        float[] xy = new float[image.length];
        for (int i = 0; i < image.length; i += 2) {
            float[] p = at(view, image[i], image[i + 1]);
            xy[i] = p[0];
            xy[i + 1] = p[1];
        }
        drag(view, xy);
    }

    /** One finger: down at the first point, moves through the others, up at the last. */
    public static void drag(View view, float... xy) {
        long t = SystemClock.uptimeMillis();
        int last = xy.length - 2;
        for (int i = 0; i <= last; i += 2) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
            view.dispatchTouchEvent(MotionEvent.obtain(t, t, action, xy[i], xy[i + 1], 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, xy[last], xy[last + 1], 0));
    }
}
