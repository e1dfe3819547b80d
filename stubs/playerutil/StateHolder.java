package playerutil;

/** Stand-in for the media player's holder of a state that is changed on one thread and reported on another. */
public class StateHolder {
    public Object state;
    public Object dispatcher;
}
