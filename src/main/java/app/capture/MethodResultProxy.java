/*
 * Implements the reply interface by posting each success, error or not-implemented reply as a task
 * on the main looper. Callers on worker threads therefore return before the reply is handled.
 */
package app.capture;

import android.os.Handler;
import android.os.Looper;

import channel.CallReply;

/** 把方法通道的回复转到主线程再交给 delegate。 */
public final class MethodResultProxy implements CallReply {
    public final CallReply delegate;
    /**
     * Bound to the main looper at construction, so a proxy may be built on any thread.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());

    public MethodResultProxy(CallReply delegate) {
        this.delegate = delegate;
    }

    @Override
    public void success(Object result) {
        handler.post(new DispatchTask(1, delegate, result));
    }

    @Override
    public void error(String errorCode, String errorMessage, Object errorDetails) {
        handler.post(new WebViewTask(this, errorCode, errorMessage, errorDetails));
    }

    @Override
    public void notImplemented() {
        handler.post(new ReplyTask(delegate, 0));
    }
}
