package dev.turbodl.nativebridge;

/** Stand-in for the TurboDL engine's task snapshot: its counters (see NativeBridge) and last message. */
public final class NativeSnapshot {
    public final long[] counters;
    public final String message;

    public NativeSnapshot(long[] counters, String message) {
        this.counters = counters;
        this.message = message;
    }
}
