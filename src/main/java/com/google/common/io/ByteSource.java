/*
 * Abstract byte source: subclasses supply openStream and read, and copyTo pipes the opened stream
 * into a ByteSink's stream.
 */
package com.google.common.io;

import com.google.common.base.Preconditions;

import java.io.InputStream;
import java.io.OutputStream;

public abstract class ByteSource {

    protected ByteSource() {
    }

    public abstract InputStream openStream();

    public long copyTo(ByteSink sink) {

        Preconditions.checkNotNull(sink);

        // Both streams are registered with the Closer, so finally closes each one even if opening
        // the sink or copying throws, and rethrow passes the original error on.
        Closer closer = Closer.create();
        try {
            InputStream in = closer.register(openStream());
            OutputStream out = closer.register(sink.openStream());
            return ByteStreams.copy(in, out);
        } catch (Throwable e) {
            throw closer.rethrow(e);
        } finally {
            closer.close();
        }
    }

    public abstract byte[] read();
}
