/*
 * Acts on the choice made in the "Foto"/"Galería" dialog built by FileChooserClient. Index 0
 * checks that a camera and a camera app exist, creates a photo file and starts the capture with
 * request code 1, writing the photo to that file through a FileProvider URI. Index 1 starts the
 * gallery chooser with request code 2. Every failure before a launch answers the WebView's pending
 * callback with null.
 */
package com.talredor.santaluciaballesol;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.widget.Toast;

import java.io.IOException;

class CameraChooserListener implements DialogInterface.OnClickListener {

    final FileChooserClient owner;
    final Intent cameraIntent;
    final Intent galleryIntent;

    CameraChooserListener(FileChooserClient owner, Intent cameraIntent, Intent galleryIntent) {
        this.owner = owner;
        this.cameraIntent = cameraIntent;
        this.galleryIntent = galleryIntent;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Dismissed first so the dialog closes whichever branch runs.
        dialog.dismiss();

        if (which == 0) {
            if (!owner.activity.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY)) {
                owner.activity.fileCallbackArray.onReceiveValue(null);
                Toast.makeText(owner.activity.getMainActivity(), "No se ha encontrado ninguna cámara en el dispositivo", Toast.LENGTH_LONG).show();
            } else if (cameraIntent.resolveActivity(owner.activity.getPackageManager()) == null) {
                owner.activity.fileCallbackArray.onReceiveValue(null);
                Toast.makeText(owner.activity.getMainActivity(), "No se ha encontrado ninguna app para controlar la cámara en el dispositivo", Toast.LENGTH_LONG).show();
            } else {
                // Cleared first so a file from an earlier capture is not reused if creation fails.
                owner.activity.photoFile = null;

                try {
                    owner.activity.photoFile = owner.activity.createImageFile();
                } catch (IOException ignored) {
                    // No toast is shown on this path; the WebView is only given null.
                    owner.activity.fileCallbackArray.onReceiveValue(null);
                    return;
                }

                if (owner.activity.photoFile == null) {
                    owner.activity.fileCallbackArray.onReceiveValue(null);
                    Toast.makeText(owner.activity.getMainActivity(), "Ha ocurrido un error creando un fichero de imágen para la foto", Toast.LENGTH_LONG).show();
                    return;
                }

                // getUriForFile needs this authority to match a declared FileProvider, or it
                // throws.
                Uri uri = FileProvider.getUriForFile(owner.activity.getMainActivity(), "com.talredor.santalucia.fileprovider", owner.activity.photoFile);
                cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);

                // Request code 1 marks camera results; the gallery uses 2.
                owner.activity.startActivityForResult(cameraIntent, 1);
            }
        }

        if (which == 1) {
            owner.activity.startActivityForResult(galleryIntent, 2);
        }
    }
}
