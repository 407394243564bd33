/*
 * Holds the six values that RPTokenRequestFactory substitutes into the request template; each
 * getter returns its field exactly as given, with no checks.
 */
package android.mmnet.mmodal.com.activeauthentication;

public class RPTokenRequestParameters {

    private String createdDate;
    private String expiryDate;
    private String requestTo;
    private String appliesTo;
    private String assertion;
    private String keyIdentifier;

    /**
     * Argument order differs from field order: requestTo comes first, before the two dates, and
     * keyID is stored as keyIdentifier.
     */
    public RPTokenRequestParameters(String requestTo,String createdDate, String expiryDate, String appliesTo, String assertion, String keyID) {
        this.createdDate = createdDate;
        this.expiryDate = expiryDate;
        this.requestTo = requestTo;
        this.appliesTo = appliesTo;
        this.assertion = assertion;
        this.keyIdentifier = keyID;
    }

    public String getAppliesTo() {
        return appliesTo;
    }

    public String getAssertion() {
        return assertion;
    }

    public String getCreatedDate() {
        return createdDate;
    }

    public String getExpiryDate() {
        return expiryDate;
    }

    public String getKeyIdentifier() {
        return keyIdentifier;
    }

    public String getRequestTo() {
        return requestTo;
    }
}
