/*
 * Closes the given MainActivity when any dialog button is clicked; which button was pressed is
 * ignored.
 */
package com.talredor.santaluciaballesol;

import android.content.DialogInterface;

class FinishDialogListener implements DialogInterface.OnClickListener {

    /**
     * Set once by the constructor.
     */
    final MainActivity activity;

    FinishDialogListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.finish();
    }
}
