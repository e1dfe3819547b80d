package audio;

import android.media.AudioManager;

/** Stand-in for the media player's shared audio services. */
public class AudioServices {
    public static AudioManager audioManager;
}
