/*
 * Writes the activity's result bitmap as a PNG into a folder under the public Pictures directory
 * and registers it with MediaStore. On success it opens SucActivity with the saved path.
 * onProgress republishes (current, total) pairs through publishProgress, which delivers them to
 * onProgressUpdate on the UI thread to drive the dialog's progress bar. A successful save also
 * increments the counter that LoadResultTask's rating prompt reads.
 */
package com.welsatra.autocutout.async;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.View;

import com.welsatra.autocutout.pik.SmoActivity;
import com.welsatra.autocutout.pik.SucActivity;
import com.welsatra.autocutout.eraser.LoadingDialog;
import com.welsatra.autocutout.ut.io.CountingFileOutputStream;
import com.welsatra.photo.cutout.R;

import java.io.File;
import java.io.IOException;

public final class SaveImageTask extends AsyncTask<Object, Integer, String> {
    LoadingDialog progressDialog;
    final SmoActivity activity;

    public SaveImageTask(SmoActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    protected String doInBackground(Object... params) {
        return saveImage();
    }

    @Override
    protected void onPreExecute() {
        progressDialog = new LoadingDialog(activity);
        progressDialog.show();
        super.onPreExecute();
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        super.onProgressUpdate(values);
        int currentLength = values[0];
        int totalLength = values[1];
        // A total of 0 or 1 hides the bar. Otherwise the bar's maximum is the total and its
        // progress the current count, so 500 of 2,000 shows a quarter.
        if (totalLength < 2) {
            progressDialog.progressBar.setVisibility(View.INVISIBLE);
            return;
        }
        progressDialog.progressBar.setVisibility(View.VISIBLE);
        progressDialog.progressBar.setMax(totalLength);
        progressDialog.progressBar.setProgress(currentLength);
    }

    @Override
    protected void onPostExecute(String savePath) {
        if (null != savePath) {
            Intent it = new Intent(activity, SucActivity.class);
            // Uri.parse of an absolute path gives a URI with no scheme whose path is the file
            // path.
            it.setData(Uri.parse(savePath));
            activity.navigator.show(it, true);
            activity.overridePendingTransition(R.anim.slide_in_right,
                    R.anim.slide_out_left);
        }

        if (null != progressDialog && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }

        super.onPostExecute(savePath);
    }

    /**
     * A public bridge to publishProgress, which AsyncTask keeps protected. It is meant to be
     * called from the background thread while the task runs.
     */
    public void onProgress(int currentLength, int totalLength) {
        this.publishProgress(currentLength, totalLength);
    }

    private String saveImage() {
        String savePath = null;
        File file = null;
        CountingFileOutputStream fos = null;

        try {
            String saveDirectory = activity.getString(R.string.save_directory);

            // Create path
            file = new File(Environment.getExternalStoragePublicDirectory(
                    Environment.DIRECTORY_PICTURES), saveDirectory);
            // mkdirs returns false when the folder already exists, and the result is not checked.
            // A folder that could not be created surfaces later as an exception when the stream
            // opens.
            file.mkdirs();
            file = new File(file, System.currentTimeMillis() + ".png");
            // Half the in-memory byte count is the expected total for progress. A 1000×1000
            // ARGB_8888 bitmap gives 4,000,000 / 2 = 2,000,000.
            int totalLength = activity.resultBitmap.getByteCount()/2;
            fos = new CountingFileOutputStream(file);
            fos.listener = new PositionForwarder(this, totalLength);
            // compress returns false when a write fails, for example on a full disk.
            boolean written = activity.resultBitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
            // The stream is flushed and closed before the compress result is checked, so a failed
            // encode throws with no open handle, and the catch deletes the file.
            fos.flush();
            fos.close();
            if (!written) throw new IOException("PNG not written");

            // Registration happens only after a complete write. If it throws, the catch block
            // deletes the file that was already written.
            insertIntoMediaStore(file);

            savePath = file.getAbsolutePath();
        } catch (Exception e) {
            e.printStackTrace();
            // A failed save releases the stream and leaves no partial file behind.
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException ignored) {
                }
                // The file is deleted only if the stream was opened; a failure before that point
                // leaves nothing on disk to remove.
                file.delete();
            }
        }

        // Only successful saves are counted; for example, the fourth one brings the count to 4,
        // the level at which the rating prompt can appear.
        if (null != savePath) {
            SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(activity);
            int count = pref.getInt("KEY_OF_RATING_EVENT_COUNT", 0);
            count++;
            SharedPreferences.Editor edit = pref.edit();
            edit.putInt("KEY_OF_RATING_EVENT_COUNT", count);
            edit.apply();
        }

        return savePath;
    }

    private void insertIntoMediaStore(File file) {
        ContentResolver cr = activity.getContentResolver();
        ContentValues values = new ContentValues();

        values.put(MediaStore.Images.ImageColumns.TITLE, file.getName());
        values.put(MediaStore.Images.ImageColumns.DISPLAY_NAME, file.getName());
        // DATE_TAKEN gets the file's modification time in milliseconds, read after the write and
        // close have finished.
        values.put(MediaStore.Images.ImageColumns.DATE_TAKEN, file.lastModified());
        values.put(MediaStore.Images.ImageColumns.MIME_TYPE, "image/png");
        // DATA stores the file's absolute path in the new media entry, alongside its name and PNG
        // MIME type.
        values.put(MediaStore.Images.ImageColumns.DATA, file.getAbsolutePath());

        cr.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
    }
}
