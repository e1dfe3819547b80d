package slots;

/** Stand-in for the work scheduler's slot entry: a preparing step, its request and its key. */
public class SlotEntry {
    public Runnable prepare;
    public EntryRequest request;

    public Object key() {
        return null;
    }
}
