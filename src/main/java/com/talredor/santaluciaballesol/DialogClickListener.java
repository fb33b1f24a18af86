/*
 * Handles the accept button of the notification dialog by bringing MainActivity forward and
 * closing the dialog's activity.
 */
package com.talredor.santaluciaballesol;

import android.content.DialogInterface;
import android.content.Intent;

class DialogClickListener implements DialogInterface.OnClickListener {

    final DialogoNotificacion notification;

    DialogClickListener(DialogoNotificacion notification) {
        this.notification = notification;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Intent intent = new Intent(notification.getActivity(), MainActivity.class);
        // MainActivity.started is true between its onStart and onDestroy. A running instance is
        // reordered to the front; otherwise a new task is started.
        intent.setFlags(MainActivity.started ? Intent.FLAG_ACTIVITY_REORDER_TO_FRONT : (Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK));
        intent.setAction(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        notification.startActivity(intent);
        // Finishing afterwards removes the dialog activity, so back does not return to it.
        notification.finish();
    }
}
