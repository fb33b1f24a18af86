/*
 * Hosts the portal in a single WebView and wires it to native services. Startup checks
 * connectivity and registers for a push token through Google Play services and Firebase. It then
 * either restores saved WebView state or loads the login page. The JsBridge exposed to page
 * scripts stores encrypted credentials, asks the server to authorize the app for a NIF, and queues
 * push-token registration. Static flags shared with other classes track whether the activity is
 * started, resumed and authorized, and whether the WebView is hidden during authorization.
 * File-chooser and camera results return through onActivityResult into the stored callbacks. A
 * device flagged as rooted gets a dialog on every resume.
 */
package com.talredor.santaluciaballesol;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.firebase.iid.FirebaseInstanceId;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

public class MainActivity extends Activity {

    /**
     * Static lifecycle flags read elsewhere. started decides how DialogClickListener relaunches
     * this activity, and resumed decides whether a push message opens a dialog or posts a
     * notification.
     */
    public static boolean started = false, resumed = false;

    /**
     * webViewHidden is set while authorization hides the WebView and cleared by revealPage.
     * appAuthorized becomes true after an OK server answer, and while it stays true
     * AuthorizeAppTask skips the network call.
     */
    public static boolean webViewHidden = false, appAuthorized = false;

    public static String getAppSecret() {
        return AesCodec.getEncodedKey();
    }

    /**
     * Concatenated into the credential key names of both request bodies, so editing any of them
     * renames those JSON keys in AuthorizeAppTask and RegisterTokenTask alike.
     */
    public static String authPrefix = "A", authSuffix = "uth", passPrefix = "as";

    /**
     * Pending file-chooser callbacks. onActivityResult answers each once and then sets it to null.
     */
    public ValueCallback<Uri> fileCallback;
    public ValueCallback<Uri[]> fileCallbackArray;
    private ProgressBar loadingBar;

    private String pendingPayload = null;

    private WebView webView = null;

    /**
     * With no network, a retry/cancel dialog replaces the normal start. A retry goes through
     * retryStart with no bundle, so it always loads the login page afresh.
     */
    private void startWithConnectivityCheck(final Bundle savedInstanceState) {
        if (isNetworkAvailable()) {
            ensurePushRegistered();
            // A non-null bundle means the activity is being recreated, so saved WebView history is
            // restored instead of loading the login page.
            if (savedInstanceState != null) {
                restoreWebView(savedInstanceState);
            } else {
                setupAndLoadLogin();
            }
        } else {
            try {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(R.string.msg_no_internet_titulo)
                        .setMessage(R.string.msg_no_internet_mensaje)
                        .setPositiveButton(R.string.msg_no_internet_reintentar, new RetryDialogListener(this))
                        .setNegativeButton(R.string.msg_no_internet_cancelar, new CloseDialogListener(this))
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .show();
            } catch (Exception ex) {
            }
        }
    }

    private void showMessageDialog(String title, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(title)
                .setMessage(message)
                .setPositiveButton("Aceptar", new DismissDialogListener(this))
                .setIcon(R.drawable.icono_grande)
                .show();
    }

    /**
     * With finish true, MainActivity is relaunched with FLAG_ACTIVITY_CLEAR_TOP and a crash extra.
     * Its onCreate then shows only this message, with no layout or WebView. With finish false, the
     * message appears over the current page.
     */
    private void showErrorMessage(String title, String message, boolean finish)
    {
        if(finish) {
                Intent intent = new Intent(this, MainActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("crash", 1);
                intent.putExtra("titulo", title);
                intent.putExtra("mensaje", message);
                startActivity(intent);
        } else{
            showMessageDialog(title, message);
        }
    }

    private void restoreWebView(Bundle savedInstanceState) {
        setupWebView();
        if (savedInstanceState != null) {
            // Registered on the new WebView before restoring, so the restored pages can call the
            // bridge.
            this.webView.addJavascriptInterface(new JsBridge(), "CompensaJS");
            this.webView.restoreState(savedInstanceState);
            // Reloads the restored current URL so the page runs again with the bridge in place.
            this.webView.loadUrl(this.webView.getUrl());
        } else {
            loadLoginPage();
        }
    }

    private void loadLoginPage() {
        // The injected login script calls this registered name, so the two must match.
        this.webView.addJavascriptInterface(new JsBridge(), "CompensaJS");
        this.webView.loadUrl("https://www.portal.example/login.aspx?app=1&logo=5423657");
    }

    /**
     * Reruns startup without saved state, which ends in a fresh login page when the network is up.
     */
    final void retryStart() {
        startWithConnectivityCheck(null);
    }

    /**
     * A token cached in preferences is reused. Otherwise a PushTokenListener is handed over to
     * receive one later. The method returns true even before that token arrives.
     */
    private boolean registerPushToken() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);

