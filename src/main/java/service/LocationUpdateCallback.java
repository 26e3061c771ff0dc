/*
 * Connects location updates from the location client to the background service.
 */
package service;

import android.location.Location;

import com.ixtetor.app.BackgroundLocationService;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationResult;

import java.util.Iterator;

/**
 * Passes every location of a result to the service, then lets it try an upload.
 */
public final class LocationUpdateCallback extends LocationCallback {
  public final BackgroundLocationService service;

  public LocationUpdateCallback(BackgroundLocationService backgroundLocationService) {
        this.service = backgroundLocationService;
  }

  @Override
  public final void onLocationResult(LocationResult result) {
        // Locations are recorded in the order the result lists them.
        Iterator it = result.getLocations().iterator();
        while (it.hasNext()) {
          Location location = (Location) it.next();
          BackgroundLocationService.onLocationFix(service, location);
        }
        // One upload attempt per result rather than per location, so a result with five fixes
        // leads to a single call with false.
        service.tryUpload(false);
    }
}
