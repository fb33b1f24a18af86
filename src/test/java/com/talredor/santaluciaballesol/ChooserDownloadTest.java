/*
 * Checks the WebView's file chooser and download listener in MainActivity. In the chooser dialog,
 * the camera item starts a capture into a FileProvider file, the gallery item starts a picker, and
 * cancelling hands null; every answer is collected in handedToPage. Downloads go to
 * DownloadManager with the page's cookies, or first ask for storage permission.
 * ShadowFileChooserParams is installed for every test, and each test gets a freshly launched
 * activity.
 */
package com.talredor.santaluciaballesol;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.Pair;
import android.webkit.CookieManager;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowFileChooserParams.class)
public class ChooserDownloadTest {

    private MainActivity activity;
    private WebView web;
    /**
     * Every value the app passes to the page's ValueCallback, in order; a null entry means the
     * page was told nothing was chosen.
     */
    private final List<Uri[]> handedToPage = new ArrayList<Uri[]>();

    @Before
    public void launch() {
        activity = MainActivityTest.launch().get();
        web = MainActivityTest.webView(activity);
    }

    /** A page's file input: the chooser dialog opens, and the given item is picked. */
    private AlertDialog chooseFile(int item) {
        // Called directly, as a page's file input would trigger it; the params argument is null,
        // so this covers the app building its dialog without them.
        shadowOf(web).getWebChromeClient().onShowFileChooser(web, new ValueCallback<Uri[]>() {
            @Override
            public void onReceiveValue(Uri[] value) {
                handedToPage.add(value);
            }
        }, null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Selecciona una imagen", shadowOf(dialog).getTitle().toString());
        assertEquals("Galería", shadowOf(dialog).getItems()[1].toString());
        // A negative item leaves the dialog open, for tests that cancel it or only need a second
        // chooser to be shown.
        if (item >= 0) {
            shadowOf(dialog).clickOnItem(item);
        }
        return dialog;
    }

    /**
     * feature sets whether the device reports any camera; app registers an activity for
     * ACTION_IMAGE_CAPTURE so that resolving that intent finds one.
     */
    private void installCamera(boolean feature, boolean app) {
        PackageManager pm = activity.getPackageManager();
        shadowOf(pm).setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, feature);
        if (app) {
            ResolveInfo camera = new ResolveInfo();
            camera.activityInfo = new ActivityInfo();
            camera.activityInfo.packageName = "com.example.camara";
            camera.activityInfo.name = "com.example.camara.Captura";
            shadowOf(pm).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        }
    }

    @Test
    public void photoIsTakenIntoProvidedFileAndHandedToPage() {
        installCamera(true, true);
        chooseFile(0);

        ShadowActivity.IntentForResult capture = shadowOf(activity).getNextStartedActivityForResult();
        // Request code 1 is the camera; the gallery uses 2, and
        // photoResultAfterRecreationIsIgnored feeds 1 back by hand.
        assertEquals(1, capture.requestCode);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
        Uri output = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("com.talredor.santalucia.fileprovider", output.getAuthority());
        // The camera's result below carries no data intent, so the app must rebuild the answer
        // from this stored path.
        File photo = new File(activity.photoPath);
        assertTrue(photo.exists() && photo.getName().endsWith(".jpg"));
        // The file is created up front in the app's own pictures directory, and the output Uri
        // given to the camera points at it through the FileProvider authority.
        assertEquals(activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES), photo.getParentFile());
        assertTrue(output.getPath().endsWith(photo.getName()));

        shadowOf(activity).receiveResult(capture.intent, Activity.RESULT_OK, null);
        // The page gets a file: Uri for the photo, not the content: Uri that was given to the
        // camera.
        assertArrayEquals(new Uri[]{Uri.fromFile(photo)}, handedToPage.get(0));

        // The next file input gets a chooser of its own; the photo's answer is not repeated.
        chooseFile(-1);
        // Still one entry: the second chooser, left open, has answered nothing, and the photo's
        // answer was not replayed.
        assertEquals(1, handedToPage.size());
    }

    @Test
    public void photoResultAfterRecreationIsIgnored() {
        // A recreated activity has no chooser callback when the camera answers.
        activity.onActivityResult(1, Activity.RESULT_OK, null);
        assertTrue(handedToPage.isEmpty());
    }

    @Test
    public void photoWithoutCameraOrCameraAppHandsNull() {
        // With neither a camera feature nor a capture app, the app explains this in a toast and
        // answers the page with null.
        installCamera(false, false);
        chooseFile(0);
        assertEquals("No se ha encontrado ninguna cámara en el dispositivo", ShadowToast.getTextOfLatestToast());

        installCamera(true, false);
        chooseFile(0);
        assertEquals("No se ha encontrado ninguna app para controlar la cámara en el dispositivo", ShadowToast.getTextOfLatestToast());

        // No capture activity was started in either case.
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        for (Uri[] value : handedToPage) {
            assertNull(value);
        }
        // At least one answer per chooser, and every answer was null.
        assertTrue(handedToPage.size() >= 2);
    }

    @Test
    public void galleryPickIsHandedToPage() {
        chooseFile(1);

        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(2, pick.requestCode);
        // The gallery pick goes through a system chooser under request code 2.
        assertEquals(Intent.ACTION_CHOOSER, pick.intent.getAction());
        Uri image = Uri.parse("content://media/external/images/media/7");
        // The picked content Uri arrives as the result intent's data and reaches the page
        // unchanged.
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(image));
        assertArrayEquals(new Uri[]{image}, handedToPage.get(0));
    }

    @Test
    public void cancelledChooserHandsNull() {
        // cancel delivers the cancel listener through the main looper, which is why the looper is
        // idled before the answer is checked.
        chooseFile(-1).cancel();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, handedToPage.size());
        assertNull(handedToPage.get(0));
    }

    private DownloadManager downloads() {
        return (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
    }

    private void startDownload() {
        // Mimics the WebView reporting a download; the content disposition carries the file name
        // that the request's destination must end with.
        shadowOf(web).getDownloadListener().onDownloadStart("https://www.portal.example/Documentos/Descargar.aspx?id=3",
                "Mozilla/5.0", "attachment; filename=\"Nomina_2026.pdf\"", "application/pdf", 1234);
    }

    @Test
    public void downloadGoesToDownloadManagerWithCookies() {
        // Without this grant the listener asks for permission instead, as the last test shows.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The cookie stored for the page's host must reappear as a Cookie header on the
        // DownloadManager request.
        CookieManager.getInstance().setCookie("https://www.portal.example", "ASP.NET_SessionId=abc123");
        startDownload();

        assertEquals(1, shadowOf(downloads()).getRequestCount());
        DownloadManager.Request request = shadowOf(downloads()).getRequest(0);
        assertTrue(shadowOf(request).getRequestHeaders().contains(new Pair<String, String>("Cookie", "ASP.NET_SessionId=abc123")));
        // Saved under the public Downloads directory, with the name taken from the content
        // disposition.
        assertTrue(shadowOf(request).getDestination().getPath().endsWith(Environment.DIRECTORY_DOWNLOADS + "/Nomina_2026.pdf"));
        assertEquals("Descargando archivo", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void downloadWithoutPermissionRequestsIt() {
        startDownload();

        // Nothing is queued while the permission is missing; the app asks for it under request
        // code 1 and explains why in a toast.
        assertEquals(0, shadowOf(downloads()).getRequestCount());
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        assertEquals(1, asked.requestCode);
        assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, asked.requestedPermissions);
        assertEquals("Tienes que dar permisos de escritura a la app para poder descargar el fichero", ShadowToast.getTextOfLatestToast());
    }
}
