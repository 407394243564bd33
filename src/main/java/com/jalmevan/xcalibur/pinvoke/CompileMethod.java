package com.jalmevan.xcalibur.pinvoke;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

/**
 * This class generates the C++ export function and the C# P/Invoke wrapper
 * for a single Java method.
 */
public class CompileMethod {
	/**
	 * Selects how the export and the C# member are emitted: GETTER and SETTER open only a property
	 * accessor, and STATIC forces a call without a self pointer.
	 */
	public enum Type {SIMPLE, STATIC, GETTER, SETTER};

	Method			method_;
	String			methodName_;
	Class<?>		class_;			// method's declaring class
	String			className_;		// name of the class
	Type			type_;			// simple method, static method,
									// property getter or property setter
	int				version_;		// method call number
	boolean			init_;			// True if constructor
	CompileObject[]	param_;
	CompileObject	value_;			// return value

	public CompileMethod (Method m, Type mtype, int version) {
		method_ = m;
		methodName_ = m.getName();
		class_ = m.getDeclaringClass();
		className_ = class_.getName();
		type_ = mtype;
		version_ = version;
		// Keeps only the simple name, e.g. "com.a.Foo" becomes "Foo". It is used in the C++ call
		// "Foo::" and in the constructor test below.
		if (className_.lastIndexOf('.') > -1) {
			className_ = className_.substring(className_.lastIndexOf('.')+1);
		}
		// A constructor is recognized by a method named after its class plus a trailing
		// underscore, e.g. "Foo_" declared in Foo.
		init_ = methodName_.equals(className_+"_");
		Class<?> paramtype[] = m.getParameterTypes();
		param_ = new CompileObject[paramtype.length];
		for (int i=0; i < param_.length; ++i) {
			String paramname = "";
			// Setter parameters are all named "value", matching the C# accessor's implicit
			// parameter. Other methods number theirs from 1: arg1, arg2, and so on.
			if (type_ != Type.SETTER)
				paramname = "arg"+(i+1);
			else
				paramname = "value";
			if (paramtype[i].isArray())
				param_[i] = new CompileArray(paramtype[i], paramname);
			else
				param_[i] = new CompileObject(paramtype[i], paramname);
		}
		String valueName = "*bogus*";
		if (type_ != Type.SETTER)
			valueName = "value";
		Class<?> returntype = m.getReturnType();
		if (returntype.isArray())
			value_ = new CompileArray(returntype, valueName);
		else
			value_ = new CompileObject(returntype, valueName);
	} // constructor(Method, Type, int)
	
	/**
	 * This capitalizes the name and escapes any character that is not
	 * allowed in a C or C++ identifier.
	 */
	static String getCName (String name) {
		String retval;
		if (name.isEmpty())
			retval = name;
		else {
			retval = name.substring(0,1).toUpperCase()+name.substring(1);
			retval = retval.replace("_", "_1").replace(";", "_2").replace("[", "_3").replace('/', '_');
		}
		return retval;
	} // getCName(String)
	
	/**
	 * This escapes any character that is not allowed in a C# identifier.
	 */
	static String getCSName (String name) {
		String retval;
		if (name.isEmpty())
			retval = name;
		else
			retval = name.replace("_", "_1").replace(";", "_2").replace("[", "_3").replace('/', '_');
		return retval;
	} // getCSName(String)
	
	/**
	 * Builds the exported symbol from the short class name and the escaped method name. For
	 * example, Foo.getX with version 1 gives "Foo_GetX", and with version 3 gives "Foo_GetX_3",
	 * which keeps overloads from colliding.
	 */
	private String getPInvokeName () {
		String shortClassName;
		String className = class_.getName();
		int dot = className.lastIndexOf('.');
		if (dot > -1)
			shortClassName = className.substring(dot+1);
		else
			shortClassName = className;
		String name = shortClassName+"_"+getCName(methodName_);
		if (version_ > 1)
			return name+"_"+version_;
		else
			return name;
	} // getPInvokeName()

