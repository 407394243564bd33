package com.talmezo.utils.specialevents;

import com.talmezo.utils.CallbackFunction;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;
import java.util.logging.Logger;

/**
 * The WindowThrottler will make sure that there are no more than one method call in a given time
 * period.
 *
 */
public class WindowThrottler {
  
    private static final Logger logger = Logger.getLogger("WindowThrottler");
  
    private static final SimpleDateFormat windowThrottlerDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX");
    
    private Timer previousTimer;
    private final long interval;
    private final TimeUnit timeUnit;
    /**
     * Time of the last call, or of the next scheduled one. It is null until the first call.
     */
    private Date timeToCall;
    
    /**
     * Creates a instance of a {@link WindowThrottler}.
     * @param intervalTime the amount of time to wait for between calls
     * @param timeUnit the time unit to apply to the interval
     */
    public WindowThrottler(long intervalTime, TimeUnit timeUnit) {
        super();
        this.interval = intervalTime;
        this.timeUnit = timeUnit;
    }
    
    /**
     * Will execute the given callback. If this method is called again within the given
     * intervalTime, the subsequent call will be delayed until the regular intervalTime window. For
     * example, there is a 10 second interval. If method A called at 0 seconds, the call will be
     * executed. If there is a subsequent call to this method at 8 seconds, this second method call
     * will be delayed until two seconds later such that the window interval is maintained. If there
     * is only one call to this method, this call will simply be immediately executed.
     * 
     * @param callback The method to call
     */
    public void call(CallbackFunction<Void> callback) {
        
        logger.finest("running method using WindowThrottler");
        
        // First time this method is called, or no interval is set.
        if (interval == 0 || timeToCall == null) {
            logger.finer("First time the WindowThrottler was called, so invoking the function right away.");
            timeToCall = new Date();
            callback.call(null);
            return;
        }
    
        // Cancel the previously scheduled call if it already is.
        clear();
        
        // Determine the time difference between this current call and the past call
        long timeDifference = (new Date().getTime()) - timeToCall.getTime();
        
        // The window has passed, so the call runs now. With a 10 s interval, a last call at 0 s
        // and now at 12 s gives 12000 > 10000.
        if (timeDifference > timeUnit.toMillis(interval)) {
            logger.finer(String.format("%d ms time difference is greater than the %d ms interval window, so callingthe current call right away.", 
                timeDifference,
                timeUnit.toMillis(interval)));
            timeToCall = new Date();
            callback.call(null);
            return;
        }
        
        // The new callback takes the pending call's slot at the same time, so at most one call
        // runs per window.
        if (timeDifference < 0) {
            logger.finer(String.format("%d ms time difference is less than 0, which means we were originally waiting"
                + " for a call. So replacing old call with new call which will be called at %s", 
                timeDifference,
                windowThrottlerDateFormat.format(timeToCall)));
        } else {
            // Equals the last call time plus the interval. With a last call at 0 s and now at 8000
            // ms: 8000 + 10000 - 8000 = 10000 ms, two seconds from now.
            long newTime = System.currentTimeMillis() + timeUnit.toMillis(interval) - timeDifference;
            timeToCall = new Date(newTime);
            logger.finer(String.format("%d ms time difference was within the %d ms interval window. This one will"
                + " be called in %d ms... or %s", 
                timeDifference,
                timeUnit.toMillis(interval),
                newTime - System.currentTimeMillis(),
                windowThrottlerDateFormat.format(timeToCall)));
        }
        
        final Timer timer = new Timer();
        previousTimer = timer;
        // A Date already in the past runs the task immediately. The callback runs on the timer's
        // thread, not the caller's.
        previousTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                callback.call(null);
                timer.cancel();
            }
        }, timeToCall);
    }
    
    /**
     * Cancels any scheduled timer.
     */
    public void clear() {
        if (previousTimer != null) {
            previousTimer.cancel();
            previousTimer.purge();
            // Set to null so a later clear() is a no-op until a new timer is scheduled.
            previousTimer = null;
            logger.finer("timer cleared");
        }
    }
}
