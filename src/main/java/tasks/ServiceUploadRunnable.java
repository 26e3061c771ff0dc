/*
 * A Runnable whose run casts its target to the service and asks it to upload.
 */
package tasks;

import com.ixtetor.app.BackgroundLocationService;

/** Kind 5: the network is back, so the service uploads at once, past any pending retry. */
public final class ServiceUploadRunnable implements Runnable {
    public final int kind;
    public final Object target;

    public ServiceUploadRunnable(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    /**
     * true is the argument the tests use to make an upload happen while a retry is still pending.
     */
    @Override
    public final void run() {
        ((BackgroundLocationService) target).tryUpload(true);
    }
}
