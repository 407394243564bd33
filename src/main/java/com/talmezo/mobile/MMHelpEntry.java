package com.talmezo.mobile;

/**
 * One help line: what to say, and what it writes or does.
 */
public class MMHelpEntry {
    public String mHelpText;
    public String mHelpDescription;

    public MMHelpEntry(String helpText, String helpDescription) {
        this.mHelpText = helpText;
        this.mHelpDescription = helpDescription;
    }
}