	/*
	 * This generates the call to the method.
	 */
	public void call (Compile compile, String callExpr) {
		// Constructors are dispatched only on the static path. A static constructor whose first
		// parameter is an ObjectInputStream is treated as deserialization.
		if (isStatic()) {
		  if (init_) {
		    if (param_.length > 0 && param_[0].getClassName().equals("ObjectInputStream"))
		      callLoadObject(compile);
		    else
			  callConstructor(compile);
		  }
		  else {
		    callMethod(compile, callExpr);
		  }
		}
		else if (getName().equals("saveObject"))
			callSaveObject(compile);
		else
			callMethod(compile, callExpr);
	} // call(Compile)
	
	public void callConstructor (Compile compile) {
		compile.printlnCPP("// XXX: Call constructor");
		compile.printlnCS("// XXX: Call constructor");
	} // callConstructor(Compile)

	/*
	 * This generates the call that receives a serialized object coming in.
	 */
	public void callLoadObject (Compile compile) {
		compile.printlnCPP("// XXX: Deserialize object");
		compile.printlnCS("// XXX: Deserialize object");
	} // callLoadObject(Compile)
	
	/**
	 * Emits C++ as if (self != 0) { try { ... } catch (...) { ... } }, and C# as try { ... }
	 * finally { cleanup }.
	 */
	public void callMethod (Compile compile, String callExpr) {
		String methodCall = "";
		if (!isStatic()) {
			compile.printlnCPP("if (self != 0) {");
			compile.incrIndentCPP();
		}
		compile.printlnCPP("try {");
		compile.incrIndentCPP();
		compile.printlnCS("try {");
		compile.incrIndentCS();
		// Must precede the call: it emits the C# string conversions and registers their cleanup.
		getVars(compile);

		// For example, "self->getX(arg1, arg2)" for an instance method, or "Foo::getX(arg1)" for a
		// static one.
		methodCall = (isStatic() ? className_+"::" : "self->") + methodName_+"(";
		for (int i=0; i < param_.length; ++i) {
			if (i > 0)
				methodCall += ", ";
			methodCall += param_[i].valueOf();
		} // for each parameter
		methodCall += ")";

		value_.returnValue(compile, methodCall, callExpr);
		compile.decrIndentCPP();
		compile.printlnCPP("}");
		compile.printlnCPP("catch (...) {");
		compile.incrIndentCPP();
		// The name ex refers to the ExceptionCLR** parameter that compileDeclaration always
		// appends last.
		compile.printlnCPP("ExceptionCLR::handleException(HERE, ex);");
		compile.decrIndentCPP();
		compile.printlnCPP("}");

		if (!isStatic()) {
			compile.decrIndentCPP();
			compile.printlnCPP("}");
		}
		
		compile.decrIndentCS();
		compile.printlnCS("}");
		compile.printlnCS("finally {");
		compile.incrIndentCS();
		// Runs after returnValue, which adds the pValue free to the return value's cleanup list.
		// Moving it earlier would drop that free from the finally block.
		freeVars(compile);
		compile.decrIndentCS();
		compile.printlnCS("}");
	} // callMethod(Compile)

	/*
	 * This generates the call that serializes the object.
	 */
	public void callSaveObject (Compile compile) {
		compile.printlnCPP("// XXX: Serialize object");
		compile.printlnCS("// XXX: Serialize object");
	} // callSaveObject(Compile)
	
