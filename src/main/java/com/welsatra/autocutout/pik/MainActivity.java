package com.welsatra.autocutout.pik;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.welsatra.autocutout.ut.io.AppUtils;
import com.welsatra.photo.cutout.R;

/**
 * The launcher and home screen: picks a photo for CoutActivity and shares the app.
 */
public class MainActivity extends AppCompatActivity {
    private static final int PICK_PHOTO_REQUEST = 1;

    /**
     * createShortcut runs on every start, but only the first one since install creates it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        findViewById(R.id.pick).setOnClickListener(view -> onPickClick(view));
        findViewById(R.id.share).setOnClickListener(view -> AppUtils.shareApp(this));
        AppUtils.createShortcut(this, MainActivity.class, getString(R.string.app_name));
    }

    private void onPickClick(View view) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        startActivityForResult(Intent.createChooser(intent, getString(R.string.pick_photo)), PICK_PHOTO_REQUEST);
    }

    /**
     * The picked photo's Uri becomes CoutActivity's Intent data; a cancelled pick stays here.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == PICK_PHOTO_REQUEST && resultCode == RESULT_OK && data != null && data.getData() != null) {
            Intent intent = new Intent(this, CoutActivity.class);
            intent.setData(data.getData());
            startActivity(intent);
        }
    }
}
