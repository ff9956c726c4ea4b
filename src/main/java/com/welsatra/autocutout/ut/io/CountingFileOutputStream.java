/*
 * A file output stream that keeps a running total of bytes written since it was opened or last
 * closed. Each write adds its byte count and passes the new total to the listener's
 * onBytesWritten. close reports the final total to onStreamClosed and then resets it to zero.
 */
package com.welsatra.autocutout.ut.io;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import com.welsatra.autocutout.ut.listener.ByteCountListener;

public final class CountingFileOutputStream extends FileOutputStream {
    /**
     * Optional and settable at any time; when it is null, no events are sent.
     */
    public ByteCountListener listener;
    private int count = 0;

    public CountingFileOutputStream(File file) throws FileNotFoundException {
        super(file);
    }

    private void notifyBytesWritten(int i) {
        if (this.listener != null) {
            this.listener.onBytesWritten(i);
        }
    }

    public final void close() throws IOException {
        // If super.close throws, the total is neither reported nor reset.
        super.close();
        if (this.listener != null) {
            this.listener.onStreamClosed(this.count);
        }
        this.count = 0;
    }

    public final void write(int i) throws IOException {
        // The count changes only after the write succeeds, so a throwing write leaves the total as
        // it was.
        super.write(i);
        this.count++;
        notifyBytesWritten(this.count);
    }

    public final void write(byte[] bytes) throws IOException {
        super.write(bytes);
        this.count += bytes.length;
        notifyBytesWritten(this.count);
    }

    public final void write(byte[] bytes, int offset, int length) throws IOException {
        super.write(bytes, offset, length);
        // Counts length, not the array size: writing 10 bytes from a 100-byte array adds 10.
        this.count += length;
        notifyBytesWritten(this.count);
    }
}
