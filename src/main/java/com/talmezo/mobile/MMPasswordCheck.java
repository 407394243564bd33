package com.talmezo.mobile;

/**
 * Result of MMAuthor.checkPassword: the verdict and what the password has.
 */
public class MMPasswordCheck {
    public boolean isValidPassword;
    public boolean hasAllowedLength;
    public boolean requiresComplex;
    public boolean hasLowercase;
    public boolean hasUppercase;
    public boolean hasNumeric;
    public boolean hasSpecial;
}
