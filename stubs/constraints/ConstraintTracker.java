package constraints;

/** Stand-in for the work scheduler's constraint tracker: the state its listeners are told. */
public class ConstraintTracker {
    public Object currentState;
}
