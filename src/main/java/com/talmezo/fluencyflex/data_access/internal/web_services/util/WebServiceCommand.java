/*
 * Immutable argument for the WebServiceRequest call methods. Each field is set once by a
 * constructor and read back only through its getter, with no checks, so a null envelope or invoker
 * is stored as given.
 */
package com.talmezo.fluencyflex.data_access.internal.web_services.util;

import org.ksoap2.serialization.SoapSerializationEnvelope;

// Holds a SOAP envelope together with its invoking class and whether re-authentication should be attempted.
public class WebServiceCommand {

    private final Class invoker;
    private final SoapSerializationEnvelope soapEnvelope;
    private final boolean attemptToReauthenticate;

    public WebServiceCommand(Class invoker, SoapSerializationEnvelope soapEnvelope, boolean attemptToReauthenticate) {
        this.invoker = invoker;
        this.soapEnvelope = soapEnvelope;
        this.attemptToReauthenticate = attemptToReauthenticate;
    }

    public boolean getAttemptToReauthenticate() {
        return attemptToReauthenticate;
    }

    public Class getInvoker() {
        return invoker;
    }

    public SoapSerializationEnvelope getSoapEnvelope() {
        return soapEnvelope;
    }

    /**
     * Defaults attemptToReauthenticate to true, so only the three-argument constructor can pass
     * false.
     */
    public WebServiceCommand(Class invoker, SoapSerializationEnvelope soapEnvelope) {
        this.invoker = invoker;
        this.soapEnvelope = soapEnvelope;
        this.attemptToReauthenticate = true;
    }
}
