/*
 * Counts send failures and decides when sending should pause, then resumes after a fixed sleep
 * window.
 */
package com.lorriren.asi.event.rt;

public class RTPolicy {

    int consecutive_failure = 0;
    int total_failure = 0;
    int FAILURE_THRESHOLD = 5;

    long sleep_start_time = 0L;
    int SLEEP_TIME_IN_SECS = 10;

    public RTPolicy() {

    }

    /**
     * With the defaults, the first call after the sixth consecutive failure records the time;
     * calls within ten seconds return true. The first call after that clears the count but still
     * returns true, so sending resumes on the call that follows.
     */
    public boolean tryLater() {
        if (consecutive_failure > FAILURE_THRESHOLD) {
            long cur_time = System.currentTimeMillis();
            if (sleep_start_time == 0L) {
                sleep_start_time = cur_time;
            } else {
                if (cur_time - sleep_start_time > SLEEP_TIME_IN_SECS * 1000L) {
                    clearConsecutiveFailure();
                    sleep_start_time = 0L;
                }
            }

            return true;
        }
        return false;
    }

    public void incrementFailure() {
        consecutive_failure += 1;
        total_failure += 1;
    }

    public void clearConsecutiveFailure() {
        consecutive_failure = 0;
    }
}
