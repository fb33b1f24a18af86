/*
 * Handles the WebView's file input by showing a "Foto"/"Galería" dialog whose click and cancel
 * handlers answer the callback saved on the activity.
 */
package com.talredor.santaluciaballesol;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

class FileChooserClient extends WebChromeClient {

    final MainActivity activity;

    FileChooserClient(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
        // Only one request may be pending; an earlier unanswered one is given null so it is not
        // left waiting.
        if (activity.fileCallbackArray != null) {
            activity.fileCallbackArray.onReceiveValue(null);
            activity.fileCallbackArray = null;
        }
        activity.fileCallbackArray = filePathCallback;

        Intent galleryIntent = new Intent(Intent.ACTION_GET_CONTENT);
        galleryIntent.addCategory(Intent.CATEGORY_OPENABLE);
        galleryIntent.setType("image/*");
        // This wrapped chooser, not galleryIntent itself, is what the listener starts for the
        // gallery option.
        Intent chooserIntent = Intent.createChooser(galleryIntent, "Image Chooser");

        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        AlertDialog.Builder builder = new AlertDialog.Builder(activity.getMainActivity());
        builder.setTitle("Selecciona una imagen");
        // Order matters: index 0 is the camera and 1 the gallery, matching the checks in
        // CameraChooserListener.
        CharSequence[] items = {"Foto", "Galería"};

        try {
            builder.setItems(items, new CameraChooserListener(this, cameraIntent, chooserIntent));
            builder.setOnCancelListener(new CancelChooserListener(this));
            builder.create().show();

            // Returning true tells the WebView that the app now owns filePathCallback and will
            // answer it later.
            return true;
        } catch (ActivityNotFoundException ex) {
            activity.fileCallbackArray = null;

            return false;
        }
    }
}
