package playerutil;

/** Stand-in for the media player's condition variable that waiters block on until it is opened. */
public class ReadySignal {
    public void open() {
    }
}
