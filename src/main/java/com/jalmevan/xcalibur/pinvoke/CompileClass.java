package com.jalmevan.xcalibur.pinvoke;

/**
 * Names used for a whole wrapped class.
 */
public class CompileClass {

	/**
	 * The C# class that wraps native objects of the given Java class. The C# wrappers carry the
	 * Java class names, so the name is the same.
	 */
	static String concreteName (String shortClassName) {
		return shortClassName;
	} // concreteName(String)
} // class CompileClass
