/*
 * Deletes one named file from the activity's private storage on a background thread. Whether the
 * deletion succeeded is ignored.
 */
package com.welsatra.autocutout.async;

import android.os.AsyncTask;

import com.welsatra.autocutout.pik.EsterActivity;

public final class DeleteFileTask extends AsyncTask {
   final EsterActivity activity;
   final String fileName;

   public DeleteFileTask(EsterActivity activity, String fileName) {
      this.activity = activity;
      this.fileName = fileName;
   }

   @Override
   protected final Object doInBackground(Object[] params) {
      BitmapFiles.deleteFile(this.activity, this.fileName);
      return null;
   }
}
