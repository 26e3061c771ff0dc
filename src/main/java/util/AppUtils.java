/*
 * Helpers around the location service's notices and start-up: a permission check for this process,
 * its notification channel, the tap-to-open attention notice and the foreground start. From
 * Android 8 on, notices posted under BackgroundLocationService.CHANNEL_ID show only once that
 * channel exists.
 */
package util;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Process;

import com.ixtetor.app.BackgroundLocationService;
import com.ixtetor.app.MainActivity;

public final class AppUtils {
    /** 0 when the permission is granted, as Android answers. */
    public static int checkPermission(Context context, String permission) {
        return context.checkPermission(permission, Process.myPid(), Process.myUid());
    }

    public static void ensureNotificationChannel(Context context) {
        NotificationManager manager = context.getSystemService(NotificationManager.class);
        // Creating a channel whose id already exists doesn't add a second one, so this can run on
        // every start.
        manager.createNotificationChannel(new NotificationChannel(BackgroundLocationService.CHANNEL_ID, "Location sharing", NotificationManager.IMPORTANCE_LOW));
    }

    /**
     * Posts the notice that asks the user to open the app. silent is true where the user turned
     * sharing off himself, so the notice doesn't alert.
     */
    public static void postAttentionNotification(Context context, String text, boolean silent) {
        // From Android 13 on, posting needs the runtime notification permission; without it the
        // notice is skipped without error.
        if (Build.VERSION.SDK_INT >= 33 && checkPermission(context, "android.permission.POST_NOTIFICATIONS") != 0) {
            return;
        }
        // Android 12 and later require a mutability flag on every PendingIntent.
        PendingIntent open = PendingIntent.getActivity(context, 2, new Intent(context, MainActivity.class), PendingIntent.FLAG_IMMUTABLE);
        Notification.Builder builder = new Notification.Builder(context, BackgroundLocationService.CHANNEL_ID)
                .setSmallIcon(android.R.drawable.ic_dialog_alert).setContentText(text).setContentIntent(open).setAutoCancel(true);
        if (silent) {
            // In a group that alerts only through its summary, this notice itself doesn't sound or
            // vibrate.
            builder.setGroup("silent").setGroupAlertBehavior(Notification.GROUP_ALERT_SUMMARY);
        }
        // A fixed id means a new attention notice replaces the previous one instead of adding
        // another.
        context.getSystemService(NotificationManager.class).notify(BackgroundLocationService.ATTENTION_ID, builder.build());
    }

    public static void startBackgroundLocationService(Context context) {
        Intent intent = new Intent(context, BackgroundLocationService.class).setAction(BackgroundLocationService.ACTION_START);
        // A service started this way must call startForeground soon, or Android stops it with an
        // error.
        context.startForegroundService(intent);
    }
}
