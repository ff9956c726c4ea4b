/*
 * Shows the result screen. It starts a LoadResultTask for the image named by the intent's data,
 * passes touches on the eraser view to its handleTouch, and preloads a small banner and an
 * interstitial. Back, done and the hardware back key all go through the interstitial, which opens
 * MainActivity and finishes this screen once the ad closes, or at once if no ad is ready. Help
 * opens the usage guide. Both ads are released in onDestroy.
 */
package com.welsatra.autocutout.pik;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.ads.mediation.AdSize;
import com.welsatra.autocutout.ads.BannerAdLoader;
import com.welsatra.autocutout.ads.InterstitialAdLoader;
import com.welsatra.autocutout.async.LoadResultTask;
import com.welsatra.autocutout.eraser.EraserView;
import com.welsatra.autocutout.ut.io.AppUtils;
import com.welsatra.photo.cutout.R;

public class SucActivity extends AppCompatActivity {
    public EraserView eraserView;
    public String imageUri;

    private final String interstitialKey = "saveInt";
    private InterstitialAdLoader interstitialAd = null;
    private BannerAdLoader bannerAd = null;
    private final String bannerKey = "saveInner";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_suc);
        // Ads are set up before the views, so interstitialAd exists before any click listener can
        // reach it.
        initAds();
        initViews();
    }

    @Override
    protected void onDestroy() {
        if (bannerAd != null) {
            bannerAd.destroy();
            bannerAd = null;
        }
        if (interstitialAd != null) {
            interstitialAd.destroy();
            interstitialAd = null;
        }
        super.onDestroy();
    }

    private void bindClickListeners() {
        eraserView.setOnTouchListener(this::onEraserTouch);
        findViewById(R.id.back).setOnClickListener(this::onBackClick);
        findViewById(R.id.help).setOnClickListener(this::onHelpClick);
        findViewById(R.id.done).setOnClickListener(this::onDoneClick);

    }

    private void initAds(){
        interstitialAd = new InterstitialAdLoader(this, interstitialKey);
        // The banner goes into the banner_holder container, and its config is picked at random by
        // BannerAdLoader.
        bannerAd = new BannerAdLoader(findViewById(R.id.banner_holder), bannerKey, AdSize.SMALL);
    }

    private void initViews() {
        imageUri = getIntent().getDataString();
        eraserView = findViewById(R.id.saveImageView);
        bindClickListeners();
        new LoadResultTask(this).execute();
    }
    private void onBackClick(View view) {
        interstitialAd.show(MainActivity.class, true);
    }

    private void onDoneClick(View view) {
        interstitialAd.show(MainActivity.class, true);

    }

    private void onHelpClick(View view) {
        AppUtils.openHowToUse(this);
    }





    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is routed through the interstitial, and false is returned instead of passing the
        // key to super.onKeyDown.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            interstitialAd.show(MainActivity.class, true);
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }


    /**
     * Returns the view's own result, so handleTouch decides whether the touch is consumed.
     */
    private boolean onEraserTouch(View view, MotionEvent motionEvent) {
        return eraserView.handleTouch(motionEvent);
    }

}
