/*
 * Restarts the background location service after boot or an app update, but only when the stored
 * flags show sharing enabled with a token, and on API 29 and later only with background location
 * permission.
 */
package com.ixtetor.app;

import util.AppUtils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;

import kotlin.jvm.internal.Intrinsics;

public final class BootReceiver extends BroadcastReceiver {
    @Override
    public final void onReceive(Context context, Intent intent) {
        context.getClass();
        intent.getClass();

        if (Intrinsics.areEqual(intent.getAction(), "android.intent.action.BOOT_COMPLETED") || Intrinsics.areEqual(intent.getAction(), "android.intent.action.MY_PACKAGE_REPLACED")) {
            // Reads the enabled flag and token directly from preferences.
            SharedPreferences prefs = context.getSharedPreferences("ixtetor_background", 0);
            if (prefs.getBoolean("enabled", false)) {
                if (prefs.getString("token", null) != null) {
                    if (Build.VERSION.SDK_INT >= 29) {
                        // Without background location the service would stop itself, so it is not
                        // started.
                        if (AppUtils.checkPermission(context, "android.permission.ACCESS_BACKGROUND_LOCATION") != 0) {
                            return;
                        }
                    }
                    // Start failures are swallowed so the broadcast does not crash.
                    try {
                        int state = BackgroundLocationService.STATE_IDLE;
                        AppUtils.startBackgroundLocationService(context);
                    } catch (Exception e) {
                        // The system may refuse to start the service; nothing to do then.
                    }
                }
            }
        }
    }
}
