/*
 * Runs a foreground service that collects location fixes, queues them as JSON in preferences and
 * hands batches to a single background thread for upload. onStartCommand starts foreground status
 * first, then keeps running only if sharing is enabled, a token is stored and location permission
 * is granted; it then registers a network callback, schedules a tick on the main-thread handler
 * and tries an immediate upload. Each fix goes through onLocationFix, which decides whether the
 * device is moving and re-requests updates with a new interval when that changes. Battery level
 * sets a persisted low-power flag that lengthens intervals and changes the notification text. The
 * uploading flag, retryDelayMs and the persisted next_attempt_at time decide when tryUpload may
 * send.
 */
package com.ixtetor.app;

import util.AppUtils;

import storage.PreferenceStore;

import location.FusedLocationClient;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApi;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationRequest;

import kotlin.jvm.internal.Intrinsics;

import tasks.ServiceTickRunnable;

import service.LocationUpdateCallback;

import service.NetworkAvailabilityCallback;

import service.DispatchTask;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import androidx.core.app.NotificationCompat;

import androidx.core.app.ServiceCompat;

public final class BackgroundLocationService extends Service {
    public static final String ACTION_START = "com.ixtetor.app.START_BACKGROUND_LOCATION";
    private static final String ACTION_STOP = "com.ixtetor.app.STOP_BACKGROUND_LOCATION";
    private static final int NOTIFICATION_ID = 4201;
    public static final int ATTENTION_ID = 4202;
    public static final String CHANNEL_ID = "ixtetor_background_location";
    public static final int STATE_IDLE;

    static {
        STATE_IDLE = 0;
    }

    /**
     * Ticks run on the main looper, the same looper location updates are delivered on.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * One thread, so uploads run one at a time off the main thread; onDestroy shuts it down and
     * tryUpload then returns early.
     */
    public final ExecutorService executor = Executors.newSingleThreadExecutor();

    public PreferenceStore prefs;
    public FusedLocationProviderClient fused;
    public NetworkAvailabilityCallback networkCallback;
    public final LocationUpdateCallback locationCallback = new LocationUpdateCallback(this);

    /**
     * Posted on the handler with a delay of getUpdateInterval; onStartCommand removes it before
     * reposting so only one copy is pending.
     */
    public final ServiceTickRunnable pollRunnable = new ServiceTickRunnable(1, this);

    public Location lastLocation;
    /**
     * Starts at creation time, so the first fixes count as moving for 180 s even when the device
     * is still.
     */
    public long lastMovementTime = System.currentTimeMillis();
    public boolean isMoving = true;
    /**
     * Set by tryUpload just before a batch goes to the executor; while true, further tryUpload
     * calls return at once.
     */
    public boolean uploading;
    /**
     * Zero means no backoff yet; scheduleRetry starts it at 60 s and doubles it.
     */
    public long retryDelayMs;

    @Override
    public final void onCreate() {
        super.onCreate();
        prefs = new PreferenceStore(this);
        fused = new FusedLocationClient(this, FusedLocationClient.API, Api.ApiOptions.NO_OPTIONS, GoogleApi.Settings.DEFAULT_SETTINGS);
        // The channel must exist before buildNotification is used for startForeground.
        AppUtils.ensureNotificationChannel(this);
    }

