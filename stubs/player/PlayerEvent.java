package player;

/** Stand-in for the media player's event sent to its listeners. */
public class PlayerEvent {
}
