/*
 * Activity whose only job is an alert dialog built from the type, title and message extras of its
 * starting intent. A type of zero or less finishes it at once.
 */
package com.talredor.santaluciaballesol;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;

public class DialogoNotificacion extends Activity {

    private int notificationType = 0;
    private String title = "";
    private String message = "";

    public DialogoNotificacion() {

    }

    public Activity getActivity() {
        return this;
    }

    public void displayAlert() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(this.title)
                .setMessage(this.message)
                .setPositiveButton("Aceptar", new DialogClickListener(this))
                .setIcon(R.drawable.icono_grande)
                .show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        try {
            // getInt returns 0 when the type extra is absent, which takes the finish branch below.
            this.notificationType = getIntent().getExtras().getInt("tipo");
            this.title = getIntent().getExtras().getString("titulo");
            this.message = getIntent().getExtras().getString("mensaje");

            // The messaging service always passes type 1, so its intents show the dialog.
            if (this.notificationType > 0) {
                displayAlert();
            }
            else {
                this.finish();
            }
        }
        catch (Exception ex) {

        }
    }
}
