package p;

import android.app.Notification;
import android.app.Service;

/**
 * Stand-in for AndroidX's ServiceCompat (renamed by the app's build): starts the service in the
 * foreground under its notification id, 4201.
 */
public final class d_2 {
    /** API 29 and later. */
    public static void e(Service service, Notification notification, int type) {
        service.startForeground(4201, notification, type);
    }

    /** API 34 and later. */
    public static void f(Service service, Notification notification, int type) {
        e(service, notification, type);
    }
}
