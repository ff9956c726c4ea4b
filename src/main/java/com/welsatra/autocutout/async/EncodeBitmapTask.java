/*
 * Encodes a bitmap to PNG behind a loading dialog, then leaves the current screen. On success the
 * bytes are handed to AppUtils and EsterActivity opens with the activity's image URI. On failure
 * an error toast appears and MainActivity opens. The dialog is created in onPreExecute and
 * dismissed in onPostExecute, both on the UI thread.
 */
package com.welsatra.autocutout.async;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.widget.Toast;

import com.welsatra.autocutout.pik.CoutActivity;
import com.welsatra.autocutout.pik.EsterActivity;
import com.welsatra.autocutout.pik.MainActivity;
import com.welsatra.autocutout.eraser.LoadingDialog;
import com.welsatra.autocutout.ut.io.AppUtils;
import com.welsatra.photo.cutout.R;

import java.io.ByteArrayOutputStream;

public class EncodeBitmapTask extends AsyncTask<Bitmap, Void, Boolean> {
    CoutActivity activity;
    LoadingDialog progressDialog;

    public EncodeBitmapTask(CoutActivity coutActivity) {
        this.activity = coutActivity;
    }

    protected void onPreExecute() {
        this.progressDialog = new LoadingDialog(this.activity);
        this.progressDialog.show();
        super.onPreExecute();
    }

    protected Boolean doInBackground(Bitmap... bitmaps) {
        // Only the first argument is used; executing with no bitmaps throws
        // ArrayIndexOutOfBoundsException.
        Bitmap bitmap = bitmaps[0];
        if (bitmap == null) {
            return false;
        }
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value 100 does not change the output.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, byteArrayOutputStream);
        AppUtils.setImageBytes(byteArrayOutputStream.toByteArray());
        return true;
    }

    protected void onPostExecute(Boolean success) {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        Intent intent;
        if (success) {
            intent = new Intent(this.activity, EsterActivity.class);
            intent.setData(this.activity.imageUri);
        } else {
            Toast.makeText(this.activity, this.activity.getString(R.string.pic_error), Toast.LENGTH_LONG).show();
            intent = new Intent(this.activity, MainActivity.class);
        }
        // Navigation happens in both branches, so this screen is left whether or not encoding
        // worked.
        this.activity.navigator.show(intent, true);
        super.onPostExecute(success);
    }
}
