package playerutil;

import android.os.Handler;

/** Stand-in for the media player's handler wrapper that posts events to a looper thread. */
public class LooperHandler {
    public Handler handler;

    public void post(Object event) {
    }
}
