package T2;

import channel.CallHandler;
import channel.MessageReply;

/** Stand-in for the Flutter host's binary messenger between this side and the Dart side. */
public interface f_2 {
    void setHandler(String channel, CallHandler handler);

    void send(String channel, Object message, MessageReply reply);
}
