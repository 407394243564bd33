package com.jalmevan.xcalibur.base;

import java.io.BufferedWriter;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.zip.GZIPOutputStream;

/**
 * Wrapper to deals with text stream efficiently.
 *
 */
public class TextWriter extends BufferedWriter {

    /**
     * Constructs a TextWriter that writes information according to the
     * default encoding platform.
     *
     * @param pathName the name of the file
     * @throws java.io.IOException
     */
    public TextWriter( String pathName ) throws IOException {
        // The charset comes from the "file.encoding" system property, and the file is truncated
        // rather than appended to.
        super( getStreamWriter( pathName, System.getProperty( "file.encoding" ), false ));
    }

    /**
     * Constructs a TextWriter which writes information according to the
     * selected encoding.
     *
     * @param pathName the name of the file to open
     * @param encoding the encoding scheme to be used for writing the file
     * @throws java.io.IOException
     */
    public TextWriter( String pathName, String encoding ) throws IOException {
        super( getStreamWriter(pathName, encoding, false ) );
    }

    public TextWriter( String pathName, String encoding, boolean append ) throws IOException {
        super( getStreamWriter(pathName, encoding, append ) );
    }

    /**
     * With append and ".gz", a new gzip member is written after the existing data. The gzip
     * trailer is written only when the writer is closed, so a file that is only flushed is
     * incomplete.
     */
    static java.io.OutputStreamWriter getStreamWriter( String pathName, String encoding, boolean append ) throws IOException {
        // Creates a reference on a FileOutputStream on the designed file
        FileOutputStream fos = new FileOutputStream( pathName, append );
        try {
            OutputStream os = fos;
            if ( pathName.endsWith( ".gz" ) ) {
                os = new GZIPOutputStream( fos );
            }

            return  new OutputStreamWriter( os, encoding );
        }
        catch ( IOException | RuntimeException e ) {
            fos.close();
            throw e;
        }
    }

    /**
     * This only calls Object.finalize and ignores anything it throws. Buffered text is not flushed
     * here, so callers must call close().
     */
    protected void finalize() {
        try {
            super.finalize();
        }
        catch ( IOException e ) {
        }
        catch ( Throwable t ) {
        }
    }

}
