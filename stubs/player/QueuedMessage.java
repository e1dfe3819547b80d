package player;

/** Stand-in for the media player's message to a target, with its type and body. */
public class QueuedMessage {
    public Target target;
    public int type;
    public Object body;

    public void markProcessed(boolean processed) {
    }

    /** Stand-in for the media player's receiver of messages. */
    public interface Target {
        void handleMessage(int type, Object body) throws PlaybackFailure;
    }
}
