/*
 * Returns the object built by the element whose id is given in idref, after checking it against
 * this element's type.
 */
package com.jalmevan.xcalibur.xml;

public class Ref extends Descriptor
{
	private String idref_;
	
	public Ref( String name, Attributes attrs, Node parent, Document doc) throws ClassNotFoundException
	{
		super( name, attrs, parent, doc);
		String className = attrs.get( "class");
		// A missing class attribute means java.lang.Object. Any other value prints a warning but
		// is still loaded below.
		if ( className == null) {
			className = "java.lang.Object";
		} else if ( ! className.equals( "java.lang.Object")){
			System.out.println( "WARNING: ignoring the redundant 'class' xml attribute for the <ref> node id=" + getAttribute( "idref", "?"));
		}
		clazz_ = Class.forName( className);
	}
	
	public Object buildObject( boolean bRecur) throws Throwable {
		idref_ = getAttribute( "idref", true);
		
		Descriptor ref = doc_.forName( idref_);
		if ( ref == null) throw new Exception( "no object named '" + idref_ + "'");
		Class<?> clazz = ref.getType();
		Object object = ref.getObject( bRecur);

		// When the referenced descriptor reports no type, the object itself is tested, and null
		// passes. Otherwise the reported type must be assignable to this element's type.
		if ( clazz == null ? (object != null && ! getType().isInstance( object)) : ! getType().isAssignableFrom( clazz)) {
			throw new InstantiationException( "ClassCastException for reference '" + idref_ + "'.");
		}
		
		if ( bRecur) setObject( object);
		buildNodes( object, bRecur);
		
		return object;
	}
	
	public String toString() {
		// Only buildObject sets idref_, so a ref that has not been built prints as an empty
		// string.
		if ( idref_ == null) return new String( "");
		else if ( doc_.hasName( idref_)) return super.toString();
		else {
			Descriptor descriptor = doc_.forName( idref_); 
			return (descriptor != null) ? 
					descriptor.toString() : "<ref idref=\"" + idref_ + "\"/>"; 
		}
	}
}
