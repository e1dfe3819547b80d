package app.capture;

import channel.CallReply;

import com.norsavel.flutter_norsavel.MainActivity;

import java.util.HashMap;

/**
 * 向回调回发结果：模式 0/1 调用 complete()，其余模式返回空 Map。
 */
public final class ReplyTask implements Runnable {
    /**
     * Kinds 0 and 1 both complete the call. Every other value, including negative ones, replies
     * with a new empty map.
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
                int ignoredKind = MainActivity.DEFAULT_CODE;
                reply.complete();
                return;
            }
            case 1:
                reply.complete();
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
