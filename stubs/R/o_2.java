package R;

/** Stand-in for the media player's audio sink listener. */
public class o_2 {
}
