package com.atlassian.jconnect.droid.net;

import cz.msebera.android.httpclient.client.o.a_2;
import cz.msebera.android.httpclient.conn.ssl.f_2;
import cz.msebera.android.httpclient.conn.ssl.g_2;

import cz.msebera.android.httpclient.p0.i.e_2;
import cz.msebera.android.httpclient.p0.i.j;
import cz.msebera.android.httpclient.p0.i.k;

import java.security.NoSuchAlgorithmException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Utility {
    static Logger logger = LoggerFactory.getLogger(Utility.class.getSimpleName());

    /**
     * Never returns null. Any exception falls back to k.a(), which is built without requestConfig.
     */
    public static e_2 getHttpClient() {
        try {
            g_2 sslContextBuilder = new g_2();
            sslContextBuilder.b();
            f_2 sslSocketFactory = new f_2(sslContextBuilder.a());
            a_2.a_3 requestConfigBuilder = a_2.q();
            // HttpClientExtended.getHttpClient repeats these steps with 60000, so a change to any
            // other step here belongs there too.
            requestConfigBuilder.d(10000);
            requestConfigBuilder.a(10000);
            requestConfigBuilder.b(10000);
            requestConfigBuilder.f(false);
            a_2 requestConfig = requestConfigBuilder.a();
            j builder = k.b();
            builder.a(sslSocketFactory);
            builder.a(requestConfig);
            builder.b();
            builder.c();
            builder.d();

            return builder.a();
        } catch (NoSuchAlgorithmException e) {
            logger.error("NoSuchAlgorithmException occurred while getting the httpClient, return a default client - Stack Trace:", e);
            return k.a();
        } catch (Exception e) {
            logger.error("An exception occurred while getting the httpClient, return a default client - Stack Trace:");
            e.printStackTrace();
            return k.a();
        }
    }
}
