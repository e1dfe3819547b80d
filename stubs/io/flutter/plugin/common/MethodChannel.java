package io.flutter.plugin.common;

import channel.CallHandler;

/** Stand-in for the Flutter host's named channel on a messenger that method calls come in on. */
public final class MethodChannel {
    public final BinaryMessenger messenger;
    public final String name;

    public MethodChannel(BinaryMessenger messenger, String name) {
        this.messenger = messenger;
        this.name = name;
    }

    /** Sets the handler that answers this channel's method calls. */
    public final void setMethodCallHandler(CallHandler handler) {
        messenger.setHandler(name, handler);
    }
}
