package com.welsatra.autocutout.pik;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.welsatra.autocutout.ads.InterstitialAdLoader;
import com.welsatra.autocutout.async.RestoreTask;
import com.welsatra.autocutout.async.SaveImageTask;
import com.welsatra.autocutout.async.SaveTask;
import com.welsatra.autocutout.eraser.EraserView;
import com.welsatra.photo.cutout.R;

/**
 * The edge-smoothing screen: smooths the cut edge of the erased bitmap at the slider's level and
 * saves the result.
 */
public class SmoActivity extends AppCompatActivity {
    public Bitmap originalBitmap;
    public Bitmap resultBitmap;
    public EraserView eraserView;
    public InterstitialAdLoader navigator = null;
    private final String interstitialKey = "smoothInt";

    SeekBar smoothSeekBar;
    Uri inputUri;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_smo);
        navigator = new InterstitialAdLoader(this, interstitialKey);
        inputUri = getIntent().getData();
        eraserView = findViewById(R.id.smoImageView);
        eraserView.setOnTouchListener((view, motionEvent) -> eraserView.handleTouch(motionEvent));
        smoothSeekBar = findViewById(R.id.smoothSeekBar);
        smoothSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            // A new level takes effect when the thumb is released.
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                new SaveTask(SmoActivity.this).execute();
            }
        });
        ImageView backView = findViewById(R.id.back);
        ImageView doneView = findViewById(R.id.done);
        backView.setOnClickListener(view -> onBackClick(view));
        doneView.setOnClickListener(view -> new SaveImageTask(this).execute());
        // Setting a listener makes a view clickable, so both are disabled afterwards; RestoreTask
        // enables them when the fade-in ends.
        backView.setClickable(false);
        doneView.setClickable(false);
        new RestoreTask(this, backView, doneView).execute();
    }

    /**
     * Returns to EsterActivity with the photo's Uri; RestoreErasedTask handed the cropped bytes on.
     */
    private void onBackClick(View view) {
        Intent intent = new Intent(this, EsterActivity.class);
        intent.setData(inputUri);
        navigator.show(intent, true);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onBackClick(null);
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Makes resultBitmap from originalBitmap with the cut edge smoothed: a pixel's alpha becomes
     * at most the mean alpha of the square of radius level around it (clipped to the image), so
     * the edge fades out over about level pixels. Level 0 leaves the image as it is. Runs off the
     * UI thread and writes into the same resultBitmap that the view shows.
     */
    public void processBitmaps() {
        int level = smoothSeekBar.getProgress();
        int width = originalBitmap.getWidth();
        int height = originalBitmap.getHeight();
        int[] pixels = new int[width * height];
        originalBitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        if (level > 0) {
            // Summed-area table of the alpha channel, one row and column larger than the image.
            int stride = width + 1;
            long[] sum = new long[stride * (height + 1)];
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    sum[(y + 1) * stride + x + 1] = (pixels[y * width + x] >>> 24) + sum[y * stride + x + 1] + sum[(y + 1) * stride + x] - sum[y * stride + x];
                }
            }
            for (int y = 0; y < height; y++) {
                int top = Math.max(0, y - level);
                int bottom = Math.min(height, y + level + 1);
                for (int x = 0; x < width; x++) {
                    int left = Math.max(0, x - level);
                    int right = Math.min(width, x + level + 1);
                    long mean = (sum[bottom * stride + right] - sum[top * stride + right] - sum[bottom * stride + left] + sum[top * stride + left]) / ((long) (right - left) * (bottom - top));
                    int i = y * width + x;
                    if (mean < (pixels[i] >>> 24)) {
                        pixels[i] = (int) mean << 24 | (pixels[i] & 0xFFFFFF);
                    }
                }
            }
        }
        resultBitmap.setPixels(pixels, 0, width, 0, 0, width, height);
    }
}
