/*
 * Carries one serializable request to the document service: the action to take, the local document
 * it concerns and the return job that applies. Every constructor stamps a fresh random UUID as the
 * request id. equals and hashCode compare only that id, so two requests with the same type,
 * document and return job are still distinct. Requests built without a document or a return job
 * get a null document id and ReturnJobType.NONE.
 */
package com.talmezo.fluencyflex.data_access.internal.services.document;

import java.io.Serializable;
import java.util.UUID;

public class DocumentServiceRequest implements Serializable
{
    public enum RequestType
    {
        CreateDocument,
        ReturnDocument,
        StartService,
        StopService,
        StopServiceDelayed
    }

    private final RequestType requestType;
    private final String requestId;
    private final String localDocumentId;
    private final ReturnJobType returnJobType;

    /**
     * Start and stop requests name no document, so both factories use the one-argument
     * constructor.
     */
    public static DocumentServiceRequest createStartServiceRequest()
    {
        return new DocumentServiceRequest(RequestType.StartService);
    }

    public static DocumentServiceRequest createStopServiceRequest()
    {
        return new DocumentServiceRequest(RequestType.StopService);
    }

    public DocumentServiceRequest(RequestType requestType)
    {
        this.requestId = UUID.randomUUID().toString();
        this.requestType = requestType;
        this.localDocumentId = null;
        this.returnJobType = ReturnJobType.NONE;
    }

    public DocumentServiceRequest(RequestType requestType, String localDocumentId)
    {
        this.requestId = UUID.randomUUID().toString();
        this.requestType = requestType;
        this.localDocumentId = localDocumentId;
        this.returnJobType = ReturnJobType.NONE;
    }

    public DocumentServiceRequest(RequestType requestType, String localDocumentId, ReturnJobType returnJobType)
    {
        this.requestId = UUID.randomUUID().toString();
        this.requestType = requestType;
        this.localDocumentId = localDocumentId;
        this.returnJobType = returnJobType;
    }

    public String getLocalDocumentId()
    {
        return localDocumentId;
    }

    public String getRequestId()
    {
        return requestId;
    }

    public RequestType getRequestType()
    {
        return requestType;
    }

    public ReturnJobType getReturnJobType()
    {
        return returnJobType;
    }

    @Override
    public boolean equals(Object o)
    {
        if (this == o)
            return true;
        // The exact-class check means a subclass instance never equals a DocumentServiceRequest,
        // even when it has the same request id.
        if (o == null || DocumentServiceRequest.class != o.getClass())
            return false;

        DocumentServiceRequest documentServiceRequest = (DocumentServiceRequest) o;

        // Only the generated id decides equality, so a request equals nothing but itself and
        // copies of it, such as a deserialized one.
        return requestId.equals(documentServiceRequest.requestId);
    }

    @Override
    public int hashCode()
    {
        // This hashes the same field that equals compares, which keeps requests consistent as
        // hash-set or map keys.
        return requestId.hashCode();
    }

    @Override
    public String toString()
    {
        return "DocumentServiceRequest{" +
                "requestType=" + requestType +
                ", requestId='" + requestId + '\'' +
                ", localDocumentId='" + localDocumentId + '\'' +
                ", returnJobType=" + returnJobType +
                '}';
    }
}
