package observers;

/** Stand-in for the work scheduler's listener of a constraint's state. */
public interface StateListener {
    void onStateChanged(Object state);
}
