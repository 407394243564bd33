package com.talmezo.capd.client;

/**
 * One named section of the document text submitted to CAPD.
 */
public class CapdSection {
    private final String name;
    private final String text;

    public CapdSection(String name, String text) {
        this.name = name;
        this.text = text;
    }

    public String getName() {
        return name;
    }

    public String getText() {
        return text;
    }
}
