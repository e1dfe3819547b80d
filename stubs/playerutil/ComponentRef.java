package playerutil;

/** Stand-in for the media player's reference to one of its components. */
public class ComponentRef {
    public Object component;
}
