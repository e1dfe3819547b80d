package channel;

/** Stand-in for the Flutter host's reply to a message sent to the Dart side. */
public interface MessageReply {
    void reply(Object message);
}
