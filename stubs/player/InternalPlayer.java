package player;

/** Stand-in for the media player's internal player. */
public class InternalPlayer {
}
