/*
 * A progress dialog in its own style that cannot be closed by the back key or an outside touch,
 * with its horizontal progress bar open for callers to update.
 */
package com.welsatra.autocutout.eraser;

import android.app.Dialog;
import android.content.Context;
import android.widget.ProgressBar;

import com.welsatra.photo.cutout.R;

public final class LoadingDialog extends Dialog {
    public LoadingDialog(Context context) {
        super(context, R.style.SimpleProgressDialog);
        setContentView(R.layout.progress_dialog);
        initViews();
    }

    public ProgressBar progressBar;

    private void initViews() {
        progressBar = (ProgressBar) findViewById(R.id.plsProgressDialogHorizontalProgressBar);

        setCanceledOnTouchOutside(false);
        setCancelable(false);
    }
}