    @Override
    public final int onStartCommand(Intent intent, int flags, int startId) {
        // ACTION_STOP comes from the notification's "Turn off" action; clearing the persisted flag
        // keeps later starts and the boot receiver from resuming. Returning 2 (START_NOT_STICKY)
        // keeps the system from restarting the service.
        if (Intrinsics.areEqual(intent != null ? intent.getAction() : null, ACTION_STOP)) {
            prefs.setEnabled(false);
            stopForeground(1);
            stopSelf();
            AppUtils.postAttentionNotification(this, "Turned off. Your location is sent only while Roamly is open.", true);
            return 2;
        }
        int sdkInt = Build.VERSION.SDK_INT;
        // 8 is the location foreground service type, which only exists from API 29.
        int foregroundType = sdkInt >= 29 ? 8 : 0;
        // Foreground status is taken before any of the checks below, so the service meets the
        // foreground deadline even when it stops right after.
        try {
            Notification notification = buildNotification();
            ServiceCompat.startForeground(this, NOTIFICATION_ID, notification, foregroundType);
        } catch (Exception e) {
            // Without foreground status the service must not track; it stops instead.
            stopSelf();
            return 2;
        }
        // An explicit start enables sharing only when a token exists; without one the checks below
        // stop the service.
        if (Intrinsics.areEqual(intent != null ? intent.getAction() : null, ACTION_START)) {
            if (prefs.preferences.getString("token", null) != null) {
                prefs.setEnabled(true);
            }
        }
        // Any other start, such as a sticky restart with a null intent, resumes only if sharing
        // was already enabled.
        if (!prefs.preferences.getBoolean("enabled", false)) {
            stopForeground(1);
            stopSelf();
            return 2;
        }
        if (prefs.preferences.getString("token", null) == null) {
            stopForeground(1);
            stopSelf();
            return 2;
        }

        if (!hasLocationPermission()) {
            // Clearing the flag keeps restarts from looping while permission is missing.
            prefs.setEnabled(false);
            stopForeground(1);
            stopSelf();
            AppUtils.postAttentionNotification(this, "Location permission was removed. Open Roamly to turn it back on.", false);
            return 2;
        }

        // Tracking is resuming, so an earlier attention notification no longer applies.
        getSystemService(NotificationManager.class).cancel(ATTENTION_ID);
        // Forced, so it always writes low_power, requests location updates and reposts the
        // notification; this is where updates begin.
        updateLowPowerMode(true);

        // Registered once per service instance; repeated start commands reuse it.
        if (networkCallback == null) {
            NetworkAvailabilityCallback callback = new NetworkAvailabilityCallback(this);
            getSystemService(ConnectivityManager.class).registerDefaultNetworkCallback(callback);
            networkCallback = callback;
        }
        handler.removeCallbacks(pollRunnable);
        handler.postDelayed(pollRunnable, getUpdateInterval());
        tryUpload(true);
        // 1 is START_STICKY, so the system may restart the service with a null intent.
        return 1;
    }

    @Override
    public final IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public final void onDestroy() {
        // Teardown order: stop ticks, location updates and the network callback, then the
        // executor, which makes tryUpload a no-op.
        handler.removeCallbacks(pollRunnable);
        fused.removeLocationUpdates(locationCallback);
        NetworkAvailabilityCallback callback = networkCallback;
        if (callback != null) {
            getSystemService(ConnectivityManager.class).unregisterNetworkCallback(callback);
        }
        networkCallback = null;
        executor.shutdown();
        super.onDestroy();
    }

    public final void requestLocationUpdates() {
        LocationUpdateCallback callback = locationCallback;
        if (!hasLocationPermission()) {
            return;
        }

        // Low power wins over movement: 300 s in low power, else 120 s when still and 30 s when
        // moving.
        long interval = 30000L;
        if (prefs.isLowPower()) {
            interval = 300000L;
        } else if (!isMoving) {
            interval = 120000L;
        }

        // 100 (high accuracy) only when moving and not in low power; every other case uses 102
        // (balanced power).
        int priority = isMoving ? prefs.isLowPower() ? 102 : 100 : 102;

        LocationRequest.Builder request = new LocationRequest.Builder(priority, interval);
        // Example when moving: interval 30000 gives a fastest rate of 15000 ms and lets fixes be
        // batched up to 60000 ms.
        request.setMinUpdateIntervalMillis(interval / 2);
        // Minimum distance is 100 m in low power, 20 m when moving and 30 m when still.
        request.setMinUpdateDistanceMeters(prefs.isLowPower() ? 100.0f : isMoving ? 20.0f : 30.0f);
        long maxUpdateDelay = interval * 2;
        request.setMaxUpdateDelayMillis(maxUpdateDelay);
        LocationRequest locRequest = request.build();

        try {
            // Removing first leaves the callback registered with only the new request.
            fused.removeLocationUpdates(callback);
            fused.requestLocationUpdates(locRequest, callback, Looper.getMainLooper());
        } catch (SecurityException e) {
            stopForeground(1);
            stopSelf();
        }
    }

