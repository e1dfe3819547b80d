package F1;

/** Stand-in for the work scheduler's scheduler: cancels a job by id. */
public interface h_2 {
    void a(String jobId);
}
