package com.talredor.santaluciaballesol;

import android.content.DialogInterface;

class CancelChooserListener implements DialogInterface.OnCancelListener {

    final FileChooserClient owner;

    CancelChooserListener(FileChooserClient owner) {
        this.owner = owner;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        final FileChooserClient client = owner;

        client.activity.fileCallbackArray.onReceiveValue(null);
        client.activity.fileCallbackArray = null;
        dialog.dismiss();
    }
}
