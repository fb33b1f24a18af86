package a.b.c.a;

import android.app.Activity;
import android.support.v4.app.ActivityCompat;

/**
 * Stand-in for the support library's permission request under the obfuscated name the app calls;
 * it hands on to the real ActivityCompat.
 */
public class b_2 {

    public static void a(Activity activity, String[] permissions, int requestCode) {
        ActivityCompat.requestPermissions(activity, permissions, requestCode);
    }
}
