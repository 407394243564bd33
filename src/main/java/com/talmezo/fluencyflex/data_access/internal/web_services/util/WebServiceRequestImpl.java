package com.talmezo.fluencyflex.data_access.internal.web_services.util;

import com.talmezo.fluencyflex.DependencyInjectionDelegate;
import com.talmezo.fluencyflex.FlexApplication;
import com.talmezo.fluencyflex.data_access.Connections;

import java.io.IOException;
import java.lang.reflect.Method;
import java.util.List;

import org.ksoap2.a_2;
import org.ksoap2.c_2;
import org.ksoap2.d.b_2;
import org.ksoap2.serialization.SoapObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Holds generic methods for tasks that are used by every web service call
 */
public class WebServiceRequestImpl implements WebServiceRequest {

    private static final Logger logger = LoggerFactory.getLogger(WebServiceRequestImpl.class.getSimpleName());

    private int timeout = 30000;
    private int readTimeOut = 20000;


    @Override
    public SoapObject makeWebServiceCall(final WebServiceCommand command) throws WebServiceException {
        return makeWebServiceCall(command, null, URLUtil.getFFTURL());
    }

    @Override
    public SoapObject makeWebServiceCallSimulate(final WebServiceCommand command) throws WebServiceException {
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


    protected SoapObject makeWebServiceCall(final WebServiceCommand command, final List<a_2> headerList, String url) throws WebServiceException {
        logger.info("Sending " + command.getInvoker().getSimpleName() + " request to " + url);
        final b_2 ht = new b_2(url, this.timeout);
        ht.e = false;
        ht.a(this.readTimeOut);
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

            ht.a((String) null, command.getSoapEnvelope(), headerList);

            if (command.getSoapEnvelope().a != null) {
                if (command.getSoapEnvelope().a instanceof c_2) {
                    throw (c_2) command.getSoapEnvelope().a;
                } else {
                    svcrsp = (SoapObject) command.getSoapEnvelope().a;
                }
            }
        } catch (final org.ksoap2.d.a_2 hex) {
            logger.error(command.getInvoker().getSimpleName() + " HttpResponseException Status: " + hex.a(), hex);
            throw new WebServiceException("HTTP Response Code: " + hex.a(), hex);
        } catch (final XmlPullParserException xppe) {
            logger.error(command.getInvoker().getSimpleName() + " XmlPullParserException Response parsing exception", xppe);
            throw new WebServiceException("SOAP parsing error", xppe);
        } catch (final IOException ioe) {
            if (ioe instanceof c_2) {
                logger.error(command.getInvoker().getSimpleName() + " Server returned SoapFault", ioe);
                throw new WebServiceException(true, ioe);
            } else {
                logger.error(command.getInvoker().getSimpleName() + " IOException", ioe);
                throw new WebServiceException(ioe);
            }
        }
        response = ht.g;
        return svcrsp;
    }
}
