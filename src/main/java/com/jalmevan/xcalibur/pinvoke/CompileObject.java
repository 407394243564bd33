package com.jalmevan.xcalibur.pinvoke;

import java.util.LinkedList;

/**
 * This class represents a single parameter or a return type, including
 * the type and the name the parameter is to receive.  It knows how to
 * declare that parameter in C++ and in C#.
 */
public class CompileObject {
	Class<?> class_;			// parameter class
	String className_;
	String name_;				// parameter name
	/**
	 * Set only for strings and arrays; otherwise getTempName falls back to name_.
	 */
	String tempName_;			// parameter name when string or array
	LinkedList<String[]> csCleanup_;

	public CompileObject (Class<?> pclass, String pname) {
		class_ = pclass;
		className_ = class_.getName();
		name_ = pname;

		int dot = className_.lastIndexOf('.');
		if (dot > -1)
			className_ = className_.substring(dot + 1);
		if (isString() || isArray())
			tempName_ = "p"+upcaseInitial(name_);
		// Filled by getVar and returnValue, then emitted by freeVar.
		csCleanup_ = new LinkedList<String[]>();
	} // constructor(Class<?>, String)

	/**
	 * If c is an array type, then returns the component type of the array.
	 * If c is not an array type, then c is returned.
	 */
	public static Class<?> baseType (Class<?> c) {
		if (c.isArray())
			return c.getComponentType();
		else
			return c;
	} // baseType(Class<?>)

	/**
	 * Given the name of a C# variable, returns lines checking it for null
	 * and calling FreeHGlobal.
	 */
	public static String[] checkNullAndFree (String name) {
		// For example, "pArg1" gives three lines: the null check, Marshal.FreeHGlobal(pArg1), and
		// the closing brace.
		return new String[] {"if (" + name + " != IntPtr.Zero) {",
				"  Marshal.FreeHGlobal(" + name + ");", "}" };
	} // checkNullAndFree(String)

	/**
	 * Given the name of a C# array variable, returns lines for looping
	 * through each index of the array checking for null and calling
	 * FreeHGlobal for each index of the array.
	 */
	public static String[] checkNullAndFreeArrayContents (String name) {
		return new String[] {"for (int i = 0; i < " + name + ".Length; ++i) {",
				"  if (" + name + "[i] != IntPtr.Zero) {",
				"    Marshal.FreeHGlobal(" + name + "[i]);", "  }", "}" };
	} // checkNullAndFreeArrayContents(String)

	static String classShortName (Class<?> thisclass) {
		String shortClassName;
		String className = thisclass.getName();
		int dot = className.lastIndexOf('.');
		if (dot > -1)
			shortClassName = className.substring(dot+1);
		else
			shortClassName = className;
		return shortClassName;
	} // classShortName(Class<?>)

	/**
	 * Extracts the base class of the array and returns the base class using
	 * C# mappings of the C++/Java types.
	 */
	public static String csType (Class<?> thisclass) {
		Class<?> base = baseType(thisclass);
		String baseTypeName = base.getName();
		String retval = baseTypeName;
		switch (baseTypeName) {
		case "java.lang.String":
			retval = "string";
			break;
		case "byte":
			retval = "byte";
			break;
		case "short":
			retval = "short";
			break;
		case "char":
			retval = "char";
			break;
		case "int":
			retval = "int";
			break;
		case "long":
			retval = "long";
			break;
		case "float":
			retval = "float";
			break;
		case "double":
			retval = "double";
			break;
		case "void":
			retval = "void";
			break;
		case "boolean":
			retval = "bool";
			break;
		default:
			if (isRefObject(base))
			  retval = base.isArray() ? "XXX:Array:2:"+baseTypeName
					                  : CompileClass.concreteName(classShortName(base));
			else
			  retval = "XXX:UknownType:"+baseTypeName;
			break;
		} // switch on the type of the base class

		// "[]" is appended once, whatever the depth of the array.
		if (thisclass.isArray())
			retval += "[]";
		return retval;
	} // csType(Class<?>)

	static String downcaseInitial (String name) {
		if (name != null && name.length() > 0)
			name = name.substring(0,1).toLowerCase()+name.substring(1);
		return name;
	} // downcaseInitial(String)

