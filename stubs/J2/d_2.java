package J2;

import android.app.Activity;
import android.os.Bundle;

/** Stand-in for the Flutter host's activity: on create it hands its messenger to the app's start code. */
public class d_2 extends Activity {
    public final B2.h_2 messenger = new B2.h_2();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        configureFlutterEngine(messenger);
    }

    /** The app registers its channels here. */
    public void configureFlutterEngine(B2.h_2 messenger) {
    }
}
