package p;

import android.app.PendingIntent;

/** Stand-in for AndroidX's NotificationCompat.Action (renamed by the app's build). */
public final class a_2 {
    public final int icon;
    public final CharSequence title;
    public final PendingIntent intent;

    public a_2(int icon, CharSequence title, PendingIntent intent) {
        this.icon = icon;
        this.title = title;
        this.intent = intent;
    }
}
