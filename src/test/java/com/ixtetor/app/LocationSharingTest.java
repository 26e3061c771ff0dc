/*
 * Drives the background location service under Robolectric against a local UploadServer, then
 * checks the preferences file, the notifications and the system services. Each test starts signed
 * in, with a token, an upload URL pointing at the server and the fine-location and notification
 * permissions, but no enabled flag. Helpers fill the queue with numbered entries, set network and
 * battery state and run the main looper and the upload executor until uploads stop.
 */
package com.ixtetor.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Looper;

import java.time.Duration;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import server.UploadServer;
import service.UploadResponseHandler;

@RunWith(RobolectricTestRunner.class)
public class LocationSharingTest {
    /**
     * These action strings must match the ones the service checks on its start intents;
     * BootReceiverTest expects the same START string.
     */
    static final String START = "com.ixtetor.app.START_BACKGROUND_LOCATION";
    static final String STOP = "com.ixtetor.app.STOP_BACKGROUND_LOCATION";

    Application app = RuntimeEnvironment.getApplication();
    SharedPreferences prefs = app.getSharedPreferences("ixtetor_background", 0);
    LocationManager locationManager = app.getSystemService(LocationManager.class);
    ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
    /**
     * Created anew for each test and accepting only the token it is given; fixes collects what the
     * service uploaded.
     */
    UploadServer server;

