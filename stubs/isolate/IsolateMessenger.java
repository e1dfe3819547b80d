package isolate;

import common.CompositeValue;

/** Stand-in for the downloader plugin's isolate messenger: the last callback it was asked to run is kept. */
public class IsolateMessenger {
    public CompositeValue callback;

    public void runCallback(CompositeValue callback) {
        this.callback = callback;
    }
}
