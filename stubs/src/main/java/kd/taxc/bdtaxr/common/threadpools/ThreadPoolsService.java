// Stand-in for the tax base module's thread pools: tasks run at once in the caller's thread (same request context).
package kd.taxc.bdtaxr.common.threadpools;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;

public class ThreadPoolsService {
    private static final ThreadPoolsService INSTANCE = new ThreadPoolsService();

    public static ThreadPoolsService getInstance() {
        return INSTANCE;
    }

    /** Runs the task and gives its completed future (a failure is kept in the future). */
    public List<Future<Object>> submitReturnFuture(Callable<Object> task) {
        FutureTask<Object> future = new FutureTask<>(task);
        future.run();
        List<Future<Object>> futures = new ArrayList<>(1);
        futures.add(future);
        return futures;
    }
}