	public static boolean isRefObject (Class<?> pClass) {
		try {
			return Compile.getRefObjectClass().isAssignableFrom(pClass);
		}
		catch (ClassNotFoundException ex) {
			// Printed on every lookup while the class cannot be found.
			System.err.println("ERROR: com.jalmevan.xcalibur.itf.RefObject not found.");
			return false;
		}
	} // isRefObject(Class<?>)

	/**
	 * boolean maps to int, which the C# side converts back with Convert.ToBoolean. "String" is a
	 * marker tested by isString, not a C++ type. Every array becomes IncomingArrayInfo*.
	 */
	public static String pinvokeType (Class<?> arg) {
		String retval = null;
		if (arg.isArray())
			return "IncomingArrayInfo*";

		String className = arg.getName();
		switch (className) {
		case "byte": retval = "unsigned char"; break;
		case "char": retval = "char"; break;
		case "int": retval = "int"; break;
		case "long": retval = "long"; break;
		case "short": retval = "short"; break;
		case "boolean": retval = "int"; break;
		case "float": retval = "float"; break;
		case "double": retval = "double"; break;
		case "void": retval = "void"; break;
		case "java.lang.String": retval = "String"; break;
		default:
			if (isRefObject(arg))
				retval = classShortName(arg)+"*";
			else
				retval = "XXX:UknownType:"+className;
			break;
		} // switch on the type of the base class

		return retval;
	} // pinvokeType(Class<?>)

	static String upcaseInitial (String name) {
		if (name != null && name.length() > 0)
			name = name.substring(0,1).toUpperCase()+name.substring(1);
		return name;
	} // upcaseInitial(String)

	public Class<?> baseType () {
		return baseType(class_);
	} // baseType()

	/**
	 * Strings, arrays and Ref objects cross the boundary as raw pointers.
	 */
	public String csNativeType () {
		if (isString() || isArray() || isRefObject())
			return "IntPtr";
		else
			return csType(class_);
	} // csNativeType()

	public String csParamType () {
		return csType(class_);
	} // csParamType()

	public String csReturnType () {
		return csType(class_);
	} // csReturnType()

	public String csType () {
		return csType(class_);
	} // csType()

	/**
	 * This generates any C# statements needed to free any variables used
	 * to pass between C# and C++.
	 */
	public void freeVar (Compile compile) {
		for (String[] freeContents : csCleanup_)
			for (String substring : freeContents) {
				compile.printlnCS(substring);
			}
	} // freeVar(Compile)

	public String getClassName () {
		return className_;
	} // getClassName()

	public Class<?> getClassObject () {
		return class_;
	} // getClassObject()

	/**
	 * Returns the name as it appears in C#.
	 */
	public String getCsName () {
		return name_;
	} // getCsName()

	/**
	 * Returns the name as it appears in C++.
	 */
	public String getName () {
		return name_;
	} // getName()

	/**
	 * Differs from pinvokeType: strings become const char*, and a registered wrapper class
	 * replaces the Ref class name.
	 */
	public String getPInvokeType () {
		if (isString())
			return "const char*";
		else if (isRefObject()) {
			String shortClassName = classShortName(class_);
			String wrapper = Compile.getWrapperClass(shortClassName);
			if (wrapper != null)
				shortClassName = wrapper;
			return shortClassName+"*";
		} // class implements RefObject - pointer to Ref object, not instance directly
		else
			return pinvokeType(class_);
	} // getPInvokeType()

	public String getTempName () {
		return tempName_ == null ? name_ : tempName_;
	} // getTempName()

	/**
	 * This generates any C# statements or the C++ statements needed to
	 * pass variables between C# and C++.
	 */
	public void getVar (Compile compile) {
		// Any type that is neither primitive, String nor Ref object, arrays included, aborts
		// generation with an Error.
		if (isPrimitive())
			; // already mapped automatically
		else if (isString()) {
			compile.printlnCS(getTempName() + " = " + getName() + ".NativeUtf8FromString();");
			// Added to the front, so frees are emitted in reverse order of allocation.
			csCleanup_.addFirst(checkNullAndFree(getTempName()));
		}
		else if (isRefObject()) {
			compile.printlnCPP("throwingDynamicCast<"+className_+">("+getName()+");");			
		}
		else
			throw new Error("class "+className_+" cannot be marshalled between C++ and C#");
	} // getVar(Compile)
	
