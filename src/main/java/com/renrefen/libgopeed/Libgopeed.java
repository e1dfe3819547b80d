package com.renrefen.libgopeed;

import go.Seq;

public abstract class Libgopeed {
    /**
     * Invokes the native library asynchronously; the result goes to the listener.
     */
    public static native void invokeAsync(String method, String path, String body, String params, long callback, InvokeResultListener listener);

    /**
     * Starts the native library with the given configuration.
     */
    public static native long start(String configJson);

    /**
     * Stops the native library.
     */
    public static native void stop();

    private static native void _init();

    static {
        // Reading the field forces go.Seq to be initialized before _init().
        int seqInit = Seq.a;
        // _init runs once, when the class is first loaded, before any of the public native methods
        // above can be called.
        _init();
    }
}
