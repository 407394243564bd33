/*
 * Holds a user's account details (identifier, primary email, one security question and answer), an
 * authentication status and whether the server was reached; every setter stores its value without
 * checks.
 */
package com.talmezo.mobile;

public class MMUserAccountSettings {

    private String userOid;
    private String emailPrimary;
    private String securityQuestion1;
    private String securityAnswer1;

    /**
     * The constructor replaces this with another fresh status, so getStatus returns non-null until
     * setStatus is given null.
     */
    private MMAuthenticationStatus status = new MMAuthenticationStatus();
    /**
     * Stays false until a caller records a successful contact.
     */
    private boolean successfullyContactedServer;

    public MMUserAccountSettings() {
        setStatus(new MMAuthenticationStatus());
    }

    /**
     * Builds a new instance on each call, so callers never share one object through it.
     */
    public static MMUserAccountSettings defaultUserAccountSettings() {
        return new MMUserAccountSettings();
    }

    public String getEmailPrimary() {
        return emailPrimary;
    }

    public void setEmailPrimary(String emailPrimary) {
        this.emailPrimary = emailPrimary;
    }

    public String getSecurityAnswer1() {
        return securityAnswer1;
    }

    public void setSecurityAnswer1(String securityAnswer1) {
        this.securityAnswer1 = securityAnswer1;
    }

    public String getSecurityQuestion1() {
        return securityQuestion1;
    }

    public void setSecurityQuestion1(String securityQuestion1) {
        this.securityQuestion1 = securityQuestion1;
    }

    public MMAuthenticationStatus getStatus() {
        return status;
    }

    public void setStatus(MMAuthenticationStatus status) {
        this.status = status;
    }

    public String getUserOid() {
        return userOid;
    }

    public void setUserOid(String userOid) {
        this.userOid = userOid;
    }

    public boolean isSuccessfullyContactedServer() {
        return successfullyContactedServer;
    }

    public void setSuccessfullyContactedServer(boolean successfullyContactedServer) {
        this.successfullyContactedServer = successfullyContactedServer;
    }
}
