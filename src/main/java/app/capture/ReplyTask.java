package app.capture;

import channel.CallReply;

import java.util.HashMap;

/**
 * 向回调回发结果：模式 0/1 调用 notImplemented()，其余模式返回空 Map。
 */
public final class ReplyTask implements Runnable {
    /**
     * Kinds 0 and 1 both answer the call as not implemented. Every other value, including negative
     * ones, replies with a new empty map.
     */
    public final int kind;
    public final CallReply reply;

    public ReplyTask(CallReply reply, int kind) {
        this.kind = kind;
        this.reply = reply;
    }

    @Override
    public void run() {
        switch (kind) {
            case 0: {
                reply.notImplemented();
                return;
            }
            case 1:
                reply.notImplemented();
                return;
            case 2:
                reply.success(new HashMap<>());
                return;
            case 3:
                reply.success(new HashMap<>());
                return;
            default:
                reply.success(new HashMap<>());
        }
    }
}
