/*
 * Offers TimerTask scheduling methods that take an extra toneType argument. Each body is empty, so
 * no task is run or kept.
 */
package com.pelvatix.timer;

import java.util.Date;
import java.util.TimerTask;

public class NetworkTimer {
    public void scheduleAtFixedRate(TimerTask task, long delay, long period,
            int toneType) {
    }

    public void scheduleAtFixedRate(TimerTask task, Date scheduledTime, long period,
            int toneType) {
    }

    public void schedule(TimerTask task, long delay, int toneType) {
    }
}
