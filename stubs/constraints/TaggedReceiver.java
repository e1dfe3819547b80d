package constraints;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/** Stand-in for the media player's broadcast receiver, tagged with the kind of its owner. */
public class TaggedReceiver extends BroadcastReceiver {
    public final int tag;
    public final Object owner;

    public TaggedReceiver(int tag, Object owner) {
        this.tag = tag;
        this.owner = owner;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
