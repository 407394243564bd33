/*
 * Turns the characters given by the subclass's read() into tokens by the character types of its
 * SyntaxTable. Whitespace and comments are skipped, quoted, bracketed and word runs become word
 * tokens, and any other character stands alone. One character of lookahead lives in pushedBack_,
 * so reset() comes before a new input.
 */
package com.jalmevan.xcalibur.base;

/**
 * Splits characters into tokens as a SyntaxTable says. nextToken() returns getTTEOF() at the end,
 * getTTEOL() at a line end if line ends are significant, and otherwise a token whose text
 * getSval() gives.
 */
public abstract class Tokenizer {
    private static final int TT_EOF = -1;
    private static final int TT_EOL = '\n';
    private static final int TT_WORD = -3;

    private SyntaxTable syntax_;
    private boolean eolIsSignificant_ = false;
    private String sval_ = null;
    /**
     * -2 marks no lookahead, since -1, the end of input, may itself be pushed back after a word.
     */
    private int pushedBack_ = -2;

    protected Tokenizer(SyntaxTable syntax) {
        syntax_ = (syntax == null) ? new SyntaxTable() : syntax;
    }

    public static int getTTEOF() {
        return TT_EOF;
    }

    public static int getTTEOL() {
        return TT_EOL;
    }

    /**
     * The next character of the input, or -1 at its end.
     */
    protected abstract int read();

    /**
     * Forgets a character read ahead, for a new input.
     */
    protected void reset() {
        pushedBack_ = -2;
        sval_ = null;
    }

    private int nextChar() {
        if (pushedBack_ != -2) {
            int c = pushedBack_;
            pushedBack_ = -2;
            return c;
        }
        return read();
    }

    public SyntaxTable getSyntaxTable() {
        return syntax_;
    }

    public void eolIsSignificant(boolean flag) {
        eolIsSignificant_ = flag;
    }

    public String getSval() {
        return sval_;
    }

    public int nextToken() {
        int c = nextChar();
        while (true) {
            if (c < 0) {
                sval_ = null;
                return TT_EOF;
            }
            // CR LF counts as one line end, and a character after a lone CR is pushed back. Line
            // ends that aren't significant are skipped like whitespace.
            if (c == '\r' || c == '\n') {
                if (c == '\r') {
                    int d = nextChar();
                    if (d != '\n') {
                        pushedBack_ = d;
                    }
                }
                if (eolIsSignificant_) {
                    sval_ = "\n";
                    return TT_EOL;
                }
            } else {
                byte type = syntax_.getType(c);
                // The loop re-examines the line end that stops a comment, so a comment line still
                // gives TT_EOL.
                if (type == SyntaxTable.COMMENT) {
                    do {
                        c = nextChar();
                    } while (c >= 0 && c != '\n' && c != '\r');
                    continue;
                }
                if (type != SyntaxTable.WHITE) {
                    break;
                }
            }
            c = nextChar();
        }

        StringBuilder sb = new StringBuilder();
        byte type = syntax_.getType(c);
        // The same character closes the quote and is dropped. With escapes on, a backslash keeps
        // the next character literally, and input that ends first returns the text read so far.
        if (type == SyntaxTable.QUOTE) {
            int quote = c;
            while ((c = nextChar()) >= 0 && c != quote) {
                if (c == '\\' && syntax_.hasEscapes()) {
                    c = nextChar();
                    if (c < 0) {
                        break;
                    }
                }
                sb.append((char) c);
            }
        } else if (type == SyntaxTable.OPEN) {
            // Any CLOSE character closes any OPEN one, and only the outer pair is dropped: with (
            // and ) as OPEN and CLOSE, (a(b)c) gives a(b)c.
            int depth = 1;
            while ((c = nextChar()) >= 0) {
                byte t = syntax_.getType(c);
                if (t == SyntaxTable.OPEN) {
                    depth++;
                } else if (t == SyntaxTable.CLOSE && --depth == 0) {
                    break;
                }
                sb.append((char) c);
            }
        } else if (type == SyntaxTable.WORD || (c == '\\' && syntax_.hasEscapes())) {
            while (c >= 0 && c != '\n' && c != '\r') {
                if (c == '\\' && syntax_.hasEscapes()) {
                    c = nextChar();
                    if (c < 0) {
                        break;
                    }
                } else if (syntax_.getType(c) != SyntaxTable.WORD) {
                    break;
                }
                sb.append((char) c);
                c = nextChar();
            }
            // The character that ended the word, possibly -1, is kept for the next call.
            pushedBack_ = c;
        } else {
            // A character code is never negative, so it can't be taken for TT_EOF or TT_WORD.
            sval_ = String.valueOf((char) c);
            return c;
        }
        sval_ = sb.toString();
        return TT_WORD;
    }
}
