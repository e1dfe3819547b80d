package F1;

import java.util.List;

/** Stand-in for the work scheduler's scheduling step: the schedulers it was last given are kept. */
public class j_2 {
    public static List<?> schedulers;

    public static void b(E1.a_2 configuration, androidx.work.impl.WorkDatabase database, List<?> schedulers) {
        j_2.schedulers = schedulers;
    }
}
