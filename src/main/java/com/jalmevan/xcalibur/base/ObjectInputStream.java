/*
 * Reads typed values such as integers, floats and strings through a native reader built on top of
 * another IInputStream. Closing this stream also closes that underlying one.
 */
package com.jalmevan.xcalibur.base;

public class ObjectInputStream extends IInputStream {
    /**
     * Kept so close() can also close the wrapped stream. It stays null for instances made from a
     * bare handle, and those close only themselves.
     */
    private IInputStream stream_ = null;

    protected ObjectInputStream( long ref ) {
        super( ref );
    }

    public ObjectInputStream( IInputStream stream ) {
        super( ObjectInputStream_( stream ));
        stream_ = stream;
    }

    @Override
    public void close() {
        super.close();
        if ( stream_ != null )
            stream_.close();
    }

	private static native long ObjectInputStream_( IInputStream s );
    public native byte       readChar();
    public native byte       readUChar();
    public native byte       readBool();
    public native short      readShort();
    public native short      readUShort();
    public native int        readInt();
    public native int        readUInt();
    public native float      readFloat();
    public native long       readLong();
    public native long       readULong();
    public native double     readDouble();
    public native String     readString();
}
