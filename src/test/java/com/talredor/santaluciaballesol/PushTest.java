/*
 * Covers push handling. At start-up the token is fetched or reused only when the Play services
 * package is installed. CompensaFirebaseService stores new tokens and turns each message into
 * either a notification or an immediate DialogoNotificacion, and that dialog starts MainActivity
 * or brings it forward. Messages are delivered by starting the service with the action and extras
 * that Firebase would send. resetApp clears the shared token and MainActivity's static started and
 * resumed flags, so each test begins as if the app had never been opened.
 */
package com.talredor.santaluciaballesol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.preference.PreferenceManager;

import com.google.firebase.messaging.FirebaseMessagingService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PushTest {

    private Application app;
    private SharedPreferences prefs;

    @Before
    public void resetApp() {
        app = RuntimeEnvironment.getApplication();
        // The token cache lives in the default shared preferences under token_notificaciones_push.
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
        PushTokenStore.getInstance().setToken("");
        MainActivity.started = false;
        MainActivity.resumed = false;
    }

    /**
     * Only the package name is needed: the app treats the package's presence as Play services
     * being available.
     */
    static void installPlayServices() {
        PackageInfo gms = new PackageInfo();
        gms.packageName = "com.google.android.gms";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(gms);
    }

    private static void deliver(Intent intent) {
        // startCommand passes the intent to the service's onStartCommand with flags 0 and start id
        // 1, as the platform would deliver it.
        Robolectric.buildService(CompensaFirebaseService.class, intent).create().startCommand(0, 1);
    }

    private static Intent message(String titulo, String mensaje) {
        Intent intent = new Intent(FirebaseMessagingService.MESSAGING_EVENT);
        // A null title builds an intent with no data extras at all.
        if (titulo != null) {
            intent.putExtra("titulo", titulo).putExtra("mensaje", mensaje);
        }
        return intent;
    }

    @Test
    public void launchWithPlayServicesAsksFirebaseForTokenAndCachesIt() {
        installPlayServices();
        MainActivityTest.launch();

        String token = PushTokenStore.getInstance().getToken();
        // Any non-empty token will do, but it must match the cached copy.
        assertFalse(token.isEmpty());
        assertEquals(token, prefs.getString("token_notificaciones_push", ""));
    }

    @Test
    public void launchWithPlayServicesReusesCachedToken() {
        installPlayServices();
        prefs.edit().putString("token_notificaciones_push", "token-guardado").commit();
        MainActivityTest.launch();

        // A cached token is used as it is, without asking Firebase again.
        assertEquals("token-guardado", PushTokenStore.getInstance().getToken());
    }

    @Test
    public void launchWithoutPlayServicesSaysSoAndKeepsTokenEmpty() {
        MainActivityTest.launch();

        // Without the package the app shows a toast and leaves the token empty.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("No se ha encontrado ninguna instalación de Google Play Services"));
        assertEquals("", PushTokenStore.getInstance().getToken());
    }

    @Test
    public void newTokenIsStored() {
        deliver(new Intent(FirebaseMessagingService.NEW_TOKEN).putExtra("token", "token-nuevo"));

        assertEquals("token-nuevo", PushTokenStore.getInstance().getToken());
        assertEquals("token-nuevo", prefs.getString("token_notificaciones_push", ""));
    }

    @Test
    public void messageInBackgroundPostsNotificationOpeningDialog() {
        deliver(message("Aviso", "Nueva nómina disponible"));

        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Every message uses notification id 0, so a second message replaces the first.
        Notification notification = shadowOf(manager).getNotification(0);
        assertEquals("Aviso", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Nueva nómina disponible", notification.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(R.drawable.icono_small, notification.getSmallIcon().getResId());
        assertTrue(notification.getLargeIcon() != null);
        Intent opens = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(DialogoNotificacion.class.getName(), opens.getComponent().getClassName());
        // The tap hands tipo 1 to the dialog; with tipo 0 the dialog finishes at once, as the last
        // test shows.
        assertEquals(1, opens.getIntExtra("tipo", 0));
        // In the background, no activity is started directly.
        assertNull(shadowOf(app).getNextStartedActivity());

        // A second message before the first is tapped: tapping shows the second.
        deliver(message("Aviso", "Nuevo certificado disponible"));
        notification = shadowOf(manager).getNotification(0);
        // The pending intent is updated with the new message's extras rather than keeping those of
        // the first message.
        assertEquals("Nuevo certificado disponible", shadowOf(notification.contentIntent).getSavedIntent().getStringExtra("mensaje"));
    }

    @Test
    public void messageWhileOnScreenOpensDialogAtOnce() {
        MainActivityTest.launch();
        // Clears the activities the launch itself started, so the next one found comes from the
        // service.
        shadowOf(app).clearNextStartedActivities();

        deliver(message("Aviso", "Nueva nómina disponible"));

        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(DialogoNotificacion.class.getName(), started.getComponent().getClassName());
        assertEquals("Nueva nómina disponible", started.getStringExtra("mensaje"));
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // While the app is on screen, no notification is posted.
        assertEquals(0, shadowOf(manager).size());
    }

    @Test
    public void messageWithoutDataShowsNothing() {
        // Without titulo and mensaje, the message produces neither a notification nor a dialog.
        deliver(message(null, null));

        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(0, shadowOf(manager).size());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    private DialogoNotificacion openDialog(int tipo) {
        Intent intent = new Intent(app, DialogoNotificacion.class)
                .putExtra("tipo", tipo).putExtra("titulo", "Aviso").putExtra("mensaje", "Nueva nómina disponible");
        return Robolectric.buildActivity(DialogoNotificacion.class, intent).setup().get();
    }

    @Test
    public void dialogShowsMessageAndAceptarStartsApp() {
        DialogoNotificacion dialogo = openDialog(1);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Aviso", shadowOf(dialog).getTitle().toString());
        assertEquals("Nueva nómina disponible", shadowOf(dialog).getMessage().toString());

        MainActivityTest.click(dialog, DialogInterface.BUTTON_POSITIVE);
        Intent started = shadowOf(dialogo).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        // While MainActivity is not started, the dialog opens it in a new task.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK, started.getFlags());
        assertTrue(dialogo.isFinishing());

        // Once MainActivity counts as started, the same button brings the existing activity
        // forward instead.
        MainActivity.started = true;
        MainActivityTest.click(dialog, DialogInterface.BUTTON_POSITIVE);
        assertEquals(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT, shadowOf(dialogo).getNextStartedActivity().getFlags());
    }

    @Test
    public void dialogOfTipoZeroFinishesAtOnce() {
        assertTrue(openDialog(0).isFinishing());
        // No dialog is shown: tipo 0 finishes before one is built.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }
}
