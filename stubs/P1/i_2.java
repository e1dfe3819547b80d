package P1;

import java.util.concurrent.ExecutionException;

/** Stand-in for the work scheduler's future. */
public interface i_2 {
    Object get() throws InterruptedException, ExecutionException;
}
