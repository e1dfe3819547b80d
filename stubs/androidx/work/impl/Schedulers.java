package androidx.work.impl;

import androidx.work.Configuration;

import java.util.List;

/** Stand-in for the work scheduler's scheduling step: the schedulers it was last given are kept. */
public class Schedulers {
    public static List<?> schedulers;

    public static void schedule(Configuration configuration, WorkDatabase workDatabase, List<?> schedulers) {
        Schedulers.schedulers = schedulers;
    }
}
