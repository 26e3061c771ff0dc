/*
 * Function object with two behaviours chosen by kind. Kind 0 feeds a location fix to the
 * background service and then asks it to try an upload. Every other kind wraps an Outcome's value
 * in a ResultWrapper and passes it to a stored callback. Both paths return the NoValue instance.
 */
package service;

import android.location.Location;

import com.ixtetor.app.BackgroundLocationService;

import core.NoValue;
import core.Outcome;

import function.UnaryFunction;

import webview.ResultWrapper;

public final class LocationHandler implements UnaryFunction {
  public final int kind;
  public final Object target;

    public LocationHandler(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final Object invoke(Object value) {
        int kind = this.kind;
        NoValue noValue = NoValue.INSTANCE;
        Object target = this.target;
        switch (kind) {
            case 0: {
                BackgroundLocationService backgroundLocationService = (BackgroundLocationService) target;
                Location location = (Location) value;
                // A null location skips recording, but the upload attempt below still runs.
                if (location != null) {
                    BackgroundLocationService.onLocationFix(backgroundLocationService, location);
                }
                backgroundLocationService.tryUpload(false);
                return noValue;
            }
            default: {
                UnaryFunction callback = (UnaryFunction) target;
                Outcome outcome = (Outcome) value;
                callback.invoke(new ResultWrapper(outcome.value));
                return noValue;
            }
        }
    }
}
