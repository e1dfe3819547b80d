package player;

/** Stand-in for the media player's function from one state to the next. */
public interface StateTransform {
    Object apply(Object state);
}
