package N1;

/** Stand-in for the work scheduler's job id: a is the job's id string. */
public class j_2 {
    public final String a;

    public j_2(String a) {
        this.a = a;
    }
}
