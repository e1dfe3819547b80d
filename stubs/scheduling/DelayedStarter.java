package scheduling;

import jobs.StartToken;

/** Stand-in for the work scheduler's delayed starter and the launcher it stops work with. */
public class DelayedStarter {
    public Launcher launcher;

    public static class Launcher {
        public void stopWork(StartToken token, int reason) {
        }
    }
}
