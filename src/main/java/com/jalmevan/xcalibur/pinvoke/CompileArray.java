package com.jalmevan.xcalibur.pinvoke;

/**
 * An array parameter: C# hands it over as an IncomingArrayInfo block in unmanaged memory, which
 * the C++ side reads as IncomingArrayInfo*.
 */
public class CompileArray extends CompileObject {

	public CompileArray (Class<?> pclass, String pname) {
		super(pclass, pname);
	} // constructor(Class<?>, String)

	@Override
	public void initVar (Compile compile) {
		compile.printlnCS("IntPtr " + getTempName() + " = IntPtr.Zero;");
	} // initVar(Compile)

	@Override
	public void getVar (Compile compile) {
		compile.printlnCS(getTempName() + " = IncomingArrayInfo.FromArray(" + getName() + ");");
		csCleanup_.addFirst(checkNullAndFree(getTempName()));
	} // getVar(Compile)
} // class CompileArray
