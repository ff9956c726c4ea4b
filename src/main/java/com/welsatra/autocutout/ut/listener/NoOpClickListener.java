/*
 * Dialog button handler that ignores every click, whichever button was pressed.
 */
package com.welsatra.autocutout.ut.listener;

import android.content.DialogInterface;

public final class NoOpClickListener implements DialogInterface.OnClickListener {
    public final void onClick(DialogInterface dialog, int which) {}
}
