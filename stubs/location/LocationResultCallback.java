package location;

import com.google.android.gms.location.LocationResult;

/** Stand-in for Play services' LocationCallback (renamed by the app's build). */
public abstract class LocationResultCallback {
    public abstract void onLocationResult(LocationResult result);
}
