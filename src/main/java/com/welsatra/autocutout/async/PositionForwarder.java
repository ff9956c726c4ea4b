package com.welsatra.autocutout.async;

import com.welsatra.autocutout.ut.listener.ByteCountListener;

/**
 * Passes each running byte total, together with the fixed position, to
 * SaveImageTask.onProgress.
 */
public final class PositionForwarder implements ByteCountListener {
    final SaveImageTask task;
    final int position;
    public PositionForwarder(SaveImageTask exportTask, int position) {
        task = exportTask; this.position = position;
    }
    public final void onBytesWritten(int count) {
        task.onProgress(count, position);
    }
    public final void onStreamClosed(int count) {
        task.onProgress(count, position);
    }
}
