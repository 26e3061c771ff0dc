/*
 * Applies the outcome of a location upload on the service's handler, or, for other kinds, passes a
 * code and payload to a dispatcher's listener. For kind 0 the status picks the path. Any 2xx
 * removes the sent batch from the stored queue, records success and schedules the next attempt.
 * 400 drops the batch and records an error, and 401 or 403 signs the user out and stops the
 * service. Any other value, including -1 from a failed connection, leaves the batch queued and
 * schedules a retry.
 */
package service;


import kotlin.jvm.internal.Intrinsics;

import com.ixtetor.app.BackgroundLocationService;

import dispatch.MessageDispatcher;

import format.TextFormat;

import listeners.MessageListener;

import util.AppUtils;

import org.json.JSONArray;

import storage.PreferenceStore;

public final class UploadResponseHandler implements Runnable {
    /**
     * 0 selects the upload-result branch; every other value forwards to a MessageDispatcher.
     */
    public final int kind;
    public final Object service;
    /**
     * For kind 0, the HTTP status, or -1 when no status was received.
     */
    public final int responseCode;
    /**
     * For kind 0, the exact JSONArray that was sent, used to count how many queued fixes to drop.
     */
    public final Object payload;

    public UploadResponseHandler(int responseCode, int kind, Object service, Object payload) {
        this.kind = kind;
        this.service = service;
        this.responseCode = responseCode;
        this.payload = payload;
    }

