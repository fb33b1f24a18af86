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
        final FileChooserClient client = owner;
        final Intent captureIntent = cameraIntent;
        final Intent pickIntent = galleryIntent;

        dialog.dismiss();

        if (which == 0) {
            if (!client.activity.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY)) {
                client.activity.fileCallbackArray.onReceiveValue(null);
                Toast.makeText(client.activity.getMainActivity(), "No se ha encontrado ninguna cámara en el dispositivo", Toast.LENGTH_LONG).show();
            } else if (captureIntent.resolveActivity(client.activity.getPackageManager()) == null) {
                client.activity.fileCallbackArray.onReceiveValue(null);
                Toast.makeText(client.activity.getMainActivity(), "No se ha encontrado ninguna app para controlar la cámara en el dispositivo", Toast.LENGTH_LONG).show();
            } else {
                client.activity.photoFile = null;

                try {
                    client.activity.photoFile = client.activity.createImageFile();
                } catch (IOException ignored) {
                    client.activity.fileCallbackArray.onReceiveValue(null);
                    return;
                }

                if (client.activity.photoFile == null) {
                    client.activity.fileCallbackArray.onReceiveValue(null);
                    Toast.makeText(client.activity.getMainActivity(), "Ha ocurrido un error creando un fichero de imágen para la foto", Toast.LENGTH_LONG).show();
                    return;
                }

                Uri uri = FileProvider.getUriForFile(client.activity.getMainActivity(), "com.talredor.santalucia.fileprovider", client.activity.photoFile);
                captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);

                client.activity.startActivityForResult(captureIntent, 1);
            }
        }

        if (which == 1) {
            client.activity.startActivityForResult(pickIntent, 2);
        }
    }
}
