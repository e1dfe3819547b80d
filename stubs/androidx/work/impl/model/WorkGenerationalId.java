package androidx.work.impl.model;

/** Stand-in for the work scheduler's job id. */
public class WorkGenerationalId {
    public final String workSpecId;

    public WorkGenerationalId(String workSpecId) {
        this.workSpecId = workSpecId;
    }
}
