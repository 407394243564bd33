package com.jalmevan.xcalibur.base;

/**
 * Writes typed values to a native stream layered over another IOutputStream, the twin of
 * ObjectInputStream.
 */
public class ObjectOutputStream extends IOutputStream {
    private IOutputStream stream_ = null;

    protected ObjectOutputStream( long ref ) {
        super( ref );
    }

    public ObjectOutputStream( IOutputStream stream ) {
        super( ObjectOutputStream_( stream ));
        // The wrapped stream is kept so that close() also closes it.
        stream_ = stream;
    }

    /** Writes the text as one serialized string value. */
    public native void write( String value );

    @Override
    public void close() {
        super.close();
        if ( stream_ != null )
            stream_.close();
    }

    private static native long ObjectOutputStream_( IOutputStream s );
}
