/*
 * Dialog button handler that finishes the MainActivity it holds, whichever button index is passed.
 */
package com.talredor.santaluciaballesol;

import android.content.DialogInterface;

class CloseDialogListener implements DialogInterface.OnClickListener {

    final MainActivity activity;

    CloseDialogListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.finish();
    }
}
