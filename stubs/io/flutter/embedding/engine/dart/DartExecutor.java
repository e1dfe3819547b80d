package io.flutter.embedding.engine.dart;

import channel.CallHandler;
import channel.CallReply;
import channel.MessageReply;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the Flutter host's messenger to the Dart side. The Dart side (tests, the start example) calls a
 * channel's method with {@link #call}; messages sent to the Dart side are kept in {@link #sent}.
 */
public class DartExecutor implements BinaryMessenger {
    public final Map<String, CallHandler> handlers = new HashMap<>();
    /** Each message sent to the Dart side: channel name, then the message. */
    public final List<Object[]> sent = new ArrayList<>();

    @Override
    public void setHandler(String channel, CallHandler handler) {
        handlers.put(channel, handler);
    }

    @Override
    public void send(String channel, Object message, MessageReply reply) {
        sent.add(new Object[]{channel, message});
    }

    /** The Dart side calls a method; a channel with no handler is not implemented. */
    public void call(String channel, String method, Object arguments, CallReply reply) {
        CallHandler handler = handlers.get(channel);
        if (handler == null) {
            reply.notImplemented();
        } else {
            handler.onMethodCall(new MethodCall(method, arguments), reply);
        }
    }
}
