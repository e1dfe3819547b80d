package engine;

import android.content.Context;

import isolate.IsolateMessenger;

/** Stand-in for the downloader plugin's background engine and its messenger. */
public class BackgroundEngine {
    public final IsolateMessenger messenger = new IsolateMessenger();

    public BackgroundEngine(Context context, Object args, io.flutter.plugin.platform.PlatformViewsController views, boolean registerPlugins, boolean waitForRestoration) {
    }
}
