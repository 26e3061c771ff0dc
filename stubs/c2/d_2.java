package c2;

import com.google.android.gms.location.LocationRequest;

/** Stand-in for Play services' LocationRequest builder (renamed by the app's build). */
public final class d_2 {
    private final long interval;
    private final int priority;
    private long minUpdateInterval;
    private float minDistance;
    /** Maximum update delay in ms. */
    public long d;

    public d_2(long interval, int priority) {
        this.interval = interval;
        this.priority = priority;
        this.minUpdateInterval = interval;
    }

    public d_2 e(long minUpdateInterval) {
        this.minUpdateInterval = minUpdateInterval;
        return this;
    }

    public d_2 d(float minDistance) {
        this.minDistance = minDistance;
        return this;
    }

    public LocationRequest a() {
        return new LocationRequest(interval, priority, minUpdateInterval, minDistance, d);
    }
}
