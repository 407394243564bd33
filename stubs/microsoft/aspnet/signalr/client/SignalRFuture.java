/*
 * Stand-in for the legacy ASP.NET SignalR Java client (not served by any registry): only the
 * members the app calls, speaking the SignalR 2 hub protocol over HTTP and Java-WebSocket.
 */
package microsoft.aspnet.signalr.client;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CancellationException;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * A result that arrives later. done() actions run once it has a value (at once if it already
 * has one); onError() callbacks run when it fails or when a done() action throws.
 */
public class SignalRFuture<V> implements Future<V> {
    private final CountDownLatch latch = new CountDownLatch(1);
    private final List<Action<V>> doneActions = new ArrayList<>();
    private final List<ErrorCallback> errorCallbacks = new ArrayList<>();
    private V result;
    private Throwable error;
    private boolean cancelled;

    public void setResult(V value) {
        List<Action<V>> actions;
        synchronized (this) {
            if (isDone()) return;
            result = value;
            latch.countDown();
            actions = new ArrayList<>(doneActions);
        }
        for (Action<V> action : actions) {
            runAction(action);
        }
    }

    public void triggerError(Throwable throwable) {
        List<ErrorCallback> callbacks;
        synchronized (this) {
            if (isDone()) return;
            error = throwable;
            latch.countDown();
            callbacks = new ArrayList<>(errorCallbacks);
        }
        for (ErrorCallback callback : callbacks) {
            callback.onError(throwable);
        }
    }

    public SignalRFuture<V> done(Action<V> action) {
        synchronized (this) {
            if (!isDone()) {
                doneActions.add(action);
                return this;
            }
        }
        if (error == null && !cancelled) runAction(action);
        return this;
    }

    public SignalRFuture<V> onError(ErrorCallback callback) {
        synchronized (this) {
            if (!isDone()) {
                errorCallbacks.add(callback);
                return this;
            }
        }
        if (error != null) callback.onError(error);
        return this;
    }

    private void runAction(Action<V> action) {
        try {
            action.run(result);
        } catch (Exception e) {
            List<ErrorCallback> callbacks;
            synchronized (this) {
                callbacks = new ArrayList<>(errorCallbacks);
            }
            for (ErrorCallback callback : callbacks) {
                callback.onError(e);
            }
        }
    }

    @Override
    public synchronized boolean cancel(boolean mayInterruptIfRunning) {
        if (isDone()) return false;
        cancelled = true;
        latch.countDown();
        return true;
    }

    @Override
    public boolean isCancelled() {
        return cancelled;
    }

    @Override
    public boolean isDone() {
        return latch.getCount() == 0;
    }

    @Override
    public V get() throws InterruptedException, ExecutionException {
        latch.await();
        return report();
    }

    @Override
    public V get(long timeout, TimeUnit unit) throws InterruptedException, ExecutionException, TimeoutException {
        if (!latch.await(timeout, unit)) throw new TimeoutException();
        return report();
    }

    private V report() throws ExecutionException {
        if (cancelled) throw new CancellationException();
        if (error != null) throw new ExecutionException(error);
        return result;
    }
}
