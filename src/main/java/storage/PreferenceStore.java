/*
 * Reads and writes the location service's flags, fix queue and error text in one private
 * preferences file. The queue is a JSON array kept as one string, so every change reads the whole
 * array, rebuilds it and writes it back.
 */
package storage;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * The service's state in the SharedPreferences file "ixtetor_background", which BootReceiver and
 * the app's Flutter side read too.
 */
public final class PreferenceStore {
    public final SharedPreferences preferences;

    public PreferenceStore(Context context) {
        this.preferences = context.getSharedPreferences("ixtetor_background", Context.MODE_PRIVATE);
    }

    public final void setEnabled(boolean enabled) {
        // apply changes the in-memory values at once and writes to disk in the background, so a
        // read right after this sees the new value.
        preferences.edit().putBoolean("enabled", enabled).apply();
    }

    public final boolean isLowPower() {
        return preferences.getBoolean("low_power", false);
    }

    /** The queued fixes, oldest first; empty when none are stored. */
    public final JSONArray readQueue() {
        try {
            return new JSONArray(preferences.getString("queue", "[]"));
        } catch (JSONException e) {
            // Stored text that can't be parsed reads as an empty queue instead of failing.
            return new JSONArray();
        }
    }

    /** Drops the count oldest fixes, under the same lock as the service's append. */
    public final synchronized void dequeue(int count) {
        JSONArray queue = readQueue();
        JSONArray rest = new JSONArray();
        // Example: with five queued and count 3, the items at 3 and 4 are kept; a count at or past
        // the length leaves an empty queue.
        for (int i = count; i < queue.length(); i++) {
            rest.put(queue.opt(i));
        }
        preferences.edit().putString("queue", rest.toString()).apply();
    }

    /** Null clears the error. */
    public final void setLastError(String text) {
        preferences.edit().putString("last_error", text).apply();
    }

    /** Drops the signed-out account's queued fixes and pending retry time. */
    public final void clear() {
        preferences.edit().remove("queue").remove("next_attempt_at").apply();
    }
}
