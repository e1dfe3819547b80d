package channel;

/** Stand-in for the Flutter host's method-call handler that a channel hands each call to. */
public interface CallHandler {
    void onMethodCall(N1.r_2 call, CallReply reply);
}
