/*
 * Turns WebView downloads into DownloadManager requests saved to the public Downloads folder. Each
 * request carries the WebView's cookies for that URL, so authenticated files download within the
 * same session. On Android 6.0 and later, write permission is checked first. A download that
 * starts before the permission is granted is dropped, and the user is told to grant it.
 */
package com.talredor.santaluciaballesol;

import android.Manifest;
import android.app.DownloadManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.webkit.CookieManager;
import android.webkit.DownloadListener;
import android.webkit.URLUtil;
import android.webkit.WebView;
import android.widget.Toast;

public class WebDownloadListener implements DownloadListener {

    private WebView webView;

    private MainActivity activity;

    public WebDownloadListener(WebView webView, MainActivity activity) {
        this.webView = webView;
        this.activity = activity;
    }

    /**
     * Returns false right after asking, because the answer arrives asynchronously. The user then
     * has to start the download again.
     */
    public boolean ensureWritePermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(this.activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this.activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                return false;
            }
        }
        return true;
    }

    @Override
    public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimeType, long contentLength) {
        String message = "";

        if (ensureWritePermission()) {
            message = "Descargando archivo";
            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
            // Cookies for this URL from the WebView's CookieManager are copied, so the download
            // runs with the page's session.
            request.addRequestHeader("Cookie", CookieManager.getInstance().getCookie(url));

            // The system notification stays visible while downloading and after completion.
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
            // URLUtil.guessFileName picks the name from the Content-Disposition header, the URL,
            // or the MIME type.
            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, URLUtil.guessFileName(url, contentDisposition, mimeType));
            DownloadManager dManager = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
            try {
                // Any exception from enqueue replaces the progress text with the failure text.
                dManager.enqueue(request);
            } catch (Exception ex) {
                message = "No se ha podido descargar el archivo";
            }
        } else {
            message = "Tienes que dar permisos de escritura a la app para poder descargar el fichero";
        }

        // A toast always shows: the progress text, the failure text or the permission text.
        Toast.makeText(activity.getApplicationContext(), message, Toast.LENGTH_LONG).show();
    }
}
