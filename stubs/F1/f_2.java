package F1;

import java.util.ArrayList;

/** Stand-in for the work scheduler's processor: lock k, listeners j, tag l, its records by job id. */
public class f_2 {
    public static String l;
    public final Object k = new Object();
    public final ArrayList<c_2> j = new ArrayList<>();

    /** The record stored under the job id. */
    public Object c(String jobId) {
        return null;
    }

    /** Removes the record stored under the job id. */
    public void b(String jobId) {
    }
}
