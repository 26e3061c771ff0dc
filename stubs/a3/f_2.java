package a3;

import android.app.Activity;

/** Stand-in for the Flutter embedding's FlutterActivity (renamed by the app's build): the engine can't run here. */
public class f_2 extends Activity {
}
