package slots;

/** Stand-in for the work scheduler's slot: the entry it holds and the step run after the entry is set. */
public class TaskSlot {
    public SlotEntry entry;
    public Runnable afterEntry;
}
