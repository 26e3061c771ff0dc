/*
 * Checks that a boot broadcast restarts the location service only when sharing is enabled, a token
 * is stored and background location is granted. Every test starts with all three set by the
 * @Before method; the second test takes them away one at a time and expects no service to start.
 */
package com.ixtetor.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BootReceiverTest {
    Application app = RuntimeEnvironment.getApplication();
    SharedPreferences prefs = app.getSharedPreferences("ixtetor_background", 0);

    @Before
    public void sharing() {
        prefs.edit().putBoolean("enabled", true).putString("token", "token-1").apply();
        shadowOf(app).grantPermissions("android.permission.ACCESS_BACKGROUND_LOCATION");
    }

    Intent boot() {
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // Idling the main looper lets the broadcast reach its receiver; the next started service
        // is null when nothing started.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(app).getNextStartedService();
    }

    @Test
    public void bootRestartsSharing() {
        Intent started = boot();
        // The restart must target the service class with the same START action the app uses.
        assertEquals(BackgroundLocationService.class.getName(), started.getComponent().getClassName());
        assertEquals("com.ixtetor.app.START_BACKGROUND_LOCATION", started.getAction());
    }

    @Test
    public void bootStartsNothingWithoutEnabledTokenOrBackgroundPermission() {
        // Each boot takes the next started service off the record, so a start from one check can't
        // leak into the next.
        prefs.edit().putBoolean("enabled", false).apply();
        assertNull(boot());
        prefs.edit().putBoolean("enabled", true).remove("token").apply();
        assertNull(boot());
        prefs.edit().putString("token", "token-1").apply();
        shadowOf(app).denyPermissions("android.permission.ACCESS_BACKGROUND_LOCATION");
        assertNull(boot());
    }
}
