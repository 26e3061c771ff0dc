package io.flutter.embedding.android;

import android.app.Activity;

/** Stand-in for the Flutter embedding's FlutterActivity: the engine can't run here. */
public class FlutterActivity extends Activity {
}
