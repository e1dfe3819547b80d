package player;

/** Stand-in for the media player's link from a component to its player. */
public class PlayerLink {
    public PlayerCore player;
}
