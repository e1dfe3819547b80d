/*
 * Hands a string result to a call's success callback, on whatever thread runs the task.
 */
package app.capture;

import channel.CallReply;

import com.norsavel.flutter_norsavel.MainActivity;

/**
 * 把字符串结果交给回调的 success()。
 */
public final class StringReplyTask implements Runnable {
    /**
     * Every kind, including values other than 0 and 1, sends the same value through success(), so
     * kind does not change the reply.
     */
    public final int kind;
    public final CallReply reply;
    public final String value;

    public StringReplyTask(CallReply reply, String value, int kind) {
        this.kind = kind;
        this.reply = reply;
        this.value = value;
    }

    @Override
    public void run() {
        switch (kind) {
            case 0: {
                int ignoredKind = MainActivity.DEFAULT_CODE;
                // The cast to Object passes the string, null included, as the plain result value.
                reply.success((Object) value);
                return;
            }
            case 1: {
                int ignoredKind = MainActivity.DEFAULT_CODE;
                reply.success((Object) value);
                return;
            }
            default: {
                int ignoredKind = MainActivity.DEFAULT_CODE;
                reply.success((Object) value);
            }
        }
    }
}
