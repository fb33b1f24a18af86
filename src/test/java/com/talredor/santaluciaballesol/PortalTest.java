/*
 * Each test launches MainActivity against one PortalBackend, which is started lazily in the first
 * @Before and stopped after the class, and takes the JsBridge that the page's script would call.
 * AsyncTasks go to a PausedExecutorService, so background work waits until runTasks runs it and
 * then idles the main looper for whatever it posted back. The static authorisation and hidden-page
 * flags and the shared push token are reset before every launch. The WebViewClient is driven
 * directly through onPageFinished and shouldOverrideUrlLoading, and the scripts it injects are
 * read back as the last loaded URL.
 */
package com.talredor.santaluciaballesol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.Map;

import portal.backend.PortalBackend;

/**
 * The login page, links, credentials, authorisation and token registration, against the portal's
 * backend stand-in, which enables only ENABLED_NIF.
 */
@RunWith(RobolectricTestRunner.class)
public class PortalTest {

    static final String ENABLED_NIF = "12345678Z", OTHER_NIF = "87654321X";

    /**
     * Static, so one server serves every test in the class; null means it has not been started
     * yet.
     */
    private static PortalBackend backend;
    /**
     * A new paused executor for each test instance, so queued tasks never carry over between
     * tests.
     */
    private final PausedExecutorService background = new PausedExecutorService();
    private MainActivity activity;
    private WebView web;
    private MainActivity.JsBridge bridge;

    @AfterClass
    public static void stopBackend() {
        backend.stop();
        // Cleared after stopping, so the null check in launch would start a new server rather than
        // reuse a stopped one.
        backend = null;
    }

    @Before
    public void launch() throws Exception {
        // Started from a test, not @BeforeClass: TLS then comes from the provider the app's
        // connections use under Robolectric.
        if (backend == null) {
            backend = PortalBackend.start(ENABLED_NIF);
        }
        MainActivity.appAuthorized = false;
        MainActivity.webViewHidden = false;
        PushTokenStore.getInstance().setToken("");
        // Set before the launch, so tasks the activity starts while launching are held as well.
        ShadowPausedAsyncTask.overrideExecutor(background);
        activity = MainActivityTest.launch().get();
        web = MainActivityTest.webView(activity);
        // The object registered under CompensaJS; calling its methods here does what the page's
        // script would do.
        bridge = (MainActivity.JsBridge) shadowOf(web).getJavascriptInterface("CompensaJS");
    }

    /** Runs the AsyncTasks started so far and what they hand to the main thread. */
    private void runTasks() {
        // Tasks run first, then the looper, because results reach the main thread only as posted
        // messages.
        background.runAll();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private SharedPreferences stored() {
        return activity.getPreferences(Context.MODE_PRIVATE);
    }

    private String finishLoginPage() {
        // Reports the login page as finished; the client answers by loading a javascript: URL,
        // which is why the last loaded URL holds the injected script.
        shadowOf(web).getWebViewClient().onPageFinished(web, MainActivityTest.LOGIN);
        return shadowOf(web).getLastLoadedUrl();
    }

    @Test
    public void loginPageGetsRememberCheckboxAndHookAndRevealsPage() {
        // The loading bar is shown first, so the test can check that finishing the login page
        // hides it again.
        activity.showLoading();
        String script = finishLoginPage();

        assertTrue(script.startsWith("javascript:"));
        assertTrue(script.contains("Recordar credenciales"));
        // With nothing remembered, the hook passes an empty password and 0 as the remember flag.
        assertTrue(script.contains("CompensaJS.guardarCredenciales(document.getElementById('ctl00_Login1_UserName').value,'', 0)"));
        // With no stored credentials, nothing is prefilled into the user field.
        assertFalse(script.contains("ctl00_Login1_UserName').value = '"));
        assertEquals(View.GONE, activity.findViewById(R.id.loading_bar).getVisibility());
    }

    @Test
    public void loginPagePrefillsRememberedCredentialsEscaped() {
        // A password containing a quote and a backslash checks the escaping for a single-quoted
        // JavaScript string.
        bridge.guardarCredenciales(ENABLED_NIF, "pa'ss\\word", 1);
        String script = finishLoginPage();

        assertTrue(script.contains("id=\"chk_recordar\" checked=\"checked\""));
        assertTrue(script.contains("ctl00_Login1_UserName').value = '" + ENABLED_NIF + "';"));
        // The quote becomes \' and the backslash is doubled, so pa'ss\word stays a single string
        // literal.
        assertTrue(script.contains("ctl00_Login1_Password').value = 'pa\\'ss\\\\word';"));
    }

    private boolean opensOutside(String url) {
        shadowOf(activity.getApplication()).clearNextStartedActivities();
        // true means the client handled the URL itself by starting an outside activity; false
        // leaves the URL to the WebView.
        boolean handled = shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, request(url));
        Intent started = shadowOf(activity.getApplication()).getNextStartedActivity();
        // Handled and started must agree: an override always starts a view intent, and a
        // pass-through starts nothing.
        assertEquals(handled, started != null);
        if (handled) {
            assertEquals(Intent.ACTION_VIEW, started.getAction());
            assertEquals(url, started.getDataString());
        }
        return handled;
    }

