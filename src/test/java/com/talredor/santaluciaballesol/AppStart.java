/*
 * Nothing is asserted: each line prints one piece of state after a single launch, so the run
 * passes whatever the app shows and is read from its output.
 */
package com.talredor.santaluciaballesol;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Starts the app here, as a user would: MainActivity from its launcher intent, under Robolectric,
 * on a device with Play services (the stand-ins in stubs/). It prints what the app shows.
 * Run: mvn -q test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() {
        // Installed before the launch, because the push token is fetched during start-up only when
        // the Play services package is present, as PushTest shows.
        PushTest.installPlayServices();
        MainActivity activity = MainActivityTest.launch().get();

        WebView web = activity.findViewById(R.id.activity_main_webview);
        // Null when start-up showed no dialog, which the output prints as "none".
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        System.out.println("Started:        " + activity.getComponentName().flattenToShortString());
        System.out.println("WebView loads:  " + shadowOf(web).getLastLoadedUrl());
        System.out.println("WebView shown:  " + (web.getVisibility() == View.VISIBLE));
        // True when the bridge was attached under the name the page's script calls.
        System.out.println("CompensaJS:     " + (shadowOf(web).getJavascriptInterface("CompensaJS") != null));
        System.out.println("Loading bar:    " + (activity.findViewById(R.id.loading_bar).getVisibility() == View.VISIBLE));
        System.out.println("Push token:     " + PushTokenStore.getInstance().getToken());
        System.out.println("Dialog:         " + (dialog == null ? "none" : shadowOf(dialog).getTitle()));
        // Null when no toast was shown.
        System.out.println("Toast:          " + ShadowToast.getTextOfLatestToast());
    }
}
