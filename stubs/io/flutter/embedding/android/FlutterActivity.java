package io.flutter.embedding.android;

import android.app.Activity;
import android.os.Bundle;

import io.flutter.embedding.engine.dart.DartExecutor;

/** Stand-in for the Flutter host's activity: on create it hands its messenger to the app's start code. */
public class FlutterActivity extends Activity {
    public final DartExecutor messenger = new DartExecutor();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        configureFlutterEngine(messenger);
    }

    /** The app registers its channels here. */
    public void configureFlutterEngine(DartExecutor messenger) {
    }
}
