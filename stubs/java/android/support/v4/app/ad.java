// Stand-in for the support library's shrunk NotificationCompat: ad.d hands on to NotificationCompat.Builder.
package android.support.v4.app;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.net.Uri;

public final class ad {
    /** Notification builder; setters return this. */
    public static final class d {
        private final NotificationCompat.Builder b;

        public d(Context context) {
            b = new NotificationCompat.Builder(context);
        }

        /** Content intent. */
        public d a(PendingIntent intent) {
            b.setContentIntent(intent);
            return this;
        }

        /** Full-screen intent. */
        public d a(PendingIntent intent, boolean highPriority) {
            b.setFullScreenIntent(intent, highPriority);
            return this;
        }

        /** Small icon. */
        public d a(int icon) {
            b.setSmallIcon(icon);
            return this;
        }

        /** Ticker text. */
        public d d(CharSequence text) {
            b.setTicker(text);
            return this;
        }

        /** Content text. */
        public d b(CharSequence text) {
            b.setContentText(text);
            return this;
        }

        /** Content title. */
        public d a(CharSequence title) {
            b.setContentTitle(title);
            return this;
        }

        /** Sound. */
        public d a(Uri sound) {
            b.setSound(sound);
            return this;
        }

        /** Notification defaults (Notification.DEFAULT_*). */
        public d b(int defaults) {
            b.setDefaults(defaults);
            return this;
        }

        /** Auto-cancel on tap. */
        public d b(boolean autoCancel) {
            b.setAutoCancel(autoCancel);
            return this;
        }

        /** Builds the notification. */
        public Notification a() {
            return b.build();
        }
    }
}
