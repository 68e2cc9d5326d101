package telraria.fleya.input;

import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * This simple class runs a runnable threaded at a fixed rate, and can be paused.
 */
public class RepeatingTask {

    private final Runnable task;
    private final long period;
    ScheduledExecutorService executor;

    public RepeatingTask(Runnable command, long period) {
        this.task = command;
        this.period = period;
    }

    /**
     * Each call schedules the task again, so calling start twice without a stop runs it twice per
     * period. The first run waits one full period.
     */
    public void start() {
        try {
            if (executor == null) {
                executor = Executors.newSingleThreadScheduledExecutor();
            }
            executor.scheduleAtFixedRate(task, period, period, TimeUnit.MILLISECONDS);
        } catch (RejectedExecutionException e) {
            // if this stops us from scheduling more tasks, thats ok
        }
    }

    public void stop() {
        if (executor != null) {
            // shutdown ends the periodic runs without interrupting a run already in progress. The
            // next start creates a new executor.
            executor.shutdown();
            executor = null; // stop using the old executor
        }
    }

}
