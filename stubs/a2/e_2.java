package a2;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import location.LocationResultCallback;

/**
 * Stand-in for Play services' fused location client (renamed by the app's build): hands on to
 * android.location.LocationManager's GPS provider.
 */
public final class e_2 {
    public static final Object i = new Object();

    private final LocationManager manager;
    private final Map<LocationResultCallback, LocationListener> listeners = new HashMap<>();

    public e_2(Context context, Object api, Object options, Object settings) {
        manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    /** Latest known location, or null. */
    public Location c() {
        return manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
    }

    /** Removes the updates requested for the callback. */
    public void d(LocationResultCallback callback) {
        LocationListener listener = listeners.remove(callback);
        if (listener != null) {
            manager.removeUpdates(listener);
        }
    }

    /** Requests updates at the request's interval and minimum distance, delivered on the looper. */
    public void e(LocationRequest request, LocationResultCallback callback, Looper looper) {
        LocationListener listener = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                onLocationChanged(Collections.singletonList(location));
            }

            /** A batch reaches the callback as one result. */
            @Override
            public void onLocationChanged(List<Location> locations) {
                callback.onLocationResult(new LocationResult(locations));
            }
        };
        manager.requestLocationUpdates(LocationManager.GPS_PROVIDER, request.interval, request.minDistance, listener, looper);
        listeners.put(callback, listener);
    }
}