    @Test
    public void portalLinksStayOtherHostsAndPdfsOpenOutside() {
        assertFalse(opensOutside("https://www.portal.example/Nominas.aspx"));
        assertTrue(opensOutside("https://www.otro.example/ayuda.html"));
        // An upper-case .PDF on the portal's own host still opens outside, so the extension check
        // ignores case.
        assertTrue(opensOutside("https://www.portal.example/docs/Nomina.PDF"));
    }

    @Test
    public void credentialsAreStoredEncryptedAndStartAuthorisation() {
        bridge.guardarCredenciales(ENABLED_NIF, "secreto", 1);

        String user = stored().getString("login_nativo_usuario", "");
        // The stored value is AesCodec ciphertext, not the plain NIF.
        assertNotEquals(ENABLED_NIF, user);
        assertEquals(ENABLED_NIF, AesCodec.decrypt(user));
        assertEquals("secreto", AesCodec.decrypt(stored().getString("login_nativo_password", "")));
        assertTrue(stored().getBoolean("login_nativo_recordar_credenciales", false));
        // Saving credentials also queues an authorisation task, which the paused executor holds.
        assertTrue(background.hasQueuedTasks());

        bridge.guardarCredenciales(ENABLED_NIF, "secreto", 0);
        // Saving with flag 0 stores an encrypted empty password and a false remember flag.
        assertEquals("", AesCodec.decrypt(stored().getString("login_nativo_password", "")));
        assertFalse(stored().getBoolean("login_nativo_recordar_credenciales", true));
    }

    @Test
    public void emptyUserStoresNothing() {
        // A blank user, even a single space, stores nothing and starts no task.
        bridge.guardarCredenciales(" ", "secreto", 1);

        assertTrue(stored().getAll().isEmpty());
        assertFalse(background.hasQueuedTasks());
    }

