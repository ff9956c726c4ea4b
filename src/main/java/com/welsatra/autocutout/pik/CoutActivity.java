package com.welsatra.autocutout.pik;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.View;

import com.welsatra.autocutout.ads.InterstitialAdLoader;
import com.welsatra.autocutout.async.EncodeBitmapTask;
import com.welsatra.autocutout.eraser.EraserView;
import com.welsatra.photo.cutout.R;

import java.io.InputStream;

/**
 * The crop screen: shows the photo of the Intent data, lets the user mark the rectangle to keep
 * by dragging over it, and hands the cropped photo to EncodeBitmapTask.
 */
public class CoutActivity extends AppCompatActivity {
    public Uri imageUri;
    public InterstitialAdLoader navigator = null;
    private final String interstitialKey = "cropInt";

    EraserView eraserView;
    Bitmap photo;
    Bitmap markerBitmap;
    Canvas markerCanvas;
    Paint markerPaint;
    // The marked rectangle in photo pixels; empty until the user drags.
    final Rect cropRect = new Rect();
    double startX;
    double startY;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cout);
        navigator = new InterstitialAdLoader(this, interstitialKey);
        imageUri = getIntent().getData();
        eraserView = findViewById(R.id.cropImageView);
        findViewById(R.id.done).setOnClickListener(view -> onDoneClick(view));
        photo = loadPhoto();
        // An unreadable photo reaches EncodeBitmapTask as null, which shows pic_error and returns
        // to MainActivity.
        if (photo == null) {
            new EncodeBitmapTask(this).execute((Bitmap) null);
            return;
        }
        eraserView.setBitmap(photo);
        markerBitmap = Bitmap.createBitmap(photo.getWidth(), photo.getHeight(), Bitmap.Config.ARGB_8888);
        markerCanvas = new Canvas(markerBitmap);
        markerPaint = new Paint();
        markerPaint.setColor(Color.BLUE);
        eraserView.setMarkerBitmap(markerBitmap);
        // Mode 8 shows the marker without a cursor.
        eraserView.setMode(8);
        eraserView.setOnTouchListener((view, motionEvent) -> onCropTouch(view, motionEvent));
    }

    private Bitmap loadPhoto() {
        try (InputStream in = getContentResolver().openInputStream(imageUri)) {
            return BitmapFactory.decodeStream(in);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * The rectangle spans from where the finger went down to where it is now, clipped to the
     * photo.
     */
    private boolean onCropTouch(View view, MotionEvent motionEvent) {
        eraserView.setCursorPosition(motionEvent.getX(), motionEvent.getY());
        double x = eraserView.getCursorPointXOnImage();
        double y = eraserView.getCursorPointYOnImage();
        if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
            startX = x;
            startY = y;
        }
        cropRect.set((int) Math.min(startX, x), (int) Math.min(startY, y), (int) Math.max(startX, x), (int) Math.max(startY, y));
        if (!cropRect.intersect(0, 0, photo.getWidth(), photo.getHeight())) {
            cropRect.setEmpty();
        }
        markerBitmap.eraseColor(Color.TRANSPARENT);
        markerCanvas.drawRect(cropRect, markerPaint);
        eraserView.invalidate();
        return true;
    }

    /**
     * Crops to the marked rectangle, or keeps the whole photo when nothing is marked.
     */
    private void onDoneClick(View view) {
        Bitmap cropped = cropRect.isEmpty() ? photo : Bitmap.createBitmap(photo, cropRect.left, cropRect.top, cropRect.width(), cropRect.height());
        new EncodeBitmapTask(this).execute(cropped);
    }
}
