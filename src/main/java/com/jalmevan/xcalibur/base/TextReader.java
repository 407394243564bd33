package com.jalmevan.xcalibur.base;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.zip.GZIPInputStream;

/**
 * Wrapper to deals with text stream efficiently.
 *
 */
public class TextReader extends BufferedReader {

    /**
     * Creates a TextReader using the java default encoding. It manages
     * transparently GZIP compression (based on ".gz" file naming).
     *
     * @param pathName the name of the file
     * @throws java.io.IOException
     */
    public TextReader( String pathName ) throws IOException {
        // The charset comes from the "file.encoding" system property.
        super( getStreamReader( pathName, System.getProperty( "file.encoding" )));
    }

    /**
     * Creates a TextReader which reads information according to the selected
     * encoding. It manages transparently GZIP compression (based on ".gz" file
     * naming).
     *
     * @param pathName the name of the file
     * @param encoding the encoding scheme is also explicitly provided
     * @throws java.io.IOException
     */
    public TextReader( String pathName, String encoding ) throws IOException {
        super( getStreamReader( pathName, encoding ) );
    }

    /**
     * Gzip is chosen only by a case-sensitive ".gz" suffix. The file is opened before the check,
     * so a missing file throws FileNotFoundException. An unknown encoding name throws
     * UnsupportedEncodingException.
     */
    static java.io.InputStreamReader getStreamReader( String pathName, String encoding ) throws IOException {
        // Creates a reference on a FileInputStream on the designed file
        FileInputStream fis = new FileInputStream( pathName );

        InputStream is = fis;
        try {
            if ( pathName.endsWith( ".gz" ) ) {
                is = new GZIPInputStream( fis );
            }

            return new InputStreamReader( is, encoding );
        }
        catch ( IOException e ) {
            try {
                fis.close();
            }
            catch ( IOException ignored ) {
            }
            throw e;
        }
    }

    /**
     * This only calls Object.finalize and ignores anything it throws. The file is not closed here,
     * so callers must call close().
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
