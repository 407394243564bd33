/*
 * Sends an HTTP GET or POST built from a dictionary of query pairs and returns the reply body. For
 * both methods, submit URL-encodes the pairs into a query string appended to the URL, then opens
 * an HttpURLConnection; for POST it also writes the given bytes as the body. It then reads the
 * reply's length and content type. It returns the body bytes for text replies and null for image
 * or empty replies, and throws for any other type. main is a small manual test of a GET.
 */
package com.jalmevan.xcalibur.base;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.net.UnknownServiceException;
import java.util.Dictionary;
import java.util.Enumeration;
import java.util.Hashtable;

public class UrlLib {
    /**
     * Selector values for submit's method argument; any other value makes submit throw
     * ProtocolException.
     */
    public static final int METHOD_GET=0;
    public static final int METHOD_POST=1;

    /**
     * Prefix compared against the reply's Content-Type with startsWith, so text/plain, text/xml
     * and text/html all take the text path.
     */
    public static final String TEXT_MIME_TYPE  = "text";
    public static final String TEXT_MIME       = "text/plain";
    public static final String XML_MIME        = "text/xml";
    public static final String HTML_MIME       = "text/html";

    /**
     * Prefix for the image branch, whose replies submit returns as null.
     */
    public static final String IMAGE_MIME_TYPE = "image";
    public static final String JPG_MIME        = "image/jpg";
    public static final String GIF_MIME        = "image/gif";

    public static final String[] KNOWN_MIMES = {
        TEXT_MIME,
        XML_MIME,
        HTML_MIME,
        JPG_MIME,
        GIF_MIME
    };

