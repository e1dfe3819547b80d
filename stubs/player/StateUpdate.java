package player;

/** Stand-in for the media player's playback info update from its internal player. */
public class StateUpdate {
    public int acks;
    public boolean hasReason;
    public int reason;
    public Object info;
}
