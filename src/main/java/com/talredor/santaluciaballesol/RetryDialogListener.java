/*
 * Dialog button handler that calls MainActivity.retryStart for any button pressed.
 */
package com.talredor.santaluciaballesol;

import android.content.DialogInterface;

class RetryDialogListener implements DialogInterface.OnClickListener {

    final MainActivity activity;

    RetryDialogListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.retryStart();
    }
}
