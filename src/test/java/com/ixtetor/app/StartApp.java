/*
 * Runs the app once under Robolectric: it opens MainActivity, signs in against a local
 * UploadServer, grants permissions, goes online and starts the location service. It then feeds in
 * two GPS fixes as one batch, lets the main looper and the upload executor finish, prints the
 * foreground notice and what the server received, and shuts everything down.
 */
package com.ixtetor.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import server.UploadServer;

/** Starts the app in its host, Robolectric, doing the host's part: mvn -q test -Dtest=StartApp ... */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Robolectric.buildActivity(MainActivity.class).setup();
        // The server accepts only this token, so it must match the token stored below.
        UploadServer server = new UploadServer("demo-token");
        // What the app's Flutter side stores after sign-in.
        app.getSharedPreferences("ixtetor_background", 0).edit().putString("token", "demo-token").putString("upload_url", server.url()).apply();
        shadowOf(app).grantPermissions("android.permission.ACCESS_FINE_LOCATION", "android.permission.POST_NOTIFICATIONS");
        ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
        NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), capabilities);

        ServiceController<BackgroundLocationService> controller = Robolectric.buildService(BackgroundLocationService.class,
                new Intent("com.ixtetor.app.START_BACKGROUND_LOCATION")).create().startCommand(0, 1);
        LocationManager locationManager = app.getSystemService(LocationManager.class);
        // Two fixes a minute apart, delivered as one batch as the fused provider batches them.
        Location[] fixes = new Location[2];
        // Wall-clock times are one minute apart, ending now, and the elapsed-realtime stamps of 0
        // and 60 s match that gap.
        for (int i = 0; i < 2; i++) {
            fixes[i] = new Location(LocationManager.GPS_PROVIDER);
            fixes[i].setLatitude(52.52 + i * 0.001);
            fixes[i].setLongitude(13.405);
            fixes[i].setAccuracy(8);
            fixes[i].setSpeed(1.5f);
            fixes[i].setTime(System.currentTimeMillis() - (1 - i) * 60000L);
            fixes[i].setElapsedRealtimeNanos(i * 60_000_000_000L);
        }
        // Passing both locations in one call delivers them together as one batch.
        shadowOf(locationManager).simulateLocation(LocationManager.GPS_PROVIDER, fixes);
        shadowOf(Looper.getMainLooper()).idle();
        // Idle, wait for the upload by running an empty task on the same executor, then idle again
        // so the upload's result is handled on the main thread.
        controller.get().executor.submit(() -> { }).get();
        shadowOf(Looper.getMainLooper()).idle();
        // 4201 is the foreground notice, whose title and text show the service's state.
        Notification notification = shadowOf(app.getSystemService(NotificationManager.class)).getNotification(4201);
        System.out.println("Notification: " + notification.extras.getCharSequence(Notification.EXTRA_TITLE) + " / "
                + notification.extras.getCharSequence(Notification.EXTRA_TEXT));
        System.out.println("Server received " + server.fixes.size() + " fixes:");
        server.fixes.forEach(System.out::println);
        controller.destroy();
        server.stop();
    }
}