	/**
	 * This generates any C# and C++ code needed to initialize the variable
	 * ahead of the native call.
	 */
	public void initVar (Compile compile) {
		String name = getName();
		if (isPrimitive())
			;
		else if (isString()) {
			// Starts at IntPtr.Zero so the null check in the finally block is valid if the
			// conversion throws first.
			String stringVar = "IntPtr " + getTempName() + " = IntPtr.Zero;";
			compile.printlnCS(stringVar);
		}
		else if (isRefObject())
			;
		else {
			compile.printlnCS("//XXX:UnknownType: "+name);
		}
	} // initVar(Compile)
	
	public boolean isArray () {
		return class_.isArray();
	} // isArray()
	
	public boolean isPrimitive () {
		// Void is excluded because void.class reports itself as primitive.
		return !isVoid() && class_.isPrimitive();
	} // isPrimitive()

	public boolean isRefObject () {
		return CompileObject.isRefObject(class_);
	} // isRefObject()

	public boolean isString () {
		return pinvokeType(class_).equals("String");
	} // isString()

	public boolean isVoid () {
		return pinvokeType(class_).equals("void");
	} // isVoid()
	
	/**
	 * Returns the pinvoke argument place of the return type.
	 * Returns null when no return type is needed in the argument list of
	 * the pinvoke method (i.e., either void or primitive).
	 */
	public String returnArg () {
		// A null result means the value travels as the C++ return value, or there is no value at
		// all.
		if (isVoid() || isPrimitive())
			return null;
		else if (isString())
			return "OutgoingSingleStringInfo";
		else if (isRefObject())
			return getPInvokeType();
		else
			return "XXX:UnknownReturnType";
	} // returnArg()

	public void returnInit (Compile compile) {
		if (isVoid())
			return; // C#: do nothing
		// C# defaults are "" for strings, null for Ref objects, false for bool, '\0' for char and 0 otherwise.
		String defaultCsExpr = isString()? "\"\"":
	                           (isRefObject()? "null":
		                       (csType().equals("bool")? "false":
		                       (csType().equals("char")? "'\\0'": "0")));
	    compile.printlnCS(csType() + " " + getCsName() + " = " + defaultCsExpr + ";");
		if (isPrimitive()) {
			compile.printlnCPP(pinvokeType(class_)+" "+getName() + " = 0;");			
		}
		else {
			// The out-value is zeroed before the call, so if the call throws, the caller reads
			// null.
			if (isString()) {
				compile.printlnCPP("pValue->pRefObject = 0;");
				compile.printlnCPP("pValue->pString = 0;");
			}
			else 
				compile.printlnCPP("*pValue = 0;");			
			compile.printlnCPP((isString()? "Ref<RefString> " : "Ref<"+className_+"> ") + getName() + " = 0;");
			compile.printlnCS(isString()? "IntPtr pValue = IntPtr.Zero;": "IntPtr pValue = IntPtr.Zero;");
		}
	} // returnInit(Compile)
	
	/**
	 * Returns the name of the return type or void.
	 */
	public String returnType () {
		// Non-primitive results are written through pValue, so the C++ function itself returns
		// void.
		return isPrimitive()? pinvokeType(class_): "void";
	} // returnType()