	/**
	 * This generates a C++ native method for this method, which is basically
	 * this same method but it is now inside a wrapper method, and contains
	 * the self object.
	 * @return The C# DllImport declaration of the native method, or null for
	 * a constructor.
	 */
	public String compile (Compile compile) {
		// Includes are registered even for constructors, which return before any code is emitted.
		if (value_.isRefObject())
			compile.addCPPInclude(value_.getClassName());
		for (int i=0; i < param_.length; ++i) {
			if (param_[i].isRefObject())
				compile.addCPPInclude(param_[i].getClassName());
		}
		if (init_) {
			compile.printlnCPP("// XXX: Constructors not supported");
			compile.printlnCS("// XXX: Constructors not supported");
			return null;
		} // if constructor

		// Prints the C++ and C# signatures, so it must run before the bodies are opened.
		String[] declaration = compileDeclaration(compile);
		String callExpr = declaration[0], dllImport = declaration[1];
		
		compile.printlnCPP();
		compile.printlnCPP("{");
		compile.incrIndentCPP();
		compile.printlnCS();
		compile.printlnCS("{");
		compile.incrIndentCS();

		// Exception pointer filled in by the native call
		compile.printlnCS("IntPtr pEx = IntPtr.Zero;");

		// Initialize all header variables to a likely value of 0.
		initVars1(compile);

		call(compile, callExpr);
		
		// The C++ export returns only primitives; strings and Ref objects come back through
		// pValue. C# returns the value for every non-void type.
		if (!value_.isVoid()) {
			if (value_.isPrimitive())
				compile.printlnCPP("return " + value_.getName() + ";");
			compile.printlnCS("return " + value_.getName() + ";");
		}

		compile.decrIndentCPP();
		compile.printlnCPP("}");
		
		compile.printlnCPP();
		compile.decrIndentCS();
		compile.printlnCS("}");
		compile.printlnCS();
		return dllImport;
	} // compile(Compile)
	
	/**
	 * This generates the C# code and the C++ code simultaneously.
	 * @return The first index of the returned array is the text of the C#
	 * call to the native method, and the second index of the returned array
	 * is the text of the C# DllImport declaration of the native method.
	 */
	public String[] compileDeclaration (Compile compile) {
		String externParams = "";
		boolean needComma = false;
		String pinvokeName = getPInvokeName();
		compile.printCPP("CLR_INTERFACE_EXPORTS_API "+value_.returnType()+" "+pinvokeName+"(");

		// C# declaration: properties only open an accessor
		if (type_ == Type.GETTER)
			compile.printCS("get");
		else if (type_ == Type.SETTER)
			compile.printCS("set");
		else {
			compile.printCS("public ");
			if (isStatic())
				compile.printCS("static ");
			compile.printCS(value_.csReturnType()+" "+getCSName(methodName_)+"(");
		}

		String callExpr =	"";
		String externDecl =	"private static extern "+value_.returnType()+" "+pinvokeName+"(";

		if (value_.isPrimitive())
			callExpr = "value = ";
		// A boolean crosses as an int (see pinvokeType), so the C# call is wrapped in
		// Convert.ToBoolean. The matching parenthesis is closed at the end.
		if (value_.csType().equals("bool")) {
			callExpr += "Convert.ToBoolean(";
		} // boolean returned as an integer; convert back to boolean in C#

		callExpr += pinvokeName+"(";
		if (!isStatic())
			callExpr += "GetObjectPtr(), ";
		
		// C++ wrapper class adds the "self" parameter
		if (!isStatic()) {
			String cppParam = className_+"* self";
			String externParam = "IntPtr self";

			compile.printCPP(cppParam);
			externParams += externParam;
			needComma = true;
		} // if a non-static method

		// Kept separate from needComma because the C# signature has no self parameter.
		boolean paramSeen = false;
		for (int i=0; i < param_.length; ++i) {
			if (needComma)
				compile.printCPP(", ");
			needComma = true;

			if (externParams.length() > 0)
				externParams += ", ";

			// Array parameters use the temporary name on the C++ side, e.g. "pArg1".
			String pinvokeParamText = param_[i].getPInvokeType()+" "+
				(param_[i].isArray()? param_[i].getTempName(): param_[i].getName());
			compile.printCPP(pinvokeParamText);

			String platformInvokeText = param_[i].csNativeType()+" "+param_[i].getName();
			externParams += platformInvokeText;

			if (type_ == Type.GETTER || type_ == Type.SETTER)
				; // skip
			else {
				if (paramSeen)
					compile.printCS(", ");
				paramSeen = true;
				String csText = param_[i].csParamType()+" "+
					    param_[i].getName();
				compile.printCS(csText);
			} // else not a property

			if (param_[i].isPrimitive())
				callExpr += param_[i].getName();
			else if (param_[i].isString())
				callExpr += param_[i].getTempName();
			else if (param_[i].isArray())
				callExpr +=	"p"+CompileObject.upcaseInitial(param_[i].getCsName())+"Info";
			else if (param_[i].isRefObject())
				callExpr += param_[i].getName()+".GetObjectPtr()";
			else
				callExpr += "XXX:UnknownType:"+param_[i].getName();
			// Every argument ends with ", ", so the final "ref pEx" can be appended without a
			// comma check.
			callExpr += ", ";
		} // for each parameter

		// Put the return value in the in out list.
		String returnArg = value_.returnArg();
		if (returnArg != null) {
			if (needComma)
				compile.printCPP(", ");
			needComma = true;

			if (externParams.length() > 0)
				externParams += ", ";
			compile.printCPP(returnArg+"* pValue");
			if (value_.isVoid()) {
				// C++ method call has extra parameter, C# has no extra parameter
			}
			else if (value_.isPrimitive()) {
				// C++ method call has extra parameter, C# has no extra parameter
			}
			else {
				if (value_.isString()) {
					externParams += "IntPtr pValue";
					callExpr +=	"pValue, ";
				}
				else if (value_.isArray()) {
					externParams += "IntPtr pValueInfo";
					callExpr +=	"pValueInfo, ";
				}
				else if (value_.isRefObject()) {
					// A Ref object comes back through ref so C++ can write the pointer. A string
					// comes back through a struct that C# allocates before the call.
					externParams += "ref IntPtr pValue";
					callExpr += "ref pValue, ";
				}
				else {
					externParams += "XXX:UnknownType";
					callExpr += "XXX:UnknownType, ";
				}
			} // else not a primitive
		} // if the return value is passed as a parameter

		String compileExceptionText = "ExceptionCLR** ex";
		String platformExceptionText =  "ref IntPtr pEx";

		// This is false only for a static method with no parameters and no out-value, where ex is
		// the sole C++ parameter.
		if (needComma)
			compile.printCPP(", ");

		if (externParams.length() > 0)
			externParams += ", ";
		callExpr +=	"ref pEx";

		externParams += platformExceptionText;
		compile.printCPP(compileExceptionText);

		String platformInvokeText = ");";
		compile.printCPP(")");
		if (type_ != Type.GETTER && type_ != Type.SETTER)
			compile.printCS(")");

		String dllImport = externDecl + externParams + platformInvokeText;

		callExpr += ")";
		if (value_.csType().equals("bool"))
			callExpr += ")";
		callExpr += ";";

		return new String[] {callExpr, dllImport};
	} // compileDeclaration(Compile)

