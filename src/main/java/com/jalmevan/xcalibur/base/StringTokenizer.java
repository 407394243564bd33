package com.jalmevan.xcalibur.base;

/**
 * Tokenizer over a string.
 */
public class StringTokenizer extends Tokenizer {
    private String string_;
    private int pos_ = 0;

    public StringTokenizer(String s) {
        this(s, null);
    }

    public StringTokenizer(String s, SyntaxTable syntax) {
        super(syntax);
        string_ = s;
    }

    /**
     * Starts over on another string, keeping the syntax table and settings.
     */
    public void changeString(String s) {
        string_ = s;
        pos_ = 0;
        reset();
    }

    @Override
    protected int read() {
        return (pos_ < string_.length()) ? string_.charAt(pos_++) : -1;
    }
}