	/*
	 * This generates the C# code and the C++ code that makes the call and
	 * receives the result from C++ for this return type.  A String or a Ref
	 * object is returned through the pValue parameter.
	 */
	public void returnValue (Compile compile, String callExpr, String callLine) {
		if (isVoid()) {
			compile.printlnCPP(callExpr + ";");
			compile.printlnCS(callLine);
			compile.printlnCS("AmccException.CheckAndThrow(pEx);");
		}
	    else if (isPrimitive()) {
	    	String line = getName() + " = static_cast<"+pinvokeType(class_)+">("+callExpr+");";
			compile.printlnCPP(line);
			compile.printlnCS(callLine);
			compile.printlnCS("AmccException.CheckAndThrow(pEx);");
	    } // else a primitive
	    // wrap String in the RefString object; String value might be null
		else if (isString()) {
			// The reference count is raised only after pValue is filled. The C# side allocates the
			// struct before the call and frees it in the finally block.
			compile.printlnCPP(getName()+" = new RefString("+callExpr+");");
			compile.printlnCPP("pValue->pRefObject = " +getName()+".objPtr();");
			compile.printlnCPP("pValue->pString = " +getName()+"->value().getPtr();");
			compile.printlnCPP("// Increase the reference count so that this object won't go out of");
			compile.printlnCPP("// scope until the calling application releases it.  Do this last to");
			compile.printlnCPP("// minimize the possibility of an exception leaking the object.");
			compile.printlnCPP(getName()+"->incrRefCount();");
			compile.printlnCS("// Allocate unmanaged memory to hold the string information");
			compile.printlnCS("pValue = Marshal.AllocHGlobal(Marshal.SizeOf(typeof(SingleStringStruct)));");
			csCleanup_.addFirst(checkNullAndFree("pValue"));
			compile.printlnCS(callLine);
			compile.printlnCS("AmccException.CheckAndThrow(pEx);");
			compile.printlnCS("SingleStringStruct arrayInfo = Marshal.PtrToStructure<SingleStringStruct>(pValue);");
			compile.printlnCS("if (arrayInfo.pRefObject != IntPtr.Zero) {");
			compile.incrIndentCS();
			compile.printlnCS("value = NativeStringHelper.StringFromNativeUtf8(arrayInfo.pData);");
			// Takes ownership of the reference added in C++, so that reference is released when
			// the object is collected.
			compile.printlnCS("new GenericRefObject(arrayInfo.pRefObject); // To free the string on GC");
			compile.decrIndentCS();
			compile.printlnCS("}");
		}
		else if (isRefObject()) {
			compile.printlnCPP(getName()+" = "+callExpr+";");
			compile.printlnCPP("if (!"+getName()+".isNull()) {");
			compile.incrIndentCPP();

			String wrapperClName = Compile.getWrapperClass(className_);
			// With a registered wrapper, the wrapper is the object handed out and
			// reference-counted, not the raw result.
			String wrapperName = wrapperClName != null ? getName()+"Wrapper" : getName();
			if (wrapperClName != null) {
				compile.printlnCPP("Ref<"+wrapperClName+"> "+wrapperName+" = "+wrapperClName+"::construct("+getName()+");");
			} // an explicit wrapper class exists
			compile.printlnCPP("*pValue = " +wrapperName+".objPtr();");
			compile.printlnCPP("// Increase the reference count so that this object won't go out of");
			compile.printlnCPP("// scope until the calling application releases it.  Do this last to");
			compile.printlnCPP("// minimize the possibility of an exception leaking the object.");
			compile.printlnCPP(wrapperName+"->incrRefCount();");
			compile.decrIndentCPP();
			compile.printlnCPP("}");

			compile.printlnCS(callLine);
			compile.printlnCS("AmccException.CheckAndThrow(pEx);");
			compile.printlnCS("if (pValue != IntPtr.Zero) {");
			compile.incrIndentCS();
			compile.printlnCS("value = new "+csParamType()+"(pValue);");
			compile.decrIndentCS();
			compile.printlnCS("}");
		} // else Ref object
	    else if (getClassObject().isInterface())
	    	compile.printlnCPP("@error: interface not supported");
	    else
	    	compile.printlnCPP("@error: array elem type cannot be returned");
	} // returnValue(Compile, String, String)

	/**
	 * This generates the expression to go in the call to the method.
	 */
	public String valueOf () {
		String expr = getName();
		switch (pinvokeType(class_)) {
		case "unsigned char":
		case "char":
		case "short":
		case "int":
		case "long":
		case "float":
		case "double":
		case "String":
			break;
		default:
			if (!isRefObject())
				expr = "XXX:UnknownType:"+pinvokeType(class_)+"("+expr+")";
			break;
		} // switch on the c++ type of the param type
		return expr;
	} // valueOf()

} // class CompileObject
