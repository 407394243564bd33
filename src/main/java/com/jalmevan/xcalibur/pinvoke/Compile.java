package com.jalmevan.xcalibur.pinvoke;

import java.io.PrintWriter;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * Collects the generated C++ export code and the C# P/Invoke code, each with its own indentation,
 * and the C++ headers that the exports need.
 */
public class Compile {
	private static final Map<String, String> wrapperClasses_ = new HashMap<String, String>();

	private final PrintWriter cpp_;
	private final PrintWriter cs_;
	private final Set<String> cppIncludes_ = new LinkedHashSet<String>();
	private int cppIndent_ = 0;
	private int csIndent_ = 0;
	private boolean cppLineStart_ = true;
	private boolean csLineStart_ = true;

	public Compile (PrintWriter cpp, PrintWriter cs) {
		cpp_ = cpp;
		cs_ = cs;
	} // constructor(PrintWriter, PrintWriter)

	static Class<?> getRefObjectClass () throws ClassNotFoundException {
		return Class.forName("com.jalmevan.xcalibur.itf.RefObject");
	} // getRefObjectClass()

	/**
	 * The C++ wrapper class registered for a Ref class, or null if it is used as it is.
	 */
	static String getWrapperClass (String shortClassName) {
		return wrapperClasses_.get(shortClassName);
	} // getWrapperClass(String)

	/**
	 * Header names are class names; each is included once, before the first export that needs it.
	 */
	public void addCPPInclude (String className) {
		if (cppIncludes_.add(className))
			cpp_.println("#include \"" + className + ".h\"");
	} // addCPPInclude(String)

	public void incrIndentCPP () { ++cppIndent_; }
	public void decrIndentCPP () { --cppIndent_; }
	public void incrIndentCS () { ++csIndent_; }
	public void decrIndentCS () { --csIndent_; }

	public void printCPP (String s) {
		cppLineStart_ = print(cpp_, s, cppIndent_, cppLineStart_, false);
	}

	public void printlnCPP (String s) {
		cppLineStart_ = print(cpp_, s, cppIndent_, cppLineStart_, true);
	}

	public void printlnCPP () {
		printlnCPP("");
	}

	public void printCS (String s) {
		csLineStart_ = print(cs_, s, csIndent_, csLineStart_, false);
	}

	public void printlnCS (String s) {
		csLineStart_ = print(cs_, s, csIndent_, csLineStart_, true);
	}

	public void printlnCS () {
		printlnCS("");
	}

	/**
	 * Indents only at the start of a line; returns whether the next output starts a line.
	 */
	private static boolean print (PrintWriter out, String s, int indent, boolean lineStart, boolean newline) {
		if (lineStart && !s.isEmpty())
			for (int i = 0; i < indent; ++i)
				out.print("    ");
		out.print(s);
		if (newline)
			out.println();
		return newline;
	} // print(PrintWriter, String, int, boolean, boolean)
} // class Compile
