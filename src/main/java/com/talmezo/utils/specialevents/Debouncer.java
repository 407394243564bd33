package com.talmezo.utils.specialevents;

import com.talmezo.utils.CallbackFunction;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

/**
 * A debouncer ensures that for a certain time, only the very last call to this method will be
 * invoked.
 *
 */
public class Debouncer {
    
    private Timer previousTimer;
    private final long interval;
    private final TimeUnit timeUnit;
    
    /**
     * Creates a instance of the {@link Debouncer}.
     * @param interval The amount of time to wait before invoking a method call
     * @param timeUnit The time units to wait.
     */
    public Debouncer(long interval, TimeUnit timeUnit) {
        super();
        this.interval = interval;
        this.timeUnit = timeUnit;
    }
    
    /**
     * Will cause a method call to be scheduled for the future after the given interval. If another
     * call to this method occurs before the given interval, this previous scheduled future will be
     * cancelled, and another method call will be scheduled for the future after the given interval.
     * If there is no subsequent call to this method within the given interval, the current call
     * will be executed.
     * @param methodToCall the callback to invoke
     */
    public void call(final CallbackFunction<Void> methodToCall) {
        // A zero interval calls right away on the caller's thread, with no timer.
        if (interval == 0) {
            methodToCall.call(null);
            return;
        }
        
        // Dropping the pending call here is what leaves only the latest call to run.
        clear();
        
        // A cancelled Timer cannot schedule again, so each call needs a new one. The callback runs
        // on that timer's thread.
        final Timer timer = new Timer();
        previousTimer = timer;
        previousTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                timer.cancel();
                methodToCall.call(null);
            }
        }, timeUnit.toMillis(interval));
    }
    
    /**
     * Drops the pending call, if any. A callback that is already running is not interrupted.
     */
    public void clear() {
        if (previousTimer != null) {
            previousTimer.cancel();
            previousTimer.purge();
        }
    }
    
}
