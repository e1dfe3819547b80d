package player;

/** Stand-in for the media player's decoder counters. */
public class Counters {
}
