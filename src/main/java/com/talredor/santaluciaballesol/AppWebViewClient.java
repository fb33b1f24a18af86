/*
 * Steers the portal WebView. Some links are handed to other apps through an ACTION_VIEW intent
 * instead of loading in place: links off the portal's domain suffix, links with no host, and PDF
 * links. When the login page finishes loading, injected JavaScript adds a remember-credentials
 * checkbox and hooks the login button so the typed credentials go back to the activity's
 * JavaScript bridge. Saved credentials are decrypted with AesCodec and filled in only when the
 * remember flag that the bridge stored is set. Every finished page then calls
 * MainActivity.revealPage.
 */
package com.talredor.santaluciaballesol;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class AppWebViewClient extends WebViewClient {

    /**
     * Owning activity. It supplies the private preferences where the bridge keeps credentials, and
     * the revealPage call made after each load.
     */
    private MainActivity activity;

    public AppWebViewClient(MainActivity activity) {
        this.activity = activity;
    }

    /**
     * Returns true when the URL was sent to another app, which tells the WebView to skip it, and
     * false to let the WebView load it. Example: a URL on the portal's own host whose path ends in
     * .PDF still goes to another app, because the lower-cased PDF test is ORed into the condition.
     */
    public boolean openExternalUrl(WebView view, String url) {
        if (Uri.parse(url).getHost() == null || !Uri.parse(url).getHost().endsWith("portal.example") || url.toLowerCase().endsWith(".pdf")) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            view.getContext().startActivity(intent);
            return true;
        }
        return false;
    }

    // Escapes a value so it can be placed inside a single-quoted JavaScript string
    private static String escapeJs(String value) {
        if (value == null) {
            return null;
        }
        // Backslashes are escaped first, so the backslashes added for quotes and line breaks are
        // not doubled again. Example: a'b becomes a\'b, and C:\x becomes C:\\x, keeping the value
        // inside one single-quoted literal of the injected script.
        return value.replace("\\", "\\\\").replace("'", "\\'").replace("\r", "\\r").replace("\n", "\\n");
    }

    /**
     * Runs after every page load, and only the login URL prefix gets the injected script. Query
     * strings on the login URL still match the prefix.
     */
    @Override
    public void onPageFinished(WebView view, String url) {
        if (url.startsWith("https://www.portal.example/login.aspx")) {
            // Activity-private preferences, the store the bridge writes encrypted credentials to.
            // This is not the default shared preferences that hold the push token.
            SharedPreferences preferences = this.activity.getPreferences(Context.MODE_PRIVATE);
            boolean recordarCredenciales = preferences.getBoolean("login_nativo_recordar_credenciales", false);
            if (recordarCredenciales) {
                // The function adds the checkbox row only when no element with its id exists yet,
                // so running it again on the same page does not duplicate it. In this branch the
                // box starts checked and the saved username and password are filled in. The login
                // button then reports both fields with flag 1 when checked, or empty strings with
                // flag 0.
                view.loadUrl("javascript:(" + "function() { if (document.getElementById('chk_recordar') == null) { var tr_recordar = document.createElement('tr'); tr_recordar.innerHTML = " +
                        "'<div style=\"padding-top:100px;\" class=\"innerLoginDiv\" align=\"left\" style=\"padding-top:160px!important;\"><table style=\"width:100%\">" +
                        "<tbody><tr><td style=\"width:25%; overflow:hidden; display:inline-block; white-space:nowrap;\"><input type=\"checkbox\" style=\"display:inline-block;margin-left:60px;\" id=\"chk_recordar\" checked=\"checked\">" +
                        "</td><td style=\"width:74%; overflow:hidden; display:inline-block; padding:0px;\"><span style=\"padding:20px; font-size:32px; color: #afafb0; display:inline-block; font-family:Tahoma !important; " +
                        "font-weight:bold !important; margin-top:-30px !important;\">Recordar credenciales</span></td></tr></tbody></table></div>'; document.getElementById('tBody_Login1').children[0].appendChild(tr_recordar); } " +
                        "document.getElementById('ctl00_Login1_UserName').value = '" + escapeJs(AesCodec.decrypt(preferences.getString("login_nativo_usuario", ""))) + "'; document.getElementById('ctl00_Login1_Password').value = '" + escapeJs(AesCodec.decrypt(preferences.getString("login_nativo_password", ""))) + "'; " +
                        "document.getElementById('ctl00_Login1_LoginButton').onclick = function() { if (CompensaJS != undefined) { if (CompensaJS.guardarCredenciales != undefined) { if (document.getElementById('chk_recordar').checked) CompensaJS.guardarCredenciales(document.getElementById('ctl00_Login1_UserName').value, document.getElementById('ctl00_Login1_Password').value, 1); else CompensaJS.guardarCredenciales('','', 0); } } }; " +
                        "})() ");
            } else {
                // Without the remember flag, nothing is pre-filled and the checkbox starts
                // unchecked. An unchecked login still reports the typed username with an empty
                // password and flag 0, so the bridge keeps the user name but not the password.
                view.loadUrl("javascript:(" + "function() { if (document.getElementById('chk_recordar') == null) { var tr_recordar = document.createElement('tr'); tr_recordar.innerHTML = " +
                        "'<div style=\"padding-top:100px;\" class=\"innerLoginDiv\" align=\"left\" style=\"padding-top:160px!important;\"><table style=\"width:100%\">" +
                        "<tbody><tr><td style=\"width:25%; overflow:hidden; display:inline-block; white-space:nowrap;\"><input type=\"checkbox\" style=\"display:inline-block;margin-left:60px;\" id=\"chk_recordar\">" +
                        "</td><td style=\"width:74%; overflow:hidden; display:inline-block; padding:0px;\"><span style=\"padding:20px; font-size:32px; color: #afafb0; display:inline-block; font-family:Tahoma !important; " +
                        "font-weight:bold !important; margin-top:-30px !important;\">Recordar credenciales</span></td></tr></tbody></table></div>'; document.getElementById('tBody_Login1').children[0].appendChild(tr_recordar); } " +
                        "document.getElementById('ctl00_Login1_LoginButton').onclick = function() { if (CompensaJS != undefined) { if (CompensaJS.guardarCredenciales != undefined) { if (document.getElementById('chk_recordar').checked) CompensaJS.guardarCredenciales(document.getElementById('ctl00_Login1_UserName').value, document.getElementById('ctl00_Login1_Password').value, " +
                        "1); else CompensaJS.guardarCredenciales(document.getElementById('ctl00_Login1_UserName').value,'', 0); } } }; " +
                        "})() ");
            }
        }

        // Called for every page, login or not, so the loading bar shown by authorization is hidden
        // once a page finishes.
        this.activity.revealPage();
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        // Every navigation goes through openExternalUrl, and its boolean decides whether the
        // WebView cancels the load.
        return openExternalUrl(view, request.getUrl().toString());
    }

}
