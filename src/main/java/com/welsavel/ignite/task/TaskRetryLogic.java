package com.welsavel.ignite.task;

import java.io.Serializable;
import java.util.Arrays;

/**
 * How often a failed task is tried again, and when. It is stored with its TaskInfo (Gson), so the
 * retry count survives a restart of the process.
 *
 * A retry waits for the entry of {@code retryPeriods} that matches the retry number (the last
 * entry is used for every later retry). Without retry periods it waits for
 * {@code repeatIntervalSeconds}, multiplied by the retry number for the type "LINEAR", doubled per
 * retry for "EXPONENTIAL" and unchanged for any other type. A {@code maxRetries} of -1 (or any
 * negative value) retries without limit; a non-zero {@code deadline} (ms since the epoch) ends the
 * task once it has passed.
 */
public class TaskRetryLogic implements Serializable {

    public static final String REPEAT_INTERVAL_TYPE_LINEAR = "LINEAR";
    public static final String REPEAT_INTERVAL_TYPE_EXPONENTIAL = "EXPONENTIAL";

    static final int DEFAULT_MAX_RETRIES = 0;
    static final int DEFAULT_REPEAT_INTERVAL_SECONDS = 60;

    private int maxRetries = DEFAULT_MAX_RETRIES;
    private int numRetries = 0;
    private long[] retryPeriods = null;
    private long deadline = 0L;
    private int repeatIntervalSeconds = DEFAULT_REPEAT_INTERVAL_SECONDS;
    private String repeatIntervalType = REPEAT_INTERVAL_TYPE_LINEAR;

    public int getMaxRetries() {
        return maxRetries;
    }

    public int getNumRetries() {
        return numRetries;
    }

    public void setNumRetries(int numRetries) {
        this.numRetries = numRetries;
    }

    public long[] getRetryPeriods() {
        return retryPeriods;
    }

    public long getDeadline() {
        return deadline;
    }

    public int getRepeatIntervalSeconds() {
        return repeatIntervalSeconds;
    }

    public String getRepeatIntervalType() {
        return repeatIntervalType;
    }

    /**
     * @return true when the deadline is set and lies at or before {@code now}
     */
    public boolean isDeadlinePassed(long now) {
        return deadline > 0L && deadline <= now;
    }

    /**
     * @return true when one more retry is allowed by the retry count
     */
    public boolean canRetry() {
        return maxRetries < 0 || Math.max(numRetries, 0) < maxRetries;
    }

    /**
     * Delay before the given retry (1 for the first retry).
     */
    public long getRetryDelayMillis(int retryNumber) {
        int n = Math.max(retryNumber, 1);
        if (retryPeriods != null && retryPeriods.length > 0) {
            return Math.max(0L, retryPeriods[Math.min(n, retryPeriods.length) - 1]);
        }
        long interval = Math.max(0, repeatIntervalSeconds) * 1000L;
        if (REPEAT_INTERVAL_TYPE_LINEAR.equalsIgnoreCase(repeatIntervalType)) {
            return interval * n;
        }
        if (REPEAT_INTERVAL_TYPE_EXPONENTIAL.equalsIgnoreCase(repeatIntervalType)) {
            return interval << Math.min(n - 1, 20);
        }
        return interval;
    }

    @Override
    public String toString() {
        return "TaskRetryLogic{maxRetries=" + maxRetries + ", numRetries=" + numRetries
                + ", retryPeriods=" + Arrays.toString(retryPeriods) + ", deadline=" + deadline
                + ", repeatIntervalSeconds=" + repeatIntervalSeconds
                + ", repeatIntervalType=" + repeatIntervalType + '}';
    }

    public static class Builder {
        private final TaskRetryLogic logic = new TaskRetryLogic();

        public Builder maxRetries(int maxRetries) {
            logic.maxRetries = maxRetries;
            return this;
        }

        public Builder numRetries(int numRetries) {
            logic.numRetries = numRetries;
            return this;
        }

        public Builder retryPeriods(long[] retryPeriods) {
            logic.retryPeriods = retryPeriods == null ? null : retryPeriods.clone();
            return this;
        }

        public Builder deadline(long deadline) {
            logic.deadline = deadline;
            return this;
        }

        public Builder repeatIntervalSeconds(int seconds) {
            logic.repeatIntervalSeconds = seconds;
            return this;
        }

        public Builder repeatIntervalType(String type) {
            logic.repeatIntervalType = type;
            return this;
        }

        public TaskRetryLogic build() {
            TaskRetryLogic built = new TaskRetryLogic();
            built.maxRetries = logic.maxRetries;
            built.numRetries = logic.numRetries;
            built.retryPeriods = logic.retryPeriods == null ? null : logic.retryPeriods.clone();
            built.deadline = logic.deadline;
            built.repeatIntervalSeconds = logic.repeatIntervalSeconds;
            built.repeatIntervalType = logic.repeatIntervalType;
            return built;
        }
    }
}
