/*
 * Sends SOAP requests through ksoap2 and turns the reply, or any transport failure, into a
 * SoapObject or a WebServiceException. Both public makeWebServiceCall overloads pass no extra HTTP
 * headers and hand off to the protected three-argument method. One of them uses
 * URLUtil.getFFTURL() as the URL and the other uses a URL the caller gives. The protected method
 * builds a new HttpTransportSE for each call from the two timeout fields, sends the command's
 * envelope, and reads the reply back out of that same envelope. Because each call reads the fields
 * when it builds its transport, the setters only affect later calls.
 */
package com.talmezo.fluencyflex.data_access.internal.web_services.util;

import com.talmezo.fluencyflex.DependencyInjectionDelegate;
import com.talmezo.fluencyflex.FlexApplication;
import com.talmezo.fluencyflex.data_access.Connections;

import java.io.IOException;
import java.lang.reflect.Method;
import java.util.List;

import org.ksoap2.HeaderProperty;
import org.ksoap2.SoapFault;
import org.ksoap2.transport.HttpTransportSE;
import org.ksoap2.serialization.SoapObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Holds generic methods for tasks that are used by every web service call
 */
public class WebServiceRequestImpl implements WebServiceRequest {

    private static final Logger logger = LoggerFactory.getLogger(WebServiceRequestImpl.class.getSimpleName());

    /**
     * Connection timeout given to each new HttpTransportSE; it starts at 30000 and can be replaced
     * through setTimeout.
     */
    private int timeout = 30000;
    /**
     * Read timeout applied through setReadTimeout on each new transport; it starts at 20000.
     */
    private int readTimeOut = 20000;


    @Override
    public SoapObject makeWebServiceCall(final WebServiceCommand command) throws WebServiceException {
        return makeWebServiceCall(command, null, URLUtil.getFFTURL());
    }

    @Override
    public SoapObject makeWebServiceCallSimulate(final WebServiceCommand command) throws WebServiceException {
        // Always fails without touching the network, so callers can exercise their
        // WebServiceException handling.
        throw new WebServiceException("Simulated error");
    }

    @Override
    public void setReadTimeOut(final int readTimeOut) {
        this.readTimeOut = readTimeOut;
    }

    @Override
    public void setTimeout(final int timeout) {
        this.timeout = timeout;
    }

    @Override
    public SoapObject makeWebServiceCall(final WebServiceCommand command, final String url) throws WebServiceException {
        return makeWebServiceCall(command, null, url);
    }


    /**
     * headerList may be null, and both public overloads pass null. The command's envelope carries
     * the request and, once ht.call returns, also holds the reply, which is why bodyIn is read
     * from it afterwards.
     */
    protected SoapObject makeWebServiceCall(final WebServiceCommand command, final List<HeaderProperty> headerList, String url) throws WebServiceException {
        logger.info("Sending " + command.getInvoker().getSimpleName() + " request to " + url);
        final HttpTransportSE ht = new HttpTransportSE(url, this.timeout);
        ht.debug = false;
        ht.setReadTimeout(this.readTimeOut);
        String response = null;
        SoapObject svcrsp = null;
        try {
            // For the DEV connection an optional trust manager class is loaded by reflection, if present
            if (DependencyInjectionDelegate.getDataAccessComponent()
                    .preferenceManager()
                    .getCurrentConnectionValue() == Connections.DEV) {
                try {
                    if (((FlexApplication) DependencyInjectionDelegate.getDataAccessComponent().applicationContext())
                            .isClass("com.talmezo.fluencyflex.data_access.internal.web_services.util.TrustManagerManipulator")) {
                        Class clazz = Class.forName("com.talmezo.fluencyflex.data_access.internal.web_services.util.TrustManagerManipulator");
                        Method method = clazz.getDeclaredMethod("allowAllSSL");
                        method.invoke(null);
                        logger.debug("Trustmanager loaded");
                    } else {
                        logger.debug("Trustmanager not loaded");
                    }
                } catch (final Exception e) {
                    logger.error("Error while loading trust manager:", e);
                }
            }

            // The SOAP action is passed as null; ksoap2 writes the parsed reply into the
            // envelope's bodyIn.
            ht.call(null, command.getSoapEnvelope(), headerList);

            // If bodyIn is still null after the call, svcrsp stays null and the method returns
            // null instead of failing.
            if (command.getSoapEnvelope().bodyIn != null) {
                if (command.getSoapEnvelope().bodyIn instanceof SoapFault) {
                    // In ksoap2 SoapFault extends IOException, so this throw is caught by the
                    // IOException handler below and wrapped with the true flag.
                    throw (SoapFault) command.getSoapEnvelope().bodyIn;
                } else {
                    svcrsp = (SoapObject) command.getSoapEnvelope().bodyIn;
                }
            }
        } catch (final org.ksoap2.transport.HttpResponseException hex) {
            // HttpResponseException is itself an IOException, so this catch has to stay ahead of
            // the IOException one; otherwise non-success statuses would reach the generic handler
            // and lose their status code in the message.
            logger.error(command.getInvoker().getSimpleName() + " HttpResponseException Status: " + hex.getStatusCode(), hex);
            throw new WebServiceException("HTTP Response Code: " + hex.getStatusCode(), hex);
        } catch (final XmlPullParserException xppe) {
            logger.error(command.getInvoker().getSimpleName() + " XmlPullParserException Response parsing exception", xppe);
            throw new WebServiceException("SOAP parsing error", xppe);
        } catch (final IOException ioe) {
            // Server faults get the true flag whether ksoap2 threw them or the code above rethrew
            // them; any other I/O error uses the plain constructor.
            if (ioe instanceof SoapFault) {
                logger.error(command.getInvoker().getSimpleName() + " Server returned SoapFault", ioe);
                throw new WebServiceException(true, ioe);
            } else {
                logger.error(command.getInvoker().getSimpleName() + " IOException", ioe);
                throw new WebServiceException(ioe);
            }
        }
        response = ht.responseDump;
        return svcrsp;
    }
}
