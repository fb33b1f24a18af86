/*
 * When the chooser dialog is cancelled, answers the WebView's pending file request with null and
 * clears it, so the next chooser starts fresh.
 */
package com.talredor.santaluciaballesol;

import android.content.DialogInterface;

class CancelChooserListener implements DialogInterface.OnCancelListener {

    final FileChooserClient owner;

    CancelChooserListener(FileChooserClient owner) {
        this.owner = owner;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        owner.activity.fileCallbackArray.onReceiveValue(null);
        owner.activity.fileCallbackArray = null;
        dialog.dismiss();
    }
}
