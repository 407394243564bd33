/*
 * Mutable holder for one password policy: complexity, minimum length, reuse limit, expiry in days,
 * grace logins and two flags. Field initializers supply the defaults, and the setters store values
 * without range checks.
 */
package com.talmezo.mobile;

public class MMUserDefaults {
    public static final int MIN_LEN_COMPLEX_PASSWORD = 8;
    public static final int MIN_LEN_SIMPLE_PASSWORD = 4;
    private boolean doesntExpire;
    /**
     * Left at 0 unless set; getHierarchicalUserDefaults raises it to 8 for admins.
     */
    private int minPasswordLength;
    private boolean notReusable;
    private int reuseLimit = 6;
    private int expireInDays = 90;

    /**
     * Full grace count; setGraceLoginsRemainingFromLocation writes it, or one less, clamped at 0.
     */
    private int graceLoginsFromLocation = 3;
    private boolean requireComplexPassword = true;

    public int getExpireInDays() {
        return this.expireInDays;
    }

    public int getGraceLoginsFromLocation() {
        return this.graceLoginsFromLocation;
    }

    public int getMinPasswordLength() {
        return this.minPasswordLength;
    }

    public int getReuseLimit() {
        return this.reuseLimit;
    }

    public boolean isDoesntExpire() {
        return this.doesntExpire;
    }

    public boolean isNotReusable() {
        return this.notReusable;
    }

    public boolean isRequireComplexPassword() {
        return this.requireComplexPassword;
    }

    public void setDoesntExpire(boolean doesntExpire) {
        this.doesntExpire = doesntExpire;
    }

    public void setExpireInDays(int expireInDays) {
        this.expireInDays = expireInDays;
    }

    public void setGraceLoginsFromLocation(int graceLoginsFromLocation) {
        this.graceLoginsFromLocation = graceLoginsFromLocation;
    }

    public void setMinPasswordLength(int minPasswordLength) {
        this.minPasswordLength = minPasswordLength;
    }

    public void setNotReusable(boolean notReusable) {
        this.notReusable = notReusable;
    }

    public void setRequireComplexPassword(boolean requireComplexPassword) {
        this.requireComplexPassword = requireComplexPassword;
    }

    public void setReuseLimit(int reuseLimit) {
        this.reuseLimit = reuseLimit;
    }

    /**
     * Keeps requireComplexPassword true; getHierarchicalUserDefaults uses this form after any
     * failure.
     */
    public MMUserDefaults() {
    }

    /**
     * Sets only complexity; all other fields keep their initializer values.
     */
    public MMUserDefaults(boolean requireComplexPasword) {
        this.requireComplexPassword = requireComplexPasword;
    }
}
