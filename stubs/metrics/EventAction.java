package metrics;

/** Stand-in for the media player's event sent to the analytics listeners, chosen by kind. */
public class EventAction {
    public final int kind;

    public EventAction(int kind) {
        this.kind = kind;
    }
}
