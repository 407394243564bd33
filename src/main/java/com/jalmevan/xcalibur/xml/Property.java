/*
 * Resolves to a value read from another element's object. buildObject finds the Descriptor
 * registered under idref, builds its object, calls a public getter with no arguments chosen by the
 * name attribute, and checks the result against getType().
 */
package com.jalmevan.xcalibur.xml;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class Property extends Descriptor
{
	public Property( String name, Attributes attrs, Node parent, Document doc) throws ClassNotFoundException
	{
		super( name, attrs, parent, doc);
		
		String className = attrs.get( "class");
		if ( className == null) className = "java.lang.Object";
		clazz_ = Class.forName( className);
	}
	public Object buildObject( boolean bRecur) throws Throwable{
		String id = getAttribute( "idref", true);
		String property = getAttribute( "name", true);
		Descriptor descriptor = doc_.forName( id);
		Class<?> clazz = descriptor.getType();
		Object object = descriptor.getObject( bRecur) ;
		object = getProperty( property, object);
		// A null getter result is returned without the type check.
		if ( object == null) return null;
		clazz = object.getClass();
		
		if ( ! getType().isAssignableFrom( clazz)) {
			throw new InstantiationException( "ClassCastException for reference '" + id + "'.");
		}
		
		return object;
	}

	public Object getProperty( String name, Object object)
			throws IllegalAccessException, NoSuchMethodException, InvocationTargetException 
	{
		if ( object == null) throw new NullPointerException(
				"Property '" + getName() + "'::getProperty()");
		Class<?> clazz = object.getClass();
		Method[] methods = clazz.getMethods();
		int len = methods.length;
		// Names match without regard to case, so "width" finds getWidth() or getwidth(). If
		// several methods match, the first in getMethods order wins, and that order is
		// unspecified.
		name = name.toUpperCase();
		for ( int i = 0; i < len; i++) {
			Method m = methods[i];
			String n = m.getName().toUpperCase();
			if ( n.equals( "GET" + name) && m.getParameterTypes().length == 0) {
				return m.invoke( object, null);
			}
		}
		throw new NoSuchMethodException( clazz.getName() + ".get" + name + "()");
	}
}