    @Test
    public void enabledNifAuthorisesAppAndPageIsShownAgain() {
        bridge.autorizarApp(ENABLED_NIF);
        // After the backend answers, the first main-thread task hides the page and shows the
        // loading bar; only the rest of the queue sets appAuthorized.
        background.runAll();
        shadowOf(Looper.getMainLooper()).runOneTask();
        assertEquals(View.INVISIBLE, web.getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.loading_bar).getVisibility());

        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(MainActivity.appAuthorized);
        // The page and the bar switch back only when the next page finishes loading.
        shadowOf(web).getWebViewClient().onPageFinished(web, MainActivityTest.HOME);
        assertEquals(View.VISIBLE, web.getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.loading_bar).getVisibility());
    }

    /** The message MainActivity relaunches itself with when the NIF is refused, or null. */
    private Intent refusal() {
        Intent next = shadowOf(activity).getNextStartedActivity();
        // A refusal relaunches MainActivity with a positive crash extra; any other started
        // activity counts as no refusal.
        return next != null && next.getIntExtra("crash", 0) > 0 ? next : null;
    }

    @Test
    public void nifNotEnabledShowsServiceDisabledAndAceptarFinishes() {
        bridge.autorizarApp(OTHER_NIF);
        runTasks();

        assertFalse(MainActivity.appAuthorized);
        Intent crash = refusal();
        assertEquals("Servicio deshabilitado", crash.getStringExtra("titulo"));
        // The relaunch intent carries the title; starting an activity from it shows the dialog,
        // and its positive button finishes that activity.
        MainActivity relaunched = Robolectric.buildActivity(MainActivity.class, crash).setup().get();
        assertEquals("Servicio deshabilitado",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        MainActivityTest.click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        assertTrue(relaunched.isFinishing());
    }

    @Test
    public void authorisedUserIsKeptAndAnotherNifIsCheckedAgain() {
        // Marks this NIF as already authorised, with the user stored encrypted the same way the
        // app stores it.
        MainActivity.appAuthorized = true;
        stored().edit().putString("login_nativo_usuario", AesCodec.encrypt(OTHER_NIF)).commit();

        // OTHER_NIF is not enabled on the backend: only the kept authorisation lets it through.
        bridge.autorizarApp(OTHER_NIF);
        runTasks();
        assertTrue(MainActivity.appAuthorized);
        assertNull(refusal());

        // A NIF different from the stored user loses the kept authorisation, so the backend is
        // asked again.
        bridge.autorizarApp("11111111H");
        runTasks();
        assertFalse(MainActivity.appAuthorized);
        assertEquals("Servicio deshabilitado", refusal().getStringExtra("titulo"));
    }

    /** Runs tasks until the backend has received the given number of registrations. */
    private void awaitRegistrations(int count) throws InterruptedException {
        // Registration goes over a real connection from another thread, so this polls up to 500
        // times every 10 ms, about five seconds, running tasks between checks; on timeout it
        // returns quietly and leaves the assertion to the caller.
        for (int wait = 0; wait < 500 && backend.registeredTokens().size() < count; wait++) {
            Thread.sleep(10);
            runTasks();
        }
    }

    @Test
    public void pushTokenIsRegisteredOnlyWhenKnown() throws Exception {
        // Spaces in the model become underscores in the registered data, as the Modelo check below
        // shows.
        ShadowBuild.setModel("Galaxy S9 Plus");
        int before = backend.registeredTokens().size();

        // The token is still empty here, so this call registers nothing and only the next call
        // counts.
        bridge.registrarTokenCompensa(OTHER_NIF);
        PushTokenStore.getInstance().setToken("token-prueba");
        bridge.registrarTokenCompensa(ENABLED_NIF);
        awaitRegistrations(before + 1);

        assertEquals(before + 1, backend.registeredTokens().size());
        JSONObject datosToken = backend.registeredTokens().get(before);
        assertEquals(ENABLED_NIF, datosToken.getString("NIF"));
        assertEquals("token-prueba", datosToken.getString("Token"));
        assertEquals("Galaxy_S9_Plus", datosToken.getString("Modelo"));
        assertEquals("1.0", datosToken.getString("Version"));
        assertFalse(datosToken.getBoolean("IsBBVA"));

        // The backend's enabled list is not checked for registration, and the ñ must come through
        // the request's encoding intact.
        bridge.registrarTokenCompensa("Muñoz");
        awaitRegistrations(before + 2);
        assertEquals("Muñoz", backend.registeredTokens().get(before + 1).getString("NIF"));
    }

    private static WebResourceRequest request(final String url) {
        // Only the URL varies; the other answers describe an ordinary tap on a main-frame link.
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return true; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return null; }
        };
    }
}
