package net.dalrezo.aidetect.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** One worker thread for frame checks; destroy() drops what is queued, a later execute starts anew. */
public class SingleThreadPool {
    private static final SingleThreadPool INSTANT = new SingleThreadPool();
    private ExecutorService executor;

    public static SingleThreadPool getInstant() {
        return INSTANT;
    }

    public synchronized void execute(Runnable runnable) {
        if (executor == null || executor.isShutdown()) {
            executor = Executors.newSingleThreadExecutor();
        }
        executor.execute(runnable);
    }

    public synchronized void destroy() {
        if (executor != null) {
            executor.shutdownNow();
            executor = null;
        }
    }
}
