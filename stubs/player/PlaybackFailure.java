package player;

/** Stand-in for the media player's playback exception. */
public class PlaybackFailure extends Exception {
}
