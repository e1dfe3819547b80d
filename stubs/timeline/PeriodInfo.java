package timeline;

/** Stand-in for the media player's period of a timeline. */
public class PeriodInfo {
    public long offsetUs;
}