    private static final String CRLF = "\r\n";

/******************************/
/* Quick Debug test main      */
/******************************/
    public static void main( String[] arg ) {
        System.out.println ( "UrlLib!" );
        try {
            // -Durllib.url=... points the test request elsewhere, e.g. at a server on this machine.
            URL s = new URL( System.getProperty( "urllib.url", "http://quote.yahoo.co.jp/q" ) );
            String kay = "name = jdoe&Er == 7";

            // One query pair, so the test request URL gets ?s=6702& appended.
            Hashtable h = new Hashtable();
            h.put( "s", "6702" );
            kay.getBytes();

            // Uses GET with no body, since GET rejects binary data.
            System.out.println( UrlLib.submit( s, UrlLib.METHOD_GET, h, null ) );
        }
        catch( Exception e ) {
            System.err.println ( "Error: " + e );
        }
    }

/** This is the exhaustive submit. It uses a Dictionary to store the key-value pairs
 *  of the query, and a byte[] for the body if the query is a POST. Binary data
 *  is rejected if the query is a GET.
 **/
    public static Object submit( URL url, int method, Dictionary q_data, byte[] data ) throws IOException {
        // Set by whichever branch runs, then checked after the switch to decide how the reply is
        // returned.
        int len;
        String mime_type;
        Object content;

        switch( method ) {
            case METHOD_GET : {

                // A body is refused before any connection is opened.
                if ( data != null )
                    throw new ProtocolException( "Http GET can't send binary data" );

                StringBuffer str_buff = new StringBuffer( );
                if ( q_data != null )
                {
                    // Pairs come in the dictionary's enumeration order, which for a Hashtable has
                    // no set order. Each pair adds key=value&, so {a:1, b:2} yields a=1&b=2& or
                    // b=2&a=1&.
                    Enumeration enume = q_data.keys();
                    Object key;
                    while( enume.hasMoreElements() ) {
                        try {
                            key = enume.nextElement();
                            // URLEncoder.encode(String) uses the platform default charset, so
                            // spaces become + and other reserved characters become %XX.
                            str_buff.append( URLEncoder.encode( key.toString() ) );
                        }
                        catch ( ClassCastException cce ) {
                            throw new ClassCastException( "Can't get a String representation for a key" ) ;
                        }

                        try {
                            Object value = q_data.get( key );
                            str_buff.append ( "=" );
                            str_buff.append( URLEncoder.encode( value.toString() ) );
                            str_buff.append( "&" );
                        }
                        catch ( ClassCastException cce ) {
                            throw new ClassCastException( "Can't get a String representation of value associated to the key \""
                                                          + key.toString() + "\"" ) ;
                        }
                    }
                }
                // The query is appended only when at least one pair was added; with a null or
                // empty dictionary the URL is used unchanged.
                URL go_url = str_buff.length() > 0 ? new URL( url.toExternalForm() + "?" + str_buff.toString() ) : url ;
                URLConnection cnxion = go_url.openConnection();
                // Schemes other than HTTP, such as file:, are rejected here, before any request is
                // made.
                if ( ! ( cnxion instanceof HttpURLConnection) )
                    throw new ProtocolException( "Only supports Http(rfc2616) protocol" );
                HttpURLConnection httpCnxion = (HttpURLConnection)cnxion;
                httpCnxion.setRequestMethod( "GET" );

                // Reading the header fields sends the request. getContentLength returns -1 when
                // the server gives no length, and that later selects the read-until-end path.
                len      = httpCnxion.getContentLength();
                mime_type= httpCnxion.getContentType();
                try {
                    // Any failure while reading the content is reported as a generic not-found
                    // IOException naming the original URL.
                    content = httpCnxion.getContent();
                }
                catch( IOException e ) {
                    throw new IOException( "Document " + url + " not found" );
                }
                break;
            }

            case METHOD_POST : {
                StringBuffer str_buff = new StringBuffer( );
                if ( q_data != null ) {
                    Enumeration enume = q_data.keys();
                    Object key;
                    while( enume.hasMoreElements() ) {
                        try {
                            key = enume.nextElement();
                            str_buff.append( URLEncoder.encode( key.toString() ) );
                        }
                        catch ( ClassCastException cce ) {
                            throw new ClassCastException( "Can't get a String representation for a key" ) ;
                        }

                        try {
                            Object value = q_data.get( key );
                            str_buff.append ( "=" );
                            str_buff.append( URLEncoder.encode( value.toString() ) );
                            str_buff.append( "&" );
                        }
                        catch ( ClassCastException cce ) {
                            throw new ClassCastException( "Can't get a String representation of value associated to the key \""
                                    + key.toString() + "\"" ) ;
                        }
                    }
                }
                // POST also carries the pairs in the URL query string; only data goes into the
                // request body.
                URL go_url = str_buff.length() > 0 ? new URL( url.toExternalForm() + "?" + str_buff.toString() ) : url ;
                URLConnection cnxion = go_url.openConnection();
                if ( ! ( cnxion instanceof HttpURLConnection) )
                    throw new ProtocolException( "Only supports Http(rfc2616) protocol" );
                HttpURLConnection httpCnxion = (HttpURLConnection)cnxion;

                httpCnxion.setRequestMethod( "POST" );
                // Must be set before getOutputStream, which otherwise throws ProtocolException.
                httpCnxion.setDoOutput( true );

                OutputStream    out    = httpCnxion.getOutputStream();
                // The body is the data as given. With null data, the body is empty.
                if ( data != null ) {
                    out.write( data );
                }

                // The request goes out when the response headers are read just below.
                out.flush();
           
                len = httpCnxion.getContentLength();
                mime_type = httpCnxion.getContentType();
                try {
                    content = httpCnxion.getContent();
                }
                catch ( IOException e ) {
                    // The original error is printed to stderr before it is replaced by the
                    // not-found message.
                    System.err.println ( e );
                    throw new IOException( "Document " + url + " not found" );
                }
                break;
            }

            default :
                throw new ProtocolException( "Submit method should be UrlLib.METHOD_GET or UrlLib.METHOD_POST" );
        }
        /* Handle the reply according to the server content indication */
        /* For now only text is supported, and media content types are skipped. */

        // Nothing to read
        if ( len == 0 )
            return null;

        // Checked after the zero-length test, so an empty reply with no type still returns null.
        if ( mime_type == null ) {
            throw new UnknownServiceException( "Response conatains no MIME type" );
        }
        if ( mime_type.startsWith( TEXT_MIME_TYPE ) ) {

            // The text path needs a raw stream to read; any other content object raises a
            // ProtocolException with no message.
            if ( ! ( content instanceof InputStream ) )
                throw new ProtocolException();

            // Nothing to read
            if ( len == 0 )
                return null;

            // Response length is known
            if ( len > 0 ) {
                // readFully blocks until exactly len bytes arrive and throws EOFException if the
                // stream ends first; the finally closes the stream either way.
                byte[] response = new byte[ len ];
                DataInputStream in = new DataInputStream( new BufferedInputStream( (InputStream)content ) );
                try {
                    in.readFully( response );
                }
                finally {
                    in.close();
                }
                return response;
            }

            // Response length is unknown: read until end of stream
            BufferedInputStream in = new BufferedInputStream( (InputStream)content );
            // For length -1, bytes are copied one at a time until read returns -1, and the
            // collected array is returned.
            ByteArrayOutputStream os = new ByteArrayOutputStream();
            int b;
            try {
                while ( true ) {
                    b = in.read();
                    if ( b != -1 )
                        os.write( b );
                    else
                        break;
                }
            }
            finally {
                in.close();
            }
            return os.toByteArray();

        }
        else if ( mime_type.startsWith( IMAGE_MIME_TYPE ) ) {
            // TODO supports other MIME types
            return null;
        }
        else
            throw new UnknownServiceException( "Unknown MIME type " + mime_type );
    }
}
