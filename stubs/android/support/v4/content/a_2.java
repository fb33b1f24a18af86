package android.support.v4.content;

import android.content.Context;

/**
 * Stand-in for the support library's permission check under the obfuscated name the app calls;
 * it hands on to the real ContextCompat.
 */
public class a_2 {

    public static int a(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission);
    }
}
