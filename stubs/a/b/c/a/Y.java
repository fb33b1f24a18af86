package a.b.c.a;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;

/**
 * Stand-in for the support library's notification builder under the obfuscated name the app
 * calls; it hands on to the real NotificationCompat.Builder.
 */
public class Y {

    public static class c {

        private final NotificationCompat.Builder builder;

        public c(Context context) {
            this.builder = new NotificationCompat.Builder(context);
        }

        /** The small icon. */
        public c c(int icon) {
            builder.setSmallIcon(icon);
            return this;
        }

        /** The large icon. */
        public c a(Bitmap icon) {
            builder.setLargeIcon(icon);
            return this;
        }

        /** The title. */
        public c c(CharSequence title) {
            builder.setContentTitle(title);
            return this;
        }

        /** The text. */
        public c b(CharSequence text) {
            builder.setContentText(text);
            return this;
        }

        public c a(boolean autoCancel) {
            builder.setAutoCancel(autoCancel);
            return this;
        }

        /** The sound. */
        public c a(Uri sound) {
            builder.setSound(sound);
            return this;
        }

        /** The content intent. */
        public c a(PendingIntent intent) {
            builder.setContentIntent(intent);
            return this;
        }

        public Notification a() {
            return builder.build();
        }
    }
}
