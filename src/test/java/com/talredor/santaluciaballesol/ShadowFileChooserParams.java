/*
 * Robolectric runs this parseResult in place of the framework's, because @Implements names
 * FileChooserParams; it gives at most one uri.
 */
package com.talredor.santaluciaballesol;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebChromeClient;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the device's WebView provider, which Robolectric lacks: it reads a file chooser's
 * result into the page's uris, as the system WebView does.
 */
@Implements(WebChromeClient.FileChooserParams.class)
public class ShadowFileChooserParams {

    @Implementation
    protected static Uri[] parseResult(int resultCode, Intent data) {
        // Cancel, no intent, or no data uri (picks sent only as ClipData) all give null rather
        // than an empty array.
        if (resultCode != Activity.RESULT_OK || data == null || data.getData() == null) {
            return null;
        }
        return new Uri[]{data.getData()};
    }
}
