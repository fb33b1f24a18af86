/*
 * Receives Firebase Cloud Messaging callbacks. A refreshed registration token is cached both in
 * PushTokenStore and in default shared preferences, under the key MainActivity reads at startup. A
 * data message's title and text are shown as a system notification, or, while MainActivity is in
 * the foreground, by opening DialogoNotificacion directly. Both paths pass the type 1, title and
 * message extras that the dialog activity needs before it shows anything.
 */
package com.talredor.santaluciaballesol;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class CompensaFirebaseService extends FirebaseMessagingService {

    public CompensaFirebaseService() {
    }

    @Override
    public void onNewToken(String token) {
        // Default shared preferences, the same store registerPushToken in MainActivity reads, not
        // the activity-private one.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);

        // Any exception while caching is swallowed, so the token simply stays uncached.
        try
        {
            PushTokenStore.getInstance().setToken(token);
            prefs.edit().putString("token_notificaciones_push", token).apply();
        }
        catch (Exception ex2)
        {
        }
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        String mensaje = "", titulo = "";
        String npaId = "";
        // Only data payloads are handled, so a message with no data entries shows nothing. A
        // missing title or message key yields null from the map, which is passed on as is.
        if (remoteMessage.getData().size() > 0) {
            mensaje = remoteMessage.getData().get("mensaje");
            titulo = remoteMessage.getData().get("titulo");
            try {
                npaId = remoteMessage.getData().get("npa_id");
            }
            catch (Exception ex) {}
            showNotification(mensaje, titulo);
        }

        remoteMessage.c();
    }

    private void showNotification(String mensaje, String titulo) {
        Intent intent = new Intent(this, DialogoNotificacion.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("tipo", 1);
        intent.putExtra("titulo", titulo);
        intent.putExtra("mensaje", mensaje);
        // MainActivity sets resumed in onResume and clears it in onPause. The dialog therefore
        // opens directly only while that activity is in front, and a notification is posted
        // otherwise.
        if (!MainActivity.resumed) {
            // Request code 0 with FLAG_UPDATE_CURRENT means each new pending intent replaces the
            // extras of the previous one.
            PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);
            Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

            NotificationCompat.Builder notificationBuilder =
                    new NotificationCompat.Builder(this)
                            .setSmallIcon(R.drawable.icono_small)
                            .setLargeIcon(BitmapFactory.decodeResource(getResources(), R.drawable.icono_grande))
                            .setContentTitle(titulo)
                            .setContentText(mensaje)
                            .setAutoCancel(true)
                            .setSound(soundUri)
                            .setContentIntent(pendingIntent);

            NotificationManager notificationManager =
                    (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

            // The fixed id 0 makes a newer notification replace any earlier one still showing.
            notificationManager.notify(0, notificationBuilder.build());
        }
        else {
            // FLAG_ACTIVITY_NEW_TASK, set above, is what allows starting an activity from this
            // service context.
            startActivity(intent);
        }
    }
}
