/*
 * Routes each method-channel call by a fixed mode. Mode 0 runs a BridgeTask on the shared download
 * executor, and mode 1 calls the activity directly. Any other mode, not only 2, runs a BridgeTask
 * on the activity's executor.
 */
package app.capture;

import channel.CallHandler;
import channel.CallReply;

import com.norsavel.flutter_norsavel.MainActivity;

import io.flutter.plugin.common.MethodCall;

/** 方法通道的调用入口：模式 0 为 TurboDL，模式 1 为应用通道，模式 2 为 Renrefen 内核通道。 */
public final class ChannelCallHandler implements CallHandler {
    public final int mode;
    public final Object target;

    public ChannelCallHandler(int mode, Object target) {
        this.mode = mode;
        this.target = target;
    }

    @Override
    public final void onMethodCall(MethodCall call, CallReply result) {
        // Only mode 0 wraps the reply in MethodResultProxy, so its replies are posted to the main
        // thread. For modes other than 0 the target must be a MainActivity, or the cast throws
        // ClassCastException.
        switch (mode) {
            case 0:
                DownloadBridge.executor.execute(new BridgeTask(target, call, new MethodResultProxy(result), 3));
                return;
            case 1:
                ((MainActivity) target).onAppCall(call, result);
                return;
            default:
                MainActivity activity = (MainActivity) target;
                activity.executor.execute(new BridgeTask(call, activity, result));
        }
    }
}
