package F1;

/** Stand-in for the work scheduler's listener told when a job has run. */
public interface c_2 {
    void d(N1.j_2 id, boolean reschedule);
}
