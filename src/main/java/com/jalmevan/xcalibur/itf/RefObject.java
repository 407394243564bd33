package com.jalmevan.xcalibur.itf;

/**
 * Base of every Java wrapper of a native, reference-counted object. The wrapper holds one
 * reference through the native handle; dispose() gives it back, and so does finalization if
 * dispose() was never called.
 */
public class RefObject {

    /**
     * Holds one RefObject for a try-with-resources block and disposes it at the end of the block.
     */
    public static class Raii<T extends RefObject> implements AutoCloseable {
        private T object_ = null;

        public Raii() {
        }

        public Raii(T object) {
            object_ = object;
        }

        public T get() {
            return object_;
        }

        /**
         * Disposes the object held so far, if any, and holds the given one instead.
         */
        public void set(T object) {
            if (object_ != null && object_ != object)
                object_.dispose();
            object_ = object;
        }

        @Override
        public void close() {
            set(null);
        }
    }

    private long ref_ = 0;

    protected RefObject(long ref) {
        ref_ = ref;
    }

    /**
     * The native handle, 0 once disposed.
     */
    public long objPtr() {
        return ref_;
    }

    /**
     * Gives back this wrapper's reference to the native object. Later calls do nothing.
     */
    public synchronized void dispose() {
        if (ref_ != 0) {
            long ref = ref_;
            ref_ = 0;
            release_(ref);
        }
    }

    @Override
    protected void finalize() throws Throwable {
        dispose();
        super.finalize();
    }

    private static native void release_(long ref);
}
