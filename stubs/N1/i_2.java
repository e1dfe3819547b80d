package N1;

import channel.CallHandler;
import channel.MessageReply;

/** Stand-in for the Flutter host's named channel on a messenger: method calls in, messages out. */
public final class i_2 {
    public final T2.f_2 messenger;
    public final String name;
    public final T2.m codec;

    public i_2(T2.f_2 messenger, String name) {
        this(messenger, name, null, null, 0);
    }

    public i_2(T2.f_2 messenger, String name, T2.m codec, Object taskQueue, int kind) {
        this.messenger = messenger;
        this.name = name;
        this.codec = codec;
    }

    /** Sets the handler that answers this channel's method calls. */
    public final void A(CallHandler handler) {
        messenger.setHandler(name, handler);
    }

    /** Sends a message to the Dart side on this channel. */
    public final void y(Object message, MessageReply reply) {
        messenger.send(name, message, reply);
    }
}
