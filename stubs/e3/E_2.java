package e3;

import app.capture.ReplyWrapper;
import channel.MessageReply;

/** Stand-in for the WebView plugin's reply to a callback message sent to the Dart side. */
public class E_2 implements MessageReply {
    public E_2(int kind, ReplyWrapper callback) {
    }

    @Override
    public void reply(Object message) {
    }
}
