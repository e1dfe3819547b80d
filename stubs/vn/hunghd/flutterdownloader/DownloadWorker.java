package vn.hunghd.flutterdownloader;

import android.content.Context;

import common.InvokeChannel;
import engine.BackgroundEngine;

/** Stand-in for the downloader plugin's worker: the shared engine N under lock L, context m, channel u. */
public class DownloadWorker {
    public static final Object L = new Object();
    public static BackgroundEngine N;
    public Context m;
    public InvokeChannel u;

    /** Logs a message. */
    public void u(String message) {
    }
}
