package player;

import timeline.PlaybackTimeline;

/** Stand-in for the media player's timeline made of one child timeline per source. */
public class CompositeTimeline extends PlaybackTimeline {
    public PlaybackTimeline[] children;
}
