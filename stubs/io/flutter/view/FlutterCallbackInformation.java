package io.flutter.view;

import java.util.HashMap;
import java.util.Map;

/** Stand-in for the Flutter host's callback information; lookups read {@link #registered}. */
public class FlutterCallbackInformation {
    public static final Map<Long, FlutterCallbackInformation> registered = new HashMap<>();

    public static FlutterCallbackInformation lookupCallbackInformation(long handle) {
        return registered.get(handle);
    }
}