    @Before
    public void signIn() throws Exception {
        server = new UploadServer("token-1");
        prefs.edit().putString("token", "token-1").putString("upload_url", server.url()).apply();
        // The enabled flag stays unset, so only an explicit START can turn sharing on.
        shadowOf(app).grantPermissions("android.permission.ACCESS_FINE_LOCATION", "android.permission.POST_NOTIFICATIONS");
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Without an active network that has the internet capability, the service records "No network"
     * instead of uploading.
     */
    void online() {
        NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), capabilities);
    }

    /**
     * Writes count entries shaped {"i": n} straight into the stored queue, so tests can tell by i
     * which entries were kept or sent.
     */
    void queue(int count) throws Exception {
        JSONArray queue = new JSONArray();
        for (int i = 0; i < count; i++) {
            queue.put(new JSONObject().put("i", i));
        }
        prefs.edit().putString("queue", queue.toString()).apply();
    }

    BackgroundLocationService start(String action) {
        // create and then startCommand, with flags 0 and start id 1, run onCreate and
        // onStartCommand with the given intent on the test thread.
        return Robolectric.buildService(BackgroundLocationService.class, new Intent(action)).create().startCommand(0, 1).get();
    }

    /** Runs the main looper and the upload thread until no upload is in flight. */
    void settle(BackgroundLocationService service) throws Exception {
        // Each pass runs queued main-thread work, waits on an empty task in the service's
        // executor, then runs what the upload posted back; it repeats while uploading is set,
        // because one finished batch can start the next.
        do {
            shadowOf(Looper.getMainLooper()).idle();
            service.executor.submit(() -> { }).get();
            shadowOf(Looper.getMainLooper()).idle();
        } while (service.uploading);
    }

    static Location fix(double lat, float accuracy, float speed) {
        // Only latitude, accuracy and speed vary; speed is in metres per second, and the fixed
        // time keeps the queued recorded_at predictable.
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(13.4);
        location.setAccuracy(accuracy);
        location.setSpeed(speed);
        location.setTime(1765800000000L);
        return location;
    }

    void battery(int level, int plugged) {
        // Sticky, so the service can read it at any time; scale 100 makes level a percentage, and
        // plugged 0 means running on battery.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", level).putExtra("scale", 100).putExtra("plugged", plugged));
    }

    Notification notification(int id) {
        return shadowOf(app.getSystemService(NotificationManager.class)).getNotification(id);
    }

    @Test
    public void startSharesAndUploadsQueuedFixes() throws Exception {
        online();
        queue(3);
        BackgroundLocationService service = start(START);
        settle(service);
        assertTrue(prefs.getBoolean("enabled", false));
        assertEquals(4201, shadowOf(service).getLastForegroundNotificationId());
        assertEquals(1, shadowOf(locationManager).getLocationRequests(LocationManager.GPS_PROVIDER).size());
        assertEquals(1, shadowOf(connectivity).getNetworkCallbacks().size());
        assertTrue(service.handler.hasCallbacks(service.pollRunnable));
        assertEquals(3, server.fixes.size());
        assertEquals(0, service.prefs.readQueue().length());
        assertTrue(prefs.getLong("last_sent_at", 0) > 0);
        assertTrue(prefs.getLong("next_attempt_at", 0) > System.currentTimeMillis());
    }

    @Test
    public void startStopsWithoutEnabledTokenPermissionOrForeground() {
        BackgroundLocationService notEnabled = start(null);
        assertTrue(shadowOf(notEnabled).isStoppedBySelf());
        prefs.edit().putBoolean("enabled", true).remove("token").apply();
        assertTrue(shadowOf(start(null)).isStoppedBySelf());
        prefs.edit().putString("token", "token-1").apply();
        shadowOf(app).denyPermissions("android.permission.ACCESS_FINE_LOCATION");
        BackgroundLocationService noPermission = start(START);
        assertTrue(shadowOf(noPermission).isStoppedBySelf());
        assertFalse(prefs.getBoolean("enabled", true));
        assertNotNull(notification(4202));
        shadowOf(app).grantPermissions("android.permission.ACCESS_FINE_LOCATION");
        ServiceController<BackgroundLocationService> noForeground = Robolectric.buildService(BackgroundLocationService.class, new Intent(START)).create();
        shadowOf(noForeground.get()).setThrowInStartForeground(new IllegalStateException("not allowed"));
        assertTrue(shadowOf(noForeground.startCommand(0, 1).get()).isStoppedBySelf());
        assertTrue(shadowOf(locationManager).getLocationRequests(LocationManager.GPS_PROVIDER).isEmpty());
    }

    @Test
    public void turnOffActionStopsSharing() {
        ServiceController<BackgroundLocationService> controller = Robolectric.buildService(BackgroundLocationService.class, new Intent(START)).create().startCommand(0, 1);
        controller.withIntent(new Intent(STOP)).startCommand(0, 2);
        assertFalse(prefs.getBoolean("enabled", true));
        assertTrue(shadowOf(controller.get()).isStoppedBySelf());
        assertNotNull(notification(4202));
    }

    @Test
    public void providerFixIsQueuedAsJson() throws Exception {
        battery(45, 1);
        BackgroundLocationService service = start(START);
        shadowOf(locationManager).simulateLocation(fix(52.5, 8, 2.5f));
        shadowOf(Looper.getMainLooper()).idle();
        JSONObject queued = service.prefs.readQueue().getJSONObject(0);
        assertEquals(52.5, queued.getDouble("lat"), 0);
        assertEquals(13.4, queued.getDouble("lng"), 0);
        assertEquals("2025-12-15T12:00:00.000Z", queued.getString("recorded_at"));
        assertEquals(8, queued.getDouble("accuracy_m"), 0);
        assertEquals(9.0, queued.getDouble("speed_kmh"), 0.001);
        assertEquals(45, queued.getInt("battery_pct"));
    }

    @Test
    public void inaccurateFixInsideIntervalIsDropped() {
        BackgroundLocationService service = start(START);
        BackgroundLocationService.onLocationFix(service, fix(52.5, 250, 0));
        BackgroundLocationService.onLocationFix(service, fix(52.5, 8, 0));
        BackgroundLocationService.onLocationFix(service, fix(52.5, 250, 0));
        assertEquals(2, service.prefs.readQueue().length());
    }

    @Test
    public void queueKeepsNewestThousand() throws Exception {
        queue(1000);
        BackgroundLocationService service = start(START);
        BackgroundLocationService.onLocationFix(service, fix(52.5, 8, 0));
        JSONArray kept = service.prefs.readQueue();
        assertEquals(1000, kept.length());
        assertEquals(1, kept.getJSONObject(0).getInt("i"));
        assertEquals(52.5, kept.getJSONObject(999).getDouble("lat"), 0);
    }

    @Test
    public void stillAndMovingSwitchTheRequest() {
        BackgroundLocationService service = start(START);
        service.lastMovementTime = System.currentTimeMillis() - 200000;
        BackgroundLocationService.onLocationFix(service, fix(52.5, 8, 0));
        assertFalse(service.isMoving);
        assertEquals(120000, shadowOf(locationManager).getLocationRequests(LocationManager.GPS_PROVIDER).get(0).getIntervalMillis());
        BackgroundLocationService.onLocationFix(service, fix(52.501, 8, 0));
        assertTrue(service.isMoving);
        assertEquals(30000, shadowOf(locationManager).getLocationRequests(LocationManager.GPS_PROVIDER).get(0).getIntervalMillis());
    }

    @Test
    public void fullBatchWithMoreQueuedGoesAgainAtOnce() throws Exception {
        online();
        queue(250);
        settle(start(START));
        assertEquals(250, server.fixes.size());
        assertEquals(0, server.fixes.get(0).getInt("i"));
    }

    @Test
    public void rejectedBatchIsDropped() throws Exception {
        queue(3);
        BackgroundLocationService service = start(START);
        long retryDelay = service.retryDelayMs;
        new UploadResponseHandler(400, 0, service, new JSONArray("[{},{}]")).run();
        assertEquals(1, service.prefs.readQueue().length());
        assertEquals("Some fixes were rejected", prefs.getString("last_error", null));
        assertEquals(retryDelay, service.retryDelayMs);
    }

    @Test
    public void serverErrorAndUnreachableKeepFixesAndBackOff() throws Exception {
        online();
        queue(3);
        prefs.edit().putString("upload_url", server.url().replace("/fixes", "/missing")).apply();
        BackgroundLocationService service = start(START);
        settle(service);
        assertEquals("Server error 404", prefs.getString("last_error", null));
        assertEquals(60000, service.retryDelayMs);
        server.stop();
        prefs.edit().putString("upload_url", server.url()).apply();
        service.tryUpload(true);
        settle(service);
        assertEquals("Server not reachable", prefs.getString("last_error", null));
        assertEquals(120000, service.retryDelayMs);
        assertEquals(3, service.prefs.readQueue().length());
        assertTrue(prefs.getLong("next_attempt_at", 0) > System.currentTimeMillis() + 60000);
    }

    @Test
    public void backoffDoublesUpToFifteenMinutes() {
        BackgroundLocationService service = start(START);
        long[] expected = {60000, 120000, 240000, 480000, 900000, 900000};
        for (long delay : expected) {
            service.scheduleRetry("No network");
            assertEquals(delay, service.retryDelayMs);
        }
    }

    @Test
    public void offlineRetriesThenNetworkBackUploads() throws Exception {
        queue(2);
        BackgroundLocationService service = start(START);
        assertEquals("No network", prefs.getString("last_error", null));
        assertTrue(prefs.getLong("next_attempt_at", 0) > System.currentTimeMillis());
        online();
        shadowOf(connectivity).getNetworkCallbacks().forEach(callback -> callback.onAvailable(connectivity.getActiveNetwork()));
        settle(service);
        assertEquals(2, server.fixes.size());
        assertNull(prefs.getString("last_error", null));
    }

    @Test
    public void unauthorizedSignsOut() throws Exception {
        online();
        queue(2);
        prefs.edit().putString("token", "expired").apply();
        BackgroundLocationService service = start(START);
        settle(service);
        assertNull(prefs.getString("token", null));
        assertFalse(prefs.getBoolean("enabled", true));
        assertEquals(0, service.prefs.readQueue().length());
        assertTrue(shadowOf(service).isStoppedBySelf());
        assertNotNull(notification(4202));
        assertTrue(prefs.getString("last_error", "").startsWith("Signed out"));
    }

    @Test
    public void pollRecordsLatestLocationAndRepeats() {
        BackgroundLocationService service = start(START);
        shadowOf(locationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix(52.5, 8, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(10));
        assertEquals(1, service.prefs.readQueue().length());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(10));
        assertEquals(2, service.prefs.readQueue().length());
    }

    @Test
    public void lowBatteryOnlyUnpluggedSavesPower() {
        battery(15, 1);
        BackgroundLocationService service = start(START);
        assertFalse(prefs.getBoolean("low_power", true));
        battery(15, 0);
        service.updateLowPowerMode(false);
        assertTrue(prefs.getBoolean("low_power", false));
        assertEquals(300000, shadowOf(locationManager).getLocationRequests(LocationManager.GPS_PROVIDER).get(0).getIntervalMillis());
        assertEquals("Battery saver: updates every few minutes", notification(4201).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }

    @Test
    public void launcherOpensMainActivity() {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
        assertFalse(Robolectric.buildActivity(MainActivity.class, launch).setup().get().isFinishing());
    }
}
