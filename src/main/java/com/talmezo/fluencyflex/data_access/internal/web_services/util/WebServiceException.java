/*
 * Checked exception for web service failures that adds a soapFault flag to the usual message and
 * cause. Constructors that take no flag delegate with false, so only an explicit Boolean argument
 * marks a SOAP fault.
 */
package com.talmezo.fluencyflex.data_access.internal.web_services.util;

public class WebServiceException extends Exception {

    private final Boolean soapFault;

    /**
     * Sets no message or cause, so getMessage returns null and toString shows message=null.
     */
    public WebServiceException(Boolean soapFault) {
        this.soapFault = soapFault;
    }

    public Boolean isSoapFault() {
        return soapFault;
    }

    @Override
    public String toString() {
        return "WebServiceException{" +
        ", soapFault=" + soapFault+ ", message=" + getMessage() +
        '}';
    }

    public WebServiceException(String message) {
        super(message);
        soapFault = false;
    }

    public WebServiceException(Throwable cause) {
        this(false, cause);
    }

    public WebServiceException(Boolean soapFault, Throwable cause) {
        super(cause);
        this.soapFault = soapFault;
    }

    public WebServiceException(String message, Throwable cause) {
        this(false, message, cause);
    }

    public WebServiceException(Boolean soapFault, String message, Throwable cause) {
        super(message, cause);
        this.soapFault = soapFault;
    }

}
