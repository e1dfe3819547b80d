package slots;

/** Stand-in for the work scheduler's entry request; its state says whether it is still active. */
public class EntryRequest {
    public Object state;
}
