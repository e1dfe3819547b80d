package P1;

import java.util.concurrent.ExecutionException;

/** Stand-in for the work scheduler's settable future: get() returns {@link #value}. */
public class k_2 implements i_2 {
    public Object value;

    @Override
    public Object get() throws InterruptedException, ExecutionException {
        return value;
    }
}
