package com.jalmevan.xcalibur.base;

/**
 * Tells a Tokenizer what each character is. By default letters, digits and non-ASCII characters
 * make up words, characters up to the space are white space, and every other character is a token
 * of its own.
 */
public class SyntaxTable {
    static final byte WHITE = 0;
    static final byte WORD = 1;
    static final byte SINGLE = 2;
    static final byte QUOTE = 3;
    static final byte COMMENT = 4;
    static final byte OPEN = 5;
    static final byte CLOSE = 6;

    private final byte[] types_ = new byte[256];
    private boolean escapes_ = false;

    public SyntaxTable() {
        for (int c = 0; c < types_.length; c++) {
            types_[c] = (c <= ' ') ? WHITE
                    : (Character.isLetterOrDigit((char) c) || c >= 128) ? WORD : SINGLE;
        }
    }

    /**
     * Everything but white space belongs to words; no quotes, comments or escapes.
     */
    public void plainSyntax() {
        for (int c = 0; c < types_.length; c++) {
            types_[c] = (c <= ' ') ? WHITE : WORD;
        }
        escapes_ = false;
    }

    /**
     * Tcl list syntax: words separated by white space, "..." and {...} (nested) group words with
     * blanks into one element, and a backslash takes the next character as it is.
     */
    public void tclListSyntax() {
        plainSyntax();
        quoteChar('"');
        types_['{'] = OPEN;
        types_['}'] = CLOSE;
        escapes_ = true;
    }

    /**
     * Makes c an ordinary part of words.
     */
    public void ordinaryChar(char c) {
        setType(c, WORD);
    }

    /**
     * c starts a comment that runs to the end of the line.
     */
    public void commentChar(char c) {
        setType(c, COMMENT);
    }

    /**
     * c opens and closes a string token.
     */
    public void quoteChar(char c) {
        setType(c, QUOTE);
    }

    private void setType(char c, byte type) {
        if (c < types_.length) {
            types_[c] = type;
        }
    }

    byte getType(int c) {
        return (c < types_.length) ? types_[c] : WORD;
    }

    boolean hasEscapes() {
        return escapes_;
    }
}
