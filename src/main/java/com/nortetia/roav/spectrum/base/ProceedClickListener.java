/*
 * Dialog button listener that passes a proceed tap, with the SSL error handler captured at
 * creation, to RoavVivaWebViewActivity.onSslProceed.
 */
package com.nortetia.roav.spectrum.base;

import android.content.DialogInterface;
import android.webkit.SslErrorHandler;

final class ProceedClickListener implements DialogInterface.OnClickListener {
    private final SslErrorHandler handler;

    private ProceedClickListener(SslErrorHandler handler) {
        this.handler = handler;
    }

    /**
     * The constructor is private, so this factory is the way to build one.
     */
    public static DialogInterface.OnClickListener create(SslErrorHandler handler) {

        return new ProceedClickListener(handler);
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        RoavVivaWebViewActivity.onSslProceed(handler, dialog, which);
    }
}
