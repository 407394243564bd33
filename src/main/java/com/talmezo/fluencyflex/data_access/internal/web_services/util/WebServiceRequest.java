/*
 * Contract for sending a WebServiceCommand and getting the response back as a SoapObject, with
 * every call method reporting failure through WebServiceException; each of the two setters takes
 * one int timeout.
 */
package com.talmezo.fluencyflex.data_access.internal.web_services.util;

import org.ksoap2.serialization.SoapObject;

public interface WebServiceRequest {

    public SoapObject makeWebServiceCall(final WebServiceCommand webServiceCmd) throws WebServiceException;
    public SoapObject makeWebServiceCallSimulate(final WebServiceCommand webServiceCmd) throws WebServiceException;
    public SoapObject makeWebServiceCall(final WebServiceCommand webServiceCmd, final String strSimulatorPath) throws WebServiceException;
    void setTimeout(int timeout);
    void setReadTimeOut(int timeout);


}
