package slots;

/** Stand-in for the work scheduler's request state. */
public class RequestState {
    public boolean active;

    public boolean isActive() {
        return active;
    }
}
