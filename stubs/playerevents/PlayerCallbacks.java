package playerevents;

import player.PlayerLink;

/** Stand-in for the media player's internal listener of its components. */
public class PlayerCallbacks {
    public PlayerLink link;
}
