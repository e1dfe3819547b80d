package channel;

import io.flutter.plugin.common.MethodCall;

/** Stand-in for the Flutter host's method-call handler that a channel hands each call to. */
public interface CallHandler {
    void onMethodCall(MethodCall call, CallReply reply);
}
