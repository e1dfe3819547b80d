package common;

import android.content.res.AssetManager;

import io.flutter.view.FlutterCallbackInformation;

/** Stand-in for the downloader plugin's injector (instance(), its value) and callback to run. */
public class CompositeValue {
    public static CompositeValue injector;
    public Object value;

    public CompositeValue(AssetManager assets, String appBundlePath, FlutterCallbackInformation callback, int kind) {
    }

    public static CompositeValue instance() {
        return injector;
    }
}