    /**
     * Filters a fix, updates the moving state and appends one JSON entry to the persisted queue.
     */
    public static final void onLocationFix(BackgroundLocationService service, Location location) {
        try {
            // A fix worse than 200 m is dropped if a fix was stored within the update interval
            // (600 s, or 1200 s in low power); otherwise it is kept so the position still updates.
            if (location.hasAccuracy() && location.getAccuracy() > 200.0f) {
                long now = System.currentTimeMillis();
                if (now - service.prefs.preferences.getLong("last_fix_at", 0) < service.getUpdateInterval()) {
                    return;
                }
            }

            long now2 = System.currentTimeMillis();
            Location lastLoc = service.lastLocation;

            boolean moving = false;
            // Moving means speed above 0.9 m/s (about 3.2 km/h) or more than 30 m from the
            // previous fix.
            if (location.hasSpeed() && location.getSpeed() > 0.9f) {
                moving = true;
            } else if (lastLoc != null && lastLoc.distanceTo(location) > 30.0f) {
                moving = true;
            }

            if (moving) {
                service.lastMovementTime = now2;
            }

            // Keeps the state moving for 180 s after the last detected movement: movement at t
            // still counts at t+120 s but not at t+200 s.
            if (moving || now2 - service.lastMovementTime < 180000) {
                moving = true;
            }

            // Updates are re-requested only on a change, so the interval switches once per
            // transition.
            if (moving != service.isMoving) {
                service.isMoving = moving;
                service.requestLocationUpdates();
            }
            service.lastLocation = location;

            JSONObject json = new JSONObject().put("lat", location.getLatitude()).put("lng", location.getLongitude());

            long j = location.getTime();
            // UTC ISO-8601 with milliseconds, taken from the fix time rather than the current
            // clock.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
            sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
            String formattedTime = sdf.format(new Date(j));
            formattedTime.getClass();
            json.put("recorded_at", formattedTime);

            if (location.hasAccuracy()) {
                json.put("accuracy_m", (double) location.getAccuracy());
            }
            if (location.hasSpeed()) {
                // m/s to km/h: 10 m/s becomes 36.
                json.put("speed_kmh", (double) location.getSpeed() * 3.6);
            }
            Number batteryPct = service.getBatteryPercent();
            if (batteryPct != null) {
                json.put("battery_pct", batteryPct.intValue());
            }

            PreferenceStore store = service.prefs;
            // Read, append and write of the queue happen under the store's monitor, so code
            // locking the same store cannot interleave and lose entries.
            synchronized (store) {
                JSONArray queue = store.readQueue();
                queue.put(json);
                // Keeps the newest 1000 entries: at length 1001, indices 1 to 1000 are copied and
                // the oldest is dropped.
                if (queue.length() > 1000) {
                    JSONArray trimmedQueue = new JSONArray();
                    for (int i = queue.length() - 1000; i < queue.length(); i++) {
                        trimmedQueue.put(queue.get(i));
                    }
                    queue = trimmedQueue;
                }
                store.preferences.edit().putString("queue", queue.toString()).apply();
            }
            long fixTime = System.currentTimeMillis();
            // Feeds the low-accuracy filter at the top of this method.
            service.prefs.preferences.edit().putLong("last_fix_at", fixTime).apply();
        } catch (JSONException e) {
            throw sneakyThrow(e);
        }
    }

    /**
     * Skipped while a batch is in flight, once the service is destroyed, while a retry is pending
     * (unless forced), or when the queue is empty. It sends at most the 200 oldest entries per
     * call.
     */
    public final void tryUpload(boolean force) {
        if (uploading || executor.isShutdown()) {
            return;
        }
        long now = System.currentTimeMillis();
        if (!force && now < prefs.preferences.getLong("next_attempt_at", 0)) {
            return;
        }

        JSONArray queue = prefs.readQueue();
        if (queue.length() == 0) {
            return;
        }

        ConnectivityManager connMgr = getSystemService(ConnectivityManager.class);
        NetworkCapabilities caps = connMgr.getNetworkCapabilities(connMgr.getActiveNetwork());
        // 12 is the internet capability; no active network or no internet starts the backoff.
        if ((caps == null ? true : !caps.hasCapability(12))) {
            scheduleRetry("No network");
            return;
        }

        // A missing token or URL returns without scheduling a retry.
        String token = prefs.preferences.getString("token", null);
        if (token == null) {
            return;
        }

        String baseUrl = prefs.preferences.getString("upload_url", null);
        if (baseUrl == null) {
            return;
        }

        final JSONArray batch = new JSONArray();
        try {
            // Takes up to 200 entries from the head without changing the stored queue.
            for (int i = 0; i < Math.min(queue.length(), 200); i++) {
                batch.put(queue.get(i));
            }
        } catch (JSONException e) {
            throw sneakyThrow(e);
        }

        // Set before execute so ticks or network callbacks cannot start a second batch.
        uploading = true;

        DispatchTask task = new DispatchTask(baseUrl, token, this, batch, 0);
        executor.execute(task);
    }

