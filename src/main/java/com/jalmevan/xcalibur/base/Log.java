package com.jalmevan.xcalibur.base;

import java.io.PrintStream;

/**
 * The engine's two log channels: info goes to standard output, errors to standard error.
 */
public class Log {
    private static final Log info_ = new Log(System.out);
    private static final Log err_ = new Log(System.err);

    private final PrintStream out_;

    private Log(PrintStream out) {
        out_ = out;
    }

    public static Log getInfo() {
        return info_;
    }

    public static Log getErr() {
        return err_;
    }

    public void write(String s) {
        out_.print(s);
        out_.flush();
    }

    public void writeln(String s) {
        out_.println(s);
        out_.flush();
    }
}