        // An empty default means no token was cached by the messaging service or an earlier run.
        String tokenNotificaciones = prefs.getString("token_notificaciones_push", "");

        if (tokenNotificaciones.isEmpty()) {
            FirebaseInstanceId.getInstance().getInstanceId().addOnCompleteListener(new PushTokenListener(this));
        }
        else {
            PushTokenStore.getInstance().setToken(tokenNotificaciones);
        }

        return true;
    }

    /**
     * This returns true only when the check result is SUCCESS. Any other result returns false, after
     * possibly showing a dialog with request code 9000.
     */
    private boolean checkPlayServices() {
        GoogleApiAvailability googleAPI = GoogleApiAvailability.getInstance();
        int result = googleAPI.isGooglePlayServicesAvailable(this);
        if (result != ConnectionResult.SUCCESS) {
            if (googleAPI.isUserResolvableError(result)) {
                googleAPI.getErrorDialog(this, result, 9000).show();
            }
            return false;
        }
        return true;
    }

    private boolean isNetworkAvailable() {
        // getActiveNetworkInfo returns null when no network is active, which counts as offline
        // here.
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = cm.getActiveNetworkInfo();
        return ni != null && ni.isConnected();
    }

    private boolean ensurePushRegistered() {
        // A token already in PushTokenStore skips the Play services check entirely.
        if (!PushTokenStore.getInstance().getToken().isEmpty()) {
            return true; // ja registrat
        }
        if (checkPlayServices()) { //Primer comprova que aquest dispositiu tinga google play services instal·lat
            return registerPushToken();// Ahora procedim a sol·licitar el push token
        } else {
            // Resetting to empty makes registrarTokenCompensa skip server registration, since it
            // only queues a request for a non-empty token.
            PushTokenStore.getInstance().setToken("");
            Toast.makeText(this, "No se ha encontrado ninguna instalación de Google Play Services en el dispositivo. No será posible recibir notificaciones a través de la aplicación.", Toast.LENGTH_LONG).show();
            return false;
        }
    }

    /**
     * Each call replaces the clients and listeners on the layout's WebView. The JavaScript bridge
     * is added separately, by loadLoginPage or restoreWebView.
     */
    private void setupWebView() {
        this.webView = findViewById(R.id.activity_main_webview);
        this.webView.setWebViewClient(new AppWebViewClient(this));
        this.webView.setDownloadListener(new WebDownloadListener(this.webView, this));
        this.webView.setWebChromeClient(new FileChooserClient(this));
        this.webView.getSettings().setJavaScriptEnabled(true);
        this.webView.getSettings().setLoadWithOverviewMode(true);
        this.webView.getSettings().setUseWideViewPort(true);
        // Form data saving is off. Credentials are stored only through the bridge's
        // guardarCredenciales.
        this.webView.getSettings().setSaveFormData(false);
        this.webView.setOnTouchListener(new PassThroughTouchListener(this));

    }

    private void setupAndLoadLogin() {
        setupWebView();
        loadLoginPage();
    }

    /**
     * createImageFile sets photoPath, and request code 1 in onActivityResult reads it to build the
     * camera result URI.
     */
    String photoPath;
    File photoFile;

    /**
     * Creates an empty, uniquely named file in the app's external pictures directory.
     * File.createTempFile adds random digits between the timestamped JPEG_ prefix and the .jpg
     * suffix.
     */
    final File createImageFile() throws IOException {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        File storageDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        File image = File.createTempFile(
                imageFileName,  /* prefix */
                ".jpg",         /* suffix */
                storageDir      /* directory */
        );

        photoPath = image.getAbsolutePath();
        return image;
    }

    public MainActivity getMainActivity() {
        return this;
    }

    /**
     * Looks up the bar once and caches it. Any exception, such as a call before the layout is set,
     * is ignored.
     */
    public void showLoading() {
        try {
            if (this.loadingBar == null) {
                this.loadingBar = findViewById(R.id.loading_bar);
            }
            this.loadingBar.setVisibility(View.VISIBLE);
        } catch (Exception ex) {
        }
    }

    public void hideLoading() {
        try {
            if (this.loadingBar == null) {
                this.loadingBar = findViewById(R.id.loading_bar);
            }
            this.loadingBar.setVisibility(View.GONE);
        } catch (Exception ex) {
        }
    }

    /**
     * Shows the WebView again only when authorization has already succeeded; otherwise it just
     * clears the flag. AuthorizeAppTask.onPostExecute later shows the page, because it does so
     * only when this flag is clear.
     */
    public void revealPage() {
        if (this.webViewHidden) {
            this.webViewHidden = false;
            if (this.appAuthorized && findViewById(R.id.activity_main_webview).getVisibility() != View.VISIBLE) {
                findViewById(R.id.activity_main_webview).setVisibility(View.VISIBLE);
            }
        }
        hideLoading();
    }

    @SuppressLint("NewApi")
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {

        Uri result = null;

        super.onActivityResult(requestCode, resultCode, intent);

        // Code 1 answers the array callback with the captured photo, code 2 with the chooser
        // result parsed by FileChooserParams, and code 3 answers the single-URI callback with the
        // returned data.
        switch (requestCode) {
            case 1:
                // Returns early when no callback is pending, so a result without a waiting page is
                // ignored.
                if (fileCallbackArray == null) return;
                // On success the photo file is returned and the method exits before the cancel
                // path. A cancel, or an exception building the URI, falls through and answers
                // null.
                if (resultCode == RESULT_OK) {
                    try {
                        result = Uri.fromFile(new File(photoPath));
                        fileCallbackArray.onReceiveValue(new Uri[]{result});
                        fileCallbackArray = null;
                        return;
                    }
                    catch (Exception ex2) {
                    }
                }
                fileCallbackArray.onReceiveValue(null);
                fileCallbackArray = null;
                photoFile = null;
                break;
            case 2:
                if (fileCallbackArray == null) return;
                fileCallbackArray.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(resultCode, intent));
                fileCallbackArray = null;
                break;
            case 3:
                if (fileCallback == null) return;
                // A cancel or a missing intent leaves result null, and null is what the callback
                // receives.
                if (intent != null && resultCode == RESULT_OK) result = intent.getData();
                fileCallback.onReceiveValue(result);
                fileCallback = null;
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Back walks the WebView history first and leaves the activity only when there is none.
        // webView is null in the crash-message instance.
        if (this.webView != null && this.webView.canGoBack()) {
            this.webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        boolean mostrarMensaje = false;
        super.onCreate(savedInstanceState);
        try {
            // With no extras, getExtras returns null and the thrown exception is caught, leaving
            // mostrarMensaje false for a normal start.
            mostrarMensaje = getIntent().getExtras().getInt("crash") > 0;
        }
        catch (Exception ex2) {
        }

        try {
            // The relaunch from showErrorMessage shows only this dialog. No layout is set and
            // webView stays null in that instance.
            if (mostrarMensaje) {
                String title = getIntent().getExtras().getString("titulo"),
                        message = getIntent().getExtras().getString("mensaje");

                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(title)
                        .setMessage(message)
                        .setPositiveButton("Aceptar", new ExitDialogListener(this))
                        .setIcon(R.drawable.icono_grande)
                        .show();
            } else {
                setContentView(R.layout.activity_main);

                // The loading bar starts hidden; authorization's onProgressUpdate shows it later.
                hideLoading();

                startWithConnectivityCheck(savedInstanceState);
            }
        } catch (Exception ex) {

        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);

        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Cleared so DialogClickListener starts a new task instead of reordering an instance that
        // no longer exists.
        started = false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // In the crash-message instance webView is null, so the item is still consumed but loads
        // nothing.
        if (id == R.id.action_settings && webView != null) {
            webView.loadUrl("https://www.portal.example/Public/PrivacyPolicy.html");
        }

        // The settings item is consumed, and loads the privacy policy once there is a WebView.
        // Other items go to the superclass.
        return id == R.id.action_settings || super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Cleared so push messages that arrive while this activity is paused post a notification
        // rather than opening a dialog.
        resumed = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumed = true;
        // Checked on every resume, so the dialog appears again each time the activity returns
        // while FeatureFlags reports the device as rooted.
        if (FeatureFlags.isDeviceRooted()) {
            // Hides page content behind the dialog. webView may be null in the crash-message
            // instance.
            if (webView != null) webView.setVisibility(View.INVISIBLE);
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("Dispositivo rooteado")
                    .setMessage("Se ha detectado que el dispositivo está rooteado. No es posible ejecutar esta app en dispositivos rooteados.")
                    .setPositiveButton("Aceptar", new FinishDialogListener(this))
                    .setIcon(R.drawable.icono_grande)
                    .show();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Only WebView state goes into the bundle, and onCreate hands that bundle to
        // restoreWebView through startWithConnectivityCheck.
        if (this.webView != null) this.webView.saveState(outState);
    }

    @Override
    protected void onStart() {
        super.onStart();

        started = true;
    }

    /**
     * Methods marked JavascriptInterface are called by page scripts on a WebView background
     * thread, not the UI thread.
     */
    class JsBridge {

        final MainActivity outer = MainActivity.this;

        private JsBridge() {
        }

        @JavascriptInterface
        public void autorizarApp(String NIF) {
            if (NIF != null && !NIF.trim().equals("")) {
                // A previous authorization stays valid only for the same user. If the saved,
                // decrypted username differs from this NIF, appAuthorized drops to false and the
                // server is asked again.
                if (appAuthorized) {
                    appAuthorized = AesCodec.decrypt(getPreferences(MODE_PRIVATE).getString("login_nativo_usuario", "")).equals(NIF);
                }
                try {
                    MainActivity.AuthorizeAppTask task = new MainActivity.AuthorizeAppTask();
                    task.nif = NIF;
                    task.isBbva = false;
                    // AuthorizeAppTask posts here unless appAuthorized is still true when
                    // doInBackground runs.
                    task.execute("https://api.portal.example/Mobile.svc/AutorizarAppAndroid");
                } catch (Exception ex) {
                }
            }
        }

        @JavascriptInterface
        public void guardarCredenciales(String usuario, String password, int recordarCredenciales) {
            // A blank or null user stores nothing, so earlier saved values stay unchanged.
            if (usuario != null && !usuario.trim().equals("")) {
                if (password == null) password = "";
                // Calling registrarTokenCompensa also triggers authorization, because it calls
                // autorizarApp first.
                registrarTokenCompensa(usuario);

                // With flag 0, the encrypted empty string is stored as the password, and the
                // remember flag saved below is false.
                if (recordarCredenciales == 0) {
                    password = "";
                }

                SharedPreferences.Editor editor = getPreferences(MODE_PRIVATE).edit();
                editor.putString("login_nativo_usuario", AesCodec.encrypt(usuario));
                editor.putString("login_nativo_password", AesCodec.encrypt(password));
                editor.putBoolean("login_nativo_recordar_credenciales", recordarCredenciales != 0);
                // commit writes synchronously, so the values are stored before this bridge call
                // returns.
                editor.commit();
            }
        }

        @JavascriptInterface
        public void registrarTokenCompensa(String NIF) {
            if (NIF != null && !NIF.trim().equals("")) {
                autorizarApp(NIF);
                String token = PushTokenStore.getInstance().getToken();
                // Without a token only authorization runs, and no TokenRegistrationRequest is
                // queued.
                if (!token.isEmpty()) {
                    try {
                        RequestQueueProvider.getInstance(getApplicationContext())
                                .addToRequestQueue(new TokenRegistrationRequest(this, NIF, token));
                    } catch (Exception ex) {
                    }
                }
            }
        }
    }

    /**
     * Authorization request. onProgressUpdate first hides the WebView and shows the loading bar on
     * the UI thread. doInBackground then posts the request, and onPostExecute compares the raw
     * response text.
     */
    private class AuthorizeAppTask extends AsyncTask <String, Long, String> {

        public String nif = "";
        public boolean isBbva = false;

        @Override
        protected String doInBackground(String... params) {
            String resultado = "";
            // publishProgress with no values still triggers onProgressUpdate, which hides the page
            // while the request runs.
            publishProgress();

            if (appAuthorized) {
                // Already authorized: a fixed OK response skips the network call.
                resultado = "{\"AutorizarAppAndroidResult\":\"OK\"}";
            } else {

                try {
                    JSONObject objetoPrincipal = new JSONObject(), datosAutorizacion = new JSONObject();
                    datosAutorizacion.put("Usr" + authPrefix + authSuffix, "YOUR_API_USER");
                    datosAutorizacion.put("P" + passPrefix + "sA" + authSuffix, MainActivity.getAppSecret());
                    datosAutorizacion.put("NIF", this.nif);
                    datosAutorizacion.put("IsBBVA", this.isBbva);
                    objetoPrincipal.put("DatosAutorizacion", datosAutorizacion);

                    resultado = ApiClient.postJson(params[0], objetoPrincipal, 15000);

                } catch (Exception exception) {
                    // The error text never equals the OK string, so an exception ends in the
                    // disabled-service error.
                    resultado = "Se ha producido una excepción durante la ejecución de la tarea autorizar app: " + exception.getMessage();
                }

            }

            return resultado;
        }

        /**
         * Does nothing when appAuthorized is true by now, such as after the fixed OK response.
         */
        @Override
        protected void onPostExecute(String result) {
            if (!appAuthorized) {
                if (!webViewHidden && findViewById(R.id.activity_main_webview).getVisibility() != View.VISIBLE) {
                    findViewById(R.id.activity_main_webview).setVisibility(View.VISIBLE);
                }

                // The match is exact on the whole response text. Any extra whitespace or extra
                // field counts as failure and triggers the crash-message relaunch.
                if (!result.equals("{\"AutorizarAppAndroidResult\":\"OK\"}")) {
                    showErrorMessage("Servicio deshabilitado", "Este servicio no está habilitado para el usuario", true);
                } else {
                    appAuthorized = true;
                }
            }
        }

        @Override
        protected void onProgressUpdate(Long... values) {
            // An already authorized user keeps the page visible, and only the loading bar appears.
            if (!appAuthorized) {
                webViewHidden = true;
                findViewById(R.id.activity_main_webview).setVisibility(View.INVISIBLE);
            }

            showLoading();
        }

    }

    /**
     * Posts the NIF, push token, model and version to the URL passed to execute. The empty
     * onPostExecute discards the response.
     */
    class RegisterTokenTask extends AsyncTask <String, Long, String> {
        public String nif = "";
        public String token = "";
        public String model = "";
        public String appVersion = "1.0";
        public boolean isBbva = false;

        @Override
        protected String doInBackground(String... params) {

            String resultado = "";

            try {

                JSONObject objetoPrincipal = new JSONObject(), datosToken = new JSONObject();

                datosToken.put("Usr" + authPrefix + authSuffix, "YOUR_API_USER");
                datosToken.put("P" + passPrefix + "sA" + authSuffix, MainActivity.getAppSecret());
                datosToken.put("NIF", this.nif);
                datosToken.put("Token", this.token);
                datosToken.put("Modelo", this.model);
                datosToken.put("Version", this.appVersion);
                datosToken.put("IsBBVA", this.isBbva);

                objetoPrincipal.put("DatosToken", datosToken);

                resultado = ApiClient.postJson(params[0], objetoPrincipal, 0);

            } catch (Exception exception) {
                // Failures become an error text, which nothing reads.
                resultado = "Se ha producido una excepción durante la ejecución de la tarea registrar token: " + exception.getMessage();
            }

            return resultado;
        }

        @Override
        protected void onPostExecute(String result) {
        }

    }

}