    @Override
    public final void run() {
        String errorMessage;
        int kind = this.kind;
        Object payload = this.payload;
        int code = this.responseCode;
        Object target = this.service;
        switch (kind) {
            case 0:
                BackgroundLocationService backgroundLocationService = (BackgroundLocationService) target;
                JSONArray fixes = (JSONArray) payload;
                // Cleared before any branch, so every outcome, success or failure, ends the
                // in-flight upload state.
                backgroundLocationService.uploading = false;
                if (200 <= code && code < 300) {
                    PreferenceStore preferenceStore = backgroundLocationService.prefs;
                    // Each read of prefs repeats this check: if the property was never
                    // initialised, the Kotlin intrinsic throws and nothing after that point runs.
                    if (preferenceStore == null) {
                        Intrinsics.throwUninitializedProperty("prefs");
                        throw null;
                    }
                    // Drops as many queued entries as were sent; for example, a 200-fix batch
                    // drops 200.
                    preferenceStore.dequeue(fixes.length());
                    PreferenceStore preferenceStore2 = backgroundLocationService.prefs;
                    if (preferenceStore2 == null) {
                        Intrinsics.throwUninitializedProperty("prefs");
                        throw null;
                    }
                    preferenceStore2.preferences.edit().putLong("last_sent_at", System.currentTimeMillis()).apply();
                    PreferenceStore preferenceStore3 = backgroundLocationService.prefs;
                    if (preferenceStore3 == null) {
                        Intrinsics.throwUninitializedProperty("prefs");
                        throw null;
                    }
                    preferenceStore3.setLastError(null);
                    // A success clears retryDelayMs to 0.
                    backgroundLocationService.retryDelayMs = 0L;
                    PreferenceStore preferenceStore4 = backgroundLocationService.prefs;
                    if (preferenceStore4 == null) {
                        Intrinsics.throwUninitializedProperty("prefs");
                        throw null;
                    }
                    // Example: with now at 1,000,000 ms, moving and not in low power gives
                    // 1,030,000, stationary gives 1,120,000, and low power gives 1,300,000 whether
                    // moving or not.
                    long now = System.currentTimeMillis();
                    PreferenceStore preferenceStore5 = backgroundLocationService.prefs;
                    if (preferenceStore5 == null) {
                        Intrinsics.throwUninitializedProperty("prefs");
                        throw null;
                    }
                    // Next upload: 5 min when idle, otherwise 30 s or 2 min
                    preferenceStore4.preferences.edit().putLong("next_attempt_at", now + (preferenceStore5.isLowPower() ? 300000L : backgroundLocationService.isMoving ? 30000L : 120000L)).apply();
                    PreferenceStore preferenceStore6 = backgroundLocationService.prefs;
                    if (preferenceStore6 == null) {
                        Intrinsics.throwUninitializedProperty("prefs");
                        throw null;
                    }
                    // A full batch was sent and more is queued: upload again right away
                    if (preferenceStore6.readQueue().length() > 0 && fixes.length() == 200) {
                        // Passes true here, unlike the false used by the location callbacks.
                        backgroundLocationService.tryUpload(true);
                    }
                    // The status notification is rebuilt only on success; the error branches do
                    // not rebuild it.
                    backgroundLocationService.postNotification(backgroundLocationService.buildNotification());
                    return;
                }
                // Checks run in this order: 2xx above, then 400 inside this block, then the other
                // failures, while 401 and 403 skip the block.
                if (code != 401 && code != 403) {
                    if (code == 400) {
                        PreferenceStore preferenceStore7 = backgroundLocationService.prefs;
                        if (preferenceStore7 == null) {
                            Intrinsics.throwUninitializedProperty("prefs");
                            throw null;
                        }
                        // The batch is dropped even though it was rejected, so it is never resent;
                        // no retry is scheduled and last_sent_at stays unchanged.
                        preferenceStore7.dequeue(fixes.length());
                        PreferenceStore preferenceStore8 = backgroundLocationService.prefs;
                        if (preferenceStore8 != null) {
                            preferenceStore8.setLastError("Some fixes were rejected");
                            return;
                        } else {
                            Intrinsics.throwUninitializedProperty("prefs");
                            throw null;
                        }
                    }
                    // -1 comes from DispatchTask when the request could not be completed.
                    if (code == -1) {
                        errorMessage = "Server not reachable";
                    } else {
                        errorMessage = TextFormat.join("Server error ", code);
                    }
                    // 3xx, other 4xx, 5xx and -1 all end here with the batch still queued, so a
                    // later attempt sends it again.
                    backgroundLocationService.scheduleRetry(errorMessage);
                    return;
                }
                // 401 or 403: the token is no longer valid, so sign out and stop tracking
                PreferenceStore preferenceStore9 = backgroundLocationService.prefs;
                if (preferenceStore9 == null) {
                    Intrinsics.throwUninitializedProperty("prefs");
                    throw null;
                }
                preferenceStore9.setLastError("Signed out \u2014 open Routely to turn it back on");
                PreferenceStore preferenceStore10 = backgroundLocationService.prefs;
                if (preferenceStore10 == null) {
                    Intrinsics.throwUninitializedProperty("prefs");
                    throw null;
                }
                // Tracking is disabled, the token removed and the store cleared before the service
                // stops itself.
                preferenceStore10.setEnabled(false);
                PreferenceStore preferenceStore11 = backgroundLocationService.prefs;
                if (preferenceStore11 == null) {
                    Intrinsics.throwUninitializedProperty("prefs");
                    throw null;
                }
                // Putting a null string removes the token key from SharedPreferences.
                preferenceStore11.preferences.edit().putString("token", null).apply();
                PreferenceStore preferenceStore12 = backgroundLocationService.prefs;
                if (preferenceStore12 == null) {
                    Intrinsics.throwUninitializedProperty("prefs");
                    throw null;
                }
                preferenceStore12.clear();
                backgroundLocationService.stopForeground(1);
                backgroundLocationService.stopSelf();
                // The user is told through an attention notification posted after the service has
                // been stopped.
                AppUtils.postAttentionNotification(backgroundLocationService, "You were signed out. Open Routely to turn it back on.", false);
                return;
            // Any non-zero kind sends the code and payload to the listener of the
            // MessageDispatcher held in service.
            default:
                ((MessageListener) ((MessageDispatcher) target).listener).onMessage(code, payload);
                return;
        }
    }
}
