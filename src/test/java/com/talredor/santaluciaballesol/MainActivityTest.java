/*
 * Tests MainActivity's start-up and navigation, and provides the launch, click, visit,
 * connectivity and webView helpers that the other test classes reuse. Static flags on MainActivity
 * and the shared PushTokenStore survive from one test to the next, so resetApp clears them before
 * each test. The cases cover loading the login page with its bridge and clients, the offline retry
 * dialog, history restored after recreation, the settings menu, back navigation and the
 * rooted-device block.
 */
package com.talredor.santaluciaballesol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * The tests push both pages into the WebView history; LOGIN, with its query, is what a launch
     * with a network loads first.
     */
    static final String HOME = "https://www.portal.example/Home.aspx";
    static final String LOGIN = "https://www.portal.example/login.aspx?app=1&logo=5423657";

    @Before
    public void resetApp() {
        // These fields are static, so a value set by an earlier test would otherwise carry into
        // the next launch.
        MainActivity.appAuthorized = false;
        MainActivity.webViewHidden = false;
        PushTokenStore.getInstance().setToken("");
    }

    static ActivityController<MainActivity> launch() {
        Context context = RuntimeEnvironment.getApplication();
        // Uses the package's launcher intent, so the activity starts with the same Intent the home
        // screen would send.
        Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // setup runs create, start, postCreate, resume and visible, which leaves the activity on
        // screen.
        return Robolectric.buildActivity(MainActivity.class, launcher).setup();
    }

    static void click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        // The dialog's button handling goes through a message on the main looper; idling runs it
        // before the caller checks the outcome.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Pages the user went through, as the WebView's history records them. */
    static void visit(WebView web, String... urls) {
        for (String url : urls) {
            // Only adds history entries to the shadow; no page is loaded.
            shadowOf(web).pushEntryToHistory(url);
        }
    }

    static ConnectivityManager connectivity() {
        return (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    static WebView webView(MainActivity activity) {
        return activity.findViewById(R.id.activity_main_webview);
    }

    @Test
    public void launchOnlineLoadsLoginPageWithBridge() {
        MainActivity activity = launch().get();
        ShadowWebView web = shadowOf(webView(activity));

        assertEquals(LOGIN, web.getLastLoadedUrl());
        assertNotNull(web.getJavascriptInterface("CompensaJS"));
        assertTrue(web.getWebViewClient() instanceof AppWebViewClient);
        assertTrue(web.getWebChromeClient() instanceof FileChooserClient);
        assertTrue(web.getDownloadListener() instanceof WebDownloadListener);
        assertTrue(webView(activity).getSettings().getJavaScriptEnabled());
        assertEquals(View.GONE, activity.findViewById(R.id.loading_bar).getVisibility());
    }

    @Test
    public void launchOfflineShowsRetryDialog() {
        ConnectivityManager cm = connectivity();
        NetworkInfo online = cm.getActiveNetworkInfo();
        // A null active network is how the app sees no connection; the previous value is kept so
        // it can be restored later.
        shadowOf(cm).setActiveNetworkInfo(null);
        MainActivity activity = launch().get();

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Sin conexión a Internet", shadowOf(dialog).getTitle().toString());
        // Nothing is loaded while offline.
        assertNull(shadowOf(webView(activity)).getLastLoadedUrl());
        shadowOf(activity).clickMenuItem(R.id.action_settings);

        // Still offline: the dialog comes back.
        click(dialog, DialogInterface.BUTTON_POSITIVE);
        AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
        // Retrying while still offline shows a new dialog rather than reusing the old one.
        assertTrue(again != dialog && again.isShowing());

        shadowOf(cm).setActiveNetworkInfo(online);
        click(again, DialogInterface.BUTTON_POSITIVE);
        // Once a network is back, retrying loads the login page.
        assertEquals(LOGIN, shadowOf(webView(activity)).getLastLoadedUrl());
    }

    @Test
    public void offlineCancelFinishes() {
        shadowOf(connectivity()).setActiveNetworkInfo(null);
        MainActivity activity = launch().get();

        click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_NEGATIVE);
        // The negative button ends the activity.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void recreatedActivityRestoresHistoryAndReloadsCurrentPage() {
        ActivityController<MainActivity> controller = launch();
        visit(webView(controller.get()), LOGIN, HOME);

        // recreate passes the saved state to a new instance; the restored WebView keeps its back
        // history, reloads the last page (HOME) and gets the bridge again.
        controller.recreate();
        WebView restored = webView(controller.get());
        assertTrue(restored.canGoBack());
        assertEquals(HOME, shadowOf(restored).getLastLoadedUrl());
        assertNotNull(shadowOf(restored).getJavascriptInterface("CompensaJS"));
    }

    @Test
    public void menuSettingsLoadsPrivacyPolicy() {
        MainActivity activity = launch().get();
        shadowOf(activity).clickMenuItem(R.id.action_settings);
        assertEquals("https://www.portal.example/Public/PrivacyPolicy.html",
                shadowOf(webView(activity)).getLastLoadedUrl());
    }

    @Test
    public void backStepsThroughHistoryThenLeaves() {
        MainActivity activity = launch().get();
        WebView web = webView(activity);
        visit(web, LOGIN, HOME);

        activity.onBackPressed();
        // The first back goes to the previous history entry and keeps the activity open.
        assertEquals(LOGIN, web.getUrl());
        assertFalse(activity.isFinishing());

        activity.onBackPressed();
        // With no history left, back finishes the activity.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void rootedDeviceHidesPageAndAceptarFinishes() {
        // Build tags containing test-keys are what the app treats as a rooted device.
        ShadowBuild.setTags("test-keys");
        MainActivity activity = launch().get();

        // The page is made invisible behind the dialog, not removed.
        assertEquals(View.INVISIBLE, webView(activity).getVisibility());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Dispositivo rooteado", shadowOf(dialog).getTitle().toString());
        click(dialog, DialogInterface.BUTTON_POSITIVE);
        assertTrue(activity.isFinishing());
    }
}
