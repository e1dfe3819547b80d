package app.capture;

/** Stand-in for the media player's task posted to a handler, chosen by kind. */
public class RunnablePost implements Runnable {
    public final int kind;
    public final Object target;

    public RunnablePost(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void run() {
    }
}
