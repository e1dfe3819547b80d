package timeline;

/** Stand-in for the media player's timeline. */
public class PlaybackTimeline {
    public boolean empty;

    public boolean isEmpty() {
        return empty;
    }

    public void getPeriod(Object uid, PeriodInfo period) {
    }
}
