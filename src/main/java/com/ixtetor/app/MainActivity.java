/*
 * Hosts the Flutter UI that the service's notification opens.
 */
package com.ixtetor.app;

import io.flutter.embedding.android.FlutterActivity;

public final class MainActivity extends FlutterActivity {
    public static final int STATE_DEFAULT;

    static {
        STATE_DEFAULT = 0;
    }
}
