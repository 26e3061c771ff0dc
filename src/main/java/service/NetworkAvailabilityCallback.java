/*
 * Reacts to a network becoming available by scheduling upload work on the background service.
 */
package service;

import android.net.ConnectivityManager;
import android.net.Network;

import com.ixtetor.app.BackgroundLocationService;

import tasks.ServiceUploadRunnable;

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
        // The task is posted rather than run, so it executes on the service's handler instead of
        // inside the connectivity callback.
        backgroundLocationService.handler.post(new ServiceUploadRunnable(5, backgroundLocationService));
    }
}
