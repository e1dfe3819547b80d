package channel;

/** Stand-in for the Flutter host's method-call result: how a channel call is answered to the Dart side. */
public interface CallReply {
    void success(Object result);

    void error(String errorCode, String errorMessage, Object errorDetails);

    /** The call is not implemented on this side. */
    void notImplemented();
}
