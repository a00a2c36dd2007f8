/*
 * Runs tasks on one shared thread pool, which the holder class creates on the first execute call.
 */
package app.model;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ExecutorUtils {

    private static ExecutorService getExecutor() {
        return ExecutorHolder.executor;
    }

    static class ExecutorHolder {
        /**
         * One core thread per CPU, growing to 64, with extra idle threads dropped after 2 s; the
         * SynchronousQueue holds no tasks, so once all 64 are busy the calling thread runs the
         * task itself.
         */
        private static ExecutorService executor = new ThreadPoolExecutor(
                Runtime.getRuntime().availableProcessors(),
                64,
                2L, TimeUnit.SECONDS,
                new SynchronousQueue(),
                new ThreadPoolExecutor.CallerRunsPolicy());
    }


    public static final void execute(Runnable command) {
        getExecutor().execute(command);
    }

}
