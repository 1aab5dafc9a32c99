package net.dalrezo.aidetect.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** The AI SDK's worker threads for network and file work. */
public class ThreadPool {
    private static final ThreadPool INSTANT = new ThreadPool();
    private final ExecutorService executor = Executors.newCachedThreadPool();

    public static ThreadPool getInstant() {
        return INSTANT;
    }

    public void execute(Runnable runnable) {
        executor.execute(runnable);
    }
}
