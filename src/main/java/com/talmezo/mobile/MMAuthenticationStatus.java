/*
 * A mutable holder for an account's authentication state. Its defaults describe an enabled account
 * whose password has not expired, with 3 grace logins. The setters store values as given, with no
 * validation or cross-checks, so passwordExpired and passwordExpiration can disagree, and null is
 * accepted for the date and the enum.
 */
package com.talmezo.mobile;

import java.util.Date;

public class MMAuthenticationStatus
{
    public enum PasswordExpiration
    {
        NotExpired,
        WithinGracePeriod,
        RequiredImmediately
    }

    private PasswordExpiration  passwordExpiration = PasswordExpiration.NotExpired;
    private boolean             accountEnabled     = true;
    private boolean             passwordExpired    = false;
    private int                 graceLogins        = 3;
    /**
     * Long.MAX_VALUE milliseconds is the latest Date that can be represented, so a default status
     * compares as expiring after any real date.
     */
    private Date                expirationDate     = new Date( Long.MAX_VALUE );

    public Date getExpirationDate(){
        return expirationDate;
    }

    public int getGraceLogins(){
        return graceLogins;
    }

    public PasswordExpiration getPasswordExpiration(){
        return passwordExpiration;
    }

    public boolean isAccountEnabled(){
        return accountEnabled;
    }

    public boolean isPasswordExpired(){
        return passwordExpired;
    }

    public void setAccountEnabled( boolean accountEnabled ){
        this.accountEnabled = accountEnabled;
    }

    public void setExpirationDate( Date expirationDate ){
        this.expirationDate = expirationDate;
    }

    public void setGraceLogins( int graceLogins ){
        this.graceLogins = graceLogins;
    }

    public void setPasswordExpiration( PasswordExpiration passwordExpiration ){
        this.passwordExpiration = passwordExpiration;
    }

    public void setPasswordExpired( boolean passwordExpired ){
        this.passwordExpired = passwordExpired;
    }
}
