/*
 * Casts its target to the service on every run and drives one poll step from it; run doesn't
 * branch on the stored kind number.
 */
package tasks;

import com.ixtetor.app.BackgroundLocationService;

import service.LocationHandler;

/**
 * Kind 1 is the service's poll: re-checks low power, records the latest location, tries an upload
 * and posts itself again after the update interval.
 */
public final class ServiceTickRunnable implements Runnable {
    public final int kind;
    public final Object target;

    public ServiceTickRunnable(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void run() {
        BackgroundLocationService service = (BackgroundLocationService) target;
        service.updateLowPowerMode(false);
        // getLastLocation answers later, so LocationHandler handles the fix after this run has
        // already rescheduled itself.
        service.fused.getLastLocation().addOnSuccessListener(new LocationHandler(0, service)::invoke);
        // The interval is read afresh on each run, after the low-power re-check.
        service.handler.postDelayed(this, service.getUpdateInterval());
    }
}
