package playerutil;

/** Stand-in for the media player's event that reports a changed state to the holder's listeners. */
public class StateRunnable {
    public final StateHolder holder;
    public final Object state;
    public final int kind;

    public StateRunnable(StateHolder holder, Object state, int kind) {
        this.holder = holder;
        this.state = state;
        this.kind = kind;
    }
}
