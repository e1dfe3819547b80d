package io.flutter.plugin.common;

import channel.MessageReply;

/** Stand-in for the Flutter host's named channel on a messenger that messages go out on. */
public final class BasicMessageChannel {
    public final BinaryMessenger messenger;
    public final String name;
    public final StandardMessageCodec codec;

    public BasicMessageChannel(BinaryMessenger messenger, String name, StandardMessageCodec codec) {
        this.messenger = messenger;
        this.name = name;
        this.codec = codec;
    }

    /** Sends a message to the Dart side on this channel. */
    public final void send(Object message, MessageReply reply) {
        messenger.send(name, message, reply);
    }
}
