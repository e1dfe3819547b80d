package common;

import player.PlayerEvent;

/** Stand-in for the media player's listener set: the last delivery is kept. */
public class ListenerCalls {
    public static Object listeners;
    public static PlayerEvent event;

    public static void deliver(Object listeners, PlayerEvent event) {
        ListenerCalls.listeners = listeners;
        ListenerCalls.event = event;
    }
}
