package common;

import isolate.IsolateMessenger;

/** Stand-in for the downloader plugin's method channel to the background isolate. */
public class InvokeChannel {
    public final IsolateMessenger messenger;
    public final String name;
    public Object handler;

    public InvokeChannel(IsolateMessenger messenger, String name) {
        this.messenger = messenger;
        this.name = name;
    }

    public void setHandler(Object handler) {
        this.handler = handler;
    }

    public void invoke(String method, Object arguments, Object callback) {
    }
}
