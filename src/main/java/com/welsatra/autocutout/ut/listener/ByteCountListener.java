/*
 * Receives the running byte total after each write, and the final total on close.
 */
package com.welsatra.autocutout.ut.listener;

import java.util.EventListener;

public interface ByteCountListener extends EventListener {
    void onBytesWritten(int bytesWritten);
    void onStreamClosed(int totalWritten);
}
