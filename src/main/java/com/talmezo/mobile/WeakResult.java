package com.talmezo.mobile;

import java.lang.ref.WeakReference;

/**
 * Holds the outcome of an operation together with a weak reference to its owner.
 */
class WeakResult<I, T> {
    /**
     * Held weakly so that a pending result does not keep its owner reachable. getOwner may return
     * null once the owner has been collected.
     */
    private final WeakReference<I> owner;
    private final T value;
    private final Exception exception;

    /**
     * Create a new WeakResult with the given owner and the given result value.
     *
     * @param owner The object that owns this result. It will keep a weak reference to the owner, avoiding to create
     *              strong references to the given instance.
     * @param value The resulting value obtained when completing the request initiated with this instance.
     */
    WeakResult(I owner, T value) {
        // The two shorter constructors set either a value or an exception. Only the three-argument
        // form can carry both.
        this(owner, value, null);
    }

    /**
     * Get the exception if one occurred.
     *
     * @return The exception that was thrown during operation for this result or <code>null</code> if the operation
     * was completed successfully.
     */
    Exception getException() {
        return exception;
    }

    /**
     * Get the result of the operation for this result. The result might be invalid in case an exception has occurred
     * during operation for this result.
     *
     * @return The value obtained during the operation that was performed for this result.
     * @see #getException()
     */
    T getValue() {
        return value;
    }

    /**
     * Create a new WeakResult with the owner and the exception.
     *
     * @param owner     The object that owns this result. It will keep a weak reference to the owner, avoiding to create
     *                  strong references to the given instance.
     * @param exception The exception that occurred while performing the operation for this result.
     */
    WeakResult(I owner, Exception exception) {
        this(owner, null, exception);
    }

    /**
     * Return the WeakResult owner. This method returns <code>null</code> if no owner was given or if the owner has
     * already been garbage collected.
     *
     * @return The instance that owns this result if it is still reachable or {@code null} otherwise.
     */
    I getOwner() {
        return (owner == null ? null : owner.get());
    }

    /**
     * Create a new WeakResult with the owner, the value and the exception.
     *
     * @param owner The object that owns this result. It will keep a weak reference to the owner, avoiding to create
     *              strong references to the given instance.
     * @param value The resulting value obtained when completing the request initiated with this instance.
     * @param e     An exception that was thrown while obtaining the {@code value}.
     */
    WeakResult(I owner, T value, Exception e) {
        // A null owner is still wrapped, so this field is never null and getOwner then returns
        // null through get().
        this.owner = new WeakReference<>(owner);
        this.value = value;
        this.exception = e;
    }
}
