package service;

import android.net.ConnectivityManager;
import android.net.Network;

import androidx.lifecycle.x_2;

import com.ixtetor.app.BackgroundLocationService;

/**
 * Posts a task to the service's handler whenever a network becomes available.
 */
public final class NetworkAvailabilityCallback extends ConnectivityManager.NetworkCallback {
  public final BackgroundLocationService service;

  public NetworkAvailabilityCallback(BackgroundLocationService backgroundLocationService) {
        super();
        this.service = backgroundLocationService;
  }

  @Override
  public final void onAvailable(Network network) {
        BackgroundLocationService backgroundLocationService = this.service;
        // The work is posted rather than done here, so it runs on the service's handler instead of
        // the connectivity callback's thread.
        backgroundLocationService.handler.post(new x_2(5, backgroundLocationService));
    }
}
