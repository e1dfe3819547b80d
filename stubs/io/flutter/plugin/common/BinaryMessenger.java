package io.flutter.plugin.common;

import channel.CallHandler;
import channel.MessageReply;

/** Stand-in for the Flutter host's binary messenger between this side and the Dart side. */
public interface BinaryMessenger {
    void setHandler(String channel, CallHandler handler);

    void send(String channel, Object message, MessageReply reply);
}