    public final void scheduleRetry(String errorMsg) {
        // Backoff runs 60 s, 120 s, 240 s, 480 s, then stays at the 900 s cap.
        retryDelayMs = retryDelayMs == 0 ? 60000L : Math.min(retryDelayMs * 2, 900000L);
        long nextAttempt = System.currentTimeMillis() + retryDelayMs;
        // Persisted so tryUpload skips unforced attempts until this time.
        prefs.preferences.edit().putLong("next_attempt_at", nextAttempt).apply();
        prefs.setLastError(errorMsg);
    }

    public final long getUpdateInterval() {
        // Used as the tick delay and as the window of the low-accuracy filter.
        return prefs.isLowPower() ? 1200000L : 600000L;
    }

    public final void updateLowPowerMode(boolean force) {
        boolean lowPower = false;
        Integer pct = getBatteryPercent();
        if (pct != null && pct < 20) {
            // A null receiver returns the last sticky battery broadcast without registering
            // anything.
            Intent status = registerReceiver(null, new IntentFilter("android.intent.action.BATTERY_CHANGED"));
            // A plugged value of 0 means on battery; charging below 20% does not count as low
            // power.
            if (status != null && status.getIntExtra("plugged", 0) != 0) {
                lowPower = false;
            } else {
                lowPower = true;
            }
        }

        // Only a change, or a forced call, rewrites the flag and redoes updates and the
        // notification.
        if (force || lowPower != prefs.isLowPower()) {
            prefs.preferences.edit().putBoolean("low_power", lowPower).apply();
            requestLocationUpdates();
            postNotification(buildNotification());
        }
    }

    public final Notification buildNotification() {
        Intent openIntent = new Intent(this, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent openPending = PendingIntent.getActivity(this, 0, openIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);

        Intent stopIntent = new Intent(this, BackgroundLocationService.class).setAction(ACTION_STOP);
        // Request codes 0 and 1 keep the open and stop pending intents distinct.
        PendingIntent stopPending = PendingIntent.getService(this, 1, stopIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);

        String text = prefs.isLowPower() ? "Battery saver: updates every few minutes" : "Your friends can see where you are";
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, CHANNEL_ID);
        builder.setSmallIcon(android.R.drawable.ic_menu_mylocation);
        builder.setContentTitle("Roamly is sharing your location");
        builder.setContentText(text);
        builder.setOngoing(true);
        builder.setOnlyAlertOnce(true);
        builder.setPriority(NotificationCompat.PRIORITY_LOW);
        builder.setContentIntent(openPending);
        builder.addAction(0, "Turn off", stopPending);

        Notification notification = builder.build();
        notification.getClass();
        return notification;
    }

    public final void postNotification(Notification notification) {
        // From API 33, updates are skipped without the notification permission.
        if (Build.VERSION.SDK_INT >= 33 && AppUtils.checkPermission(this, "android.permission.POST_NOTIFICATIONS") != 0) {
            return;
        }
        getSystemService(NotificationManager.class).notify(NOTIFICATION_ID, notification);
    }

    public final Integer getBatteryPercent() {
        Intent batteryIntent = registerReceiver(null, new IntentFilter("android.intent.action.BATTERY_CHANGED"));
        if (batteryIntent == null) {
            return null;
        }
        int level = batteryIntent.getIntExtra("level", -1);
        int scale = batteryIntent.getIntExtra("scale", -1);
        if (level < 0) {
            return null;
        }
        if (!(scale > 0)) {
            return null;
        }
        // Integer percent, truncated: level 45 of scale 50 gives 90.
        return (level * 100) / scale;
    }

    public final boolean hasLocationPermission() {
        // Either fine or coarse location is enough to keep tracking.
        return AppUtils.checkPermission(this, "android.permission.ACCESS_FINE_LOCATION") == 0 || AppUtils.checkPermission(this, "android.permission.ACCESS_COARSE_LOCATION") == 0;
    }

    // Rethrows a checked exception without wrapping or declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
