package com.welsavel.ignite.logger.file;

import com.welsavel.ignite.logger.AbstractLogger;

import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

/**
 * A FileLogger whose writes run on one background thread, so callers never wait for the disk.
 * Lines keep the order and the time of the calls that made them.
 */
public class ThreadedFileLogger extends AbstractLogger {

    private static final long FLUSH_WAIT_SECONDS = 5;

    private final FileLogger fileLogger;
    private final ExecutorService executor = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "ThreadedFileLogger");
        thread.setDaemon(true);
        return thread;
    });

    public ThreadedFileLogger(String logDirectoryFullPath) throws IOException {
        this.fileLogger = new FileLogger(logDirectoryFullPath);
    }

    public FileLogger getFileLogger() {
        return fileLogger;
    }

    @Override
    public void log(final long threadId, final int priority, final String message, final Throwable t) {
        final long timestamp = System.currentTimeMillis();
        final String tag = logTag;
        executor.execute(() -> fileLogger.log(threadId, priority, tag, message, t, timestamp));
    }

    /**
     * Waits until every line queued before this call is written, then flushes the file.
     */
    @Override
    public void flush() {
        Future<?> done = executor.submit(fileLogger::flush);
        try {
            done.get(FLUSH_WAIT_SECONDS, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        } catch (Exception e) {
            android.util.Log.e("ThreadedFileLogger", "flush failed", e);
        }
    }
}
