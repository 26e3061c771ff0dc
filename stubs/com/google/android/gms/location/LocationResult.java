package com.google.android.gms.location;

import android.location.Location;

import java.util.List;

/** Stand-in for Play services' LocationResult: field b holds the fixes. */
public final class LocationResult {
    public final List<Location> b;

    public LocationResult(List<Location> locations) {
        this.b = locations;
    }
}
