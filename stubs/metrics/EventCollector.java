package metrics;

import source.Item;

/** Stand-in for the media player's analytics collector. */
public class EventCollector {
    public Queue queue;

    public Object eventTimeFor(Item period) {
        return null;
    }

    public void send(Object eventTime, int eventId, EventAction action) {
    }

    /** Stand-in for the media player's queue of media periods. */
    public static class Queue {
        public Object currentPeriod;
    }
}
