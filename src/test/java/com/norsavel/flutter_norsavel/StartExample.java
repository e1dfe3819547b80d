package com.norsavel.flutter_norsavel;

import app.capture.RenrefenKernel;

import org.json.JSONTokener;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start example (not part of the plain test run): launches MainActivity in Robolectric and plays the Dart
 * side. -Dcalls holds the calls, "channel method {json arguments}", separated by ";;"; each reply is printed.
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {
    @Test
    public void run() throws Exception {
        DartSide dart = new DartSide();
        for (String call : System.getProperty("calls", DartSide.TURBODL + " available").split(";;")) {
            String[] parts = call.trim().split("\\s+", 3);
            Object arguments = parts.length > 2 ? RenrefenKernel.toValue(new JSONTokener(parts[2]).nextValue()) : null;
            System.out.println(parts[0] + " " + parts[1] + " -> " + dart.call(parts[0], parts[1], arguments));
        }
    }
}
