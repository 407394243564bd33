package com.jalmevan.xcalibur.base;

/**
 * Tokenizer over the characters of a native reader.
 */
public class StreamTokenizer extends Tokenizer {
    private final IReader reader_;

    public StreamTokenizer(IReader reader, SyntaxTable syntax) {
        super(syntax);
        reader_ = reader;
    }

    @Override
    protected int read() {
        return reader_.read();
    }
}
