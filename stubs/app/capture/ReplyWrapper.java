package app.capture;

/** Stand-in for the WebView plugin's reply handler that a callback's message reply is wrapped around. */
public class ReplyWrapper {
    public ReplyWrapper(int kind) {
    }
}
