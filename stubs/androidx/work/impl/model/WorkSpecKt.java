package androidx.work.impl.model;

import java.util.HashMap;
import java.util.Map;

/** Stand-in for the work scheduler's helper that gives a job spec's id; ids are looked up in {@link #ids}. */
public class WorkSpecKt {
    public static final Map<Object, WorkGenerationalId> ids = new HashMap<>();

    public static WorkGenerationalId generationalId(Object workSpec) {
        return ids.get(workSpec);
    }
}
