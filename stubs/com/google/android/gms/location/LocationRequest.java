package com.google.android.gms.location;

/** Stand-in for Play services' LocationRequest: the values the fused client reads. */
public final class LocationRequest {
    public final long interval;
    public final int priority;
    public final long minUpdateInterval;
    public final float minDistance;
    public final long maxUpdateDelay;

    public LocationRequest(long interval, int priority, long minUpdateInterval, float minDistance, long maxUpdateDelay) {
        this.interval = interval;
        this.priority = priority;
        this.minUpdateInterval = minUpdateInterval;
        this.minDistance = minDistance;
        this.maxUpdateDelay = maxUpdateDelay;
    }
}