	/**
	 * Emits only what getVar and returnValue registered. Anything added to the lists after this
	 * runs is not freed.
	 */
	public void freeVars (Compile compile) {
		for (int i=0; i < param_.length; ++i)
			param_[i].freeVar(compile);
		value_.freeVar(compile);
	} // freeVars(Compile)	
	
	/**
	 * Returns the name of the method.
	 */
	public String getName () { return methodName_; }
	
	public void getVars (Compile compile) {
		for (int i=0; i < param_.length; ++i)
			param_[i].getVar(compile);
	} // getVars(Compile)
	
	/**
	 * This generates the code that initializes the header variables that
	 * correspond to the parameters and the return value.
	 */
	public void initVars1 (Compile compile) {
		if (param_.length > 0) {
			for (int i=0; i < param_.length; ++i) {
				param_[i].initVar(compile);
			} // for each parameter
		} // if more than zero parameters
		value_.returnInit(compile);
	} // initVars1(Compile)

	/**
	 * Further initialization; currently generates no code.
	 */
	public void initVars2 (Compile compile) {
		value_.isPrimitive();
	} // initVars2(Compile)
	
	/**
	 * A missing RefObject class counts as "not a Ref object" without any message.
	 */
	public boolean isRefObject () {
		try {
			return Compile.getRefObjectClass().isAssignableFrom(class_);
		}
		catch (ClassNotFoundException ex) {
			return false;
		}
	} // isRefObject()
	
	public boolean isStatic () {
		// A method is static either when the caller said so or when it is static in Java.
		return type_ == Type.STATIC || Modifier.isStatic(method_.getModifiers());
	} // isStatic()
	
} // class CompileMethod
