package com.talmezo.fluencyflex.data_access.internal.web_services.beans;

/**
 * POJO class to model a Multipart MIME entity.
 * Multipart entities are typically used to transport binary data and XML.
 * See <a href="https://www.w3.org/Protocols/rfc1341/7_2_Multipart.html">MIME: Multipart Entities</a>
 */
public class MultipartResponse {

    /**
     * Defines the disposition of the entity.
     */
    public enum ContentType {XML, Binary, Unknown};

    /**
     * Content type
     */
    private ContentType contentType;

    /**
     * Content disposition
     */
    private String contentId;

    /**
     * Payload of a multipart MIME entity.
     * It usually contains Binary data such as audio.
     * For multipart responses containing other nested multipart responses, this member is {@literal null}.
     */
    private byte[] data;

    /**
     * Default constructor
     */
    public MultipartResponse() {
    }

    public String getContentId() {
        return contentId;
    }

    public ContentType getContentType() {
        return contentType;
    }

    /**
     * Returns the stored array itself, so changes by the caller alter this response.
     */
    public byte[] getData() {
        return data;
    }

    public void setContentId(String contentId) {
        this.contentId = contentId;
    }

    public void setContentType(ContentType contentType) {
        this.contentType = contentType;
    }

    /**
     * Stores the array without copying. It is null for responses that contain nested multipart
     * parts.
     */
    public void setData(byte[] data) {
        this.data = data;
    }

    @Override
    public String toString() {
        // Prints only the byte count, never the payload. Null data prints "dataLength=null".
        return "MultipartResponse{" +
                "contentType=" + contentType +
                ", contentId='" + contentId + '\'' +
                ", dataLength=" + (data == null ? null : data.length) +
                '}';
    }
}
