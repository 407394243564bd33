/*
 * Builds a tree of Descriptor and Text nodes from SAX events and keeps a table from id to
 * Descriptor. startElement creates a descriptor for each element and pushes it on stack_.
 * characters collects text in buffer_, which becomes a Text child when the next tag arrives.
 * endElement pops the element, attaches it to the new top of the stack and registers its id. The
 * Document sits at the bottom of the stack, so closed top-level elements land in nodes_.
 * saveObject and loadObject store and restore nodes_ and table_ by Java serialization.
 */
package com.jalmevan.xcalibur.xml;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.Hashtable;
import java.util.Vector;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

public class Document extends DefaultHandler 
	implements Node,Serializable
{
	/**
	 * Holds, for one class name, the descriptor class to create and its public (String,
	 * Attributes, Node, Document) constructor, looked up once so that a missing constructor fails
	 * here with NoSuchMethodException.
	 */
	public static class DescriptorInfo {
		protected String name_ = null;
		protected Class<?> clazz_ = null;
		protected Constructor<?> constructor_ = null;
		
		public DescriptorInfo( String name, Class<?> clazz) throws NoSuchMethodException {
			name_ = name;
			clazz_ = clazz; 
			constructor_ = findConstructor(); 
		}
		public String toString() { return name_ + " -> " + clazz_.getName(); }
		private Constructor<?> findConstructor() throws NoSuchMethodException {
				Class<?>[] parameters = { String.class, 
						Attributes.class, Node.class, Document.class };
			return clazz_.getConstructor( parameters);
		}
		public Class<?> getDescriptorClass() {
			return clazz_;
		}
		/**
		 * If the constructor itself throws, that exception is rethrown in place of the reflective
		 * InvocationTargetException wrapper, so callers see the real cause.
		 */
		public Descriptor newInstance( String name, Attributes attrs, Node parent, Document doc) throws Throwable {
			Object[] args = {name,attrs,parent,doc};
			try {
				return (Descriptor)constructor_.newInstance( args);
			} catch ( InvocationTargetException e) {
				Throwable target = e.getTargetException();
				throw target.fillInStackTrace();
			}
		}
	}

	/**
	 * Shared by all documents and guarded by findDescriptor's class lock; it also caches the
	 * fallback to Descriptor.
	 */
	protected transient static Hashtable<String, DescriptorInfo> descriptorTable_ = new Hashtable<String, DescriptorInfo>();
    private static final String ENTITY_BASE = "$(DTD_BASE)";

	/**
	 * Looks up the descriptor class for the given class name: the nearest
	 * "$Descriptor" inner class of the class or one of its superclasses,
	 * or Descriptor itself if there is none. Results are cached.
	 */
	protected static synchronized DescriptorInfo findDescriptor( String className) throws NoSuchMethodException {
		if ( descriptorTable_.containsKey( className)) return descriptorTable_.get( className);

		Class<?> descriptorClass = null;
		try {
			// Stops at the first class in the chain that has a nested Descriptor; if B extends A
			// and only A$Descriptor exists, B prints a not-found line and then uses A$Descriptor.
			// An unknown className falls through to Descriptor.
			for ( Class<?> c = Class.forName( className); c != Object.class && descriptorClass == null; c = c.getSuperclass()) {
				try {
					descriptorClass = Class.forName( c.getName() + "$Descriptor");
				} catch ( ClassNotFoundException e) {
					System.err.println( "Class Not found : " + c.getName() + "$Descriptor");
				}
			}
		} catch ( ClassNotFoundException e) {
		}
		Class<?> clazz = (descriptorClass == null) ? Descriptor.class : descriptorClass;
		// If the chosen class lacks the four-argument constructor, the exception escapes before
		// caching, so the next lookup tries again.
		DescriptorInfo info = new DescriptorInfo( className, clazz);
		descriptorTable_.put( className, info);
		return info;
	}

	/**
	 * This method returns false if this system does not implement this class.
	 */

	public static boolean isImplemented() { return true; }
	
	/**
	 * Reads back the two objects in saveObject's order: nodes, then the id table. The result has
	 * only itself on the stack, no href root directory and an empty entity base.
	 */
	public static Document loadObject( String fileName) throws IOException, ClassNotFoundException {
		ObjectInputStream in;
		FileInputStream file = new FileInputStream( fileName);
		try {
		if ( fileName.endsWith( ".gz") || fileName.endsWith( ".Z") || fileName.endsWith( ".zip")) {
        	GZIPInputStream stream = new GZIPInputStream( file);
            in = new ObjectInputStream( stream);
		} else {
			in = new ObjectInputStream( file);
		}
		Vector<Node> node_vector = (Vector<Node>)in.readObject();
		Hashtable<String, Descriptor> node_table = (Hashtable<String, Descriptor>)in.readObject();
		in.close();

		return (new Document( node_vector, node_table));
		} finally {
			file.close();
		}
	}
	private String entityBase_ = "";
	/**
	 * Top-level nodes in the order their elements closed.
	 */
	protected Vector<Node> nodes_ = null;
	/**
	 * A later element with the same id replaces the earlier entry.
	 */
	protected Hashtable<String,Descriptor> table_ = null;
	/**
	 * Open elements, with this document always at index 0; transient, so every constructor
	 * rebuilds it.
	 */
	protected transient Vector<Node> stack_ = null;
	/**
	 * Pending text since the last tag, or null when none.
	 */
	protected transient StringBuffer buffer_ = null;
	protected transient boolean trim_ = false;	 // lead spaces in next text buffer
	private String hrefRootDirectory_;

	public Document() {
		nodes_ = new Vector<Node>();
		stack_ = new Vector<Node>();
		table_ = new Hashtable<String,Descriptor>();
		stack_.addElement( this);
		hrefRootDirectory_ = null;
	}

	public Document(String hrefRootDirectory) {
		nodes_ = new Vector<Node>();
		stack_ = new Vector<Node>();
		table_ = new Hashtable<String,Descriptor>();
		stack_.addElement( this);
		hrefRootDirectory_ = hrefRootDirectory;
	}
	
	private Document( Vector<Node> nodes, Hashtable<String,Descriptor> table) {
		nodes_ = nodes;
		table_ = table;
		stack_ = new Vector<Node>();
		stack_.addElement( this);
	}

	public Node appendChild( Node newChild) 
	{
		nodes_.addElement( newChild);
		return newChild;
	}
	public void characters(char[] ch, int start, int length) {
        String s = new String (ch,start,length);
		char c = ch[start+length-1];
		if ( s.length() > 0)
		{
			if ( buffer_ == null )	buffer_ = new StringBuffer(s);
			else 	
			{
				// When text is pending and the chunk starts with a space, tab or newline, one
				// extra space goes in first: pending "a" plus chunk " b" gives "a  b".
				if ( trim_ || ch[start]==' '||ch[start]=='\t' ||ch[start]=='\n') buffer_.append(" ");
				buffer_.append(s);
			}
			trim_ = s.endsWith( String.valueOf(c) ) ? false : true;
		}
	}

	public Descriptor createDescriptor( String className, String name, Attributes attrs, Node parent) throws Throwable 
	{
		return findDescriptor( className).newInstance( name, attrs, parent, this);
	}
	public void endElement(String uri, String localname, String name)
		throws SAXException
	{
		int stackSize = stack_.size();
		Descriptor descriptor = (Descriptor)stack_.lastElement();

		// Pending text belongs to the closing element, so it is attached before the pop.
		if ( buffer_ != null ) // if there's character data in this node and it hasn't been added yet
		{
			descriptor.appendChild( new Text(buffer_.toString(),descriptor,this));

			buffer_ = null; // reset, ready for next set of chars
		}
		
		try
		{
			// The new top is the parent: an Args element reaches a Descriptor parent through
			// setArgs; anything else is appended, which for the Document means nodes_.
			stack_.removeElementAt( --stackSize);
			Node last = stack_.lastElement();
			
			if  ( (last instanceof Descriptor) && (descriptor instanceof Args) ) 
				((Descriptor)last).setArgs( (Args)descriptor);
			else
				last.appendChild( descriptor);
				
			// Ids are registered only at the end tag, so forName finds an element only after it
			// has closed.
			String id = descriptor.getAttribute( "id");
			if ( id != null) table_.put( id, descriptor);
		}
		catch ( Throwable t)
		{
			// Any failure is reported as a SAXException naming the element, which stops the parse.
			throw new SAXException( "endElement '" + name + "' [" + t + "]");
		}
	}

	public void error( SAXParseException e) {
	    System.err.println( "[Error] "
	                        +getLocationString(e)+": "
	                        +e.getMessage());
	}
	public void fatalError( SAXParseException e) throws SAXParseException {
	    System.err.println( "[Fatal Error] "
	                        +getLocationString(e)+": "
	                        +e.getMessage());
	    throw e;
	}
	public Descriptor forName( String id)
	{
		return (Descriptor)table_.get( id);
	}

	public NodeList getChildNodes() 
	{
		return new NodeList( nodes_);
	}
	public Document getDocument()
	{
		return this;
	}
	public String getEntityBase() {
		return entityBase_;
	}
	/**
	 * Keeps the system id after its last '/', then adds line and column: "file:/a/b/x.xml" at 3,7
	 * gives "x.xml:3:7"; with no id, ":3:7".
	 */
	protected String getLocationString (SAXParseException e) {
		StringBuffer buf = new StringBuffer();
		
		String id = e.getSystemId();
		if ( id != null) {
		    int index = id.lastIndexOf('/');
		    if ( index != -1) id = id.substring( index+1);
		    buf.append( id);
		}
		
		buf.append(':').append(e.getLineNumber())
		  .append(':').append(e.getColumnNumber());
		return buf.toString();
	}
	public Node getParentNode()
	{
		return null;
	}

	public boolean hasName( String name) {
		if ( table_ == null) return false;

		return table_.containsKey( name);
	}
	/**
	 * With root "/base", href "d/x.xml" gives "/base/d/x.xml" on a Unix-style file system;
	 * absolute hrefs, or any href when no root is set, are returned unchanged.
	 */
	public String href2fileName( String href) {
		File href_file = new File(href);
		String file;
		if ( href_file.isAbsolute())
			file = href;
		else if (hrefRootDirectory_ != null)
			file = (new File(hrefRootDirectory_,href)).getPath();
		else
			file = href_file.getPath();
		return file;
	}
	public String[] names() {
		return (String[])table_.keySet().toArray( new String[table_.size()]);
	}
	/**
	 * Only top-level Descriptor nodes are asked to remove their objects; Text nodes are skipped.
	 */
	public void removeAllObjects()
	{
		NodeList children = getChildNodes();

		for (int i=0,n=children.getLength();i<n;i++)
			if ( children.item(i) instanceof Descriptor ) ((Descriptor)children.item(i)).removeAllObjects();
	}
	/**
	 * Removes the specified <code>child</code> from the list of nodes.
	 *
	 * @param child The node to be removed.
	 * @return The node removed.
	 */

	public Node removeChild( Node child)
	{
		nodes_.removeElement( child);
		return child;
	}

	public InputSource resolveEntity (String publicId, String systemId)
	throws SAXException
	{
		
		// Ids in this custom scheme are served from the classpath under /com/jalmevan/dtd/; a
		// missing resource fails the parse.
		if (systemId.startsWith( "mmodal://")) {
			String stringLastToken = systemId.substring(9/* "mmodal://" is 9 chars long*/, systemId.length());

			InputStream cfile = Document.class.getResourceAsStream("/com/jalmevan/dtd/"+stringLastToken);
			if ( cfile == null ) {
				throw new SAXException ( "could not locate "+"/com/jalmevan/dtd/"+stringLastToken+" in classpath");
			}
			return new InputSource( cfile);
		}

        // handle the case of DTD_BASE symbol
        int pos = systemId.indexOf(ENTITY_BASE);
        // Only the first placeholder is replaced. For "file:/x/$(DTD_BASE)/a.dtd", an empty base
        // gives "file:/x//a.dtd", base "./dtd" gives "file:/x/./dtd/a.dtd" and base "/base" gives
        // "/base/a.dtd".
        if (pos > -1)
        {
            // redirect the request
            String begin = systemId.substring(0, pos);
            pos += ENTITY_BASE.length();
            String end = systemId.substring(pos);

            // an empty or "."-prefixed entityBase keeps the original prefix
            if (entityBase_.length() == 0 || entityBase_.startsWith(".") == true)
            {
                systemId = begin + entityBase_ + end;
            }
            else
            {
				// any other entityBase replaces the original prefix
				systemId = entityBase_ + end;
            }
        }
        
		return new InputSource(systemId);
	}

	/**
	 * The write order must match loadObject. Closing the object stream finishes any GZIP data; the
	 * file is closed in finally even if writing fails.
	 */
	public void saveObject( String fileName) throws IOException {
		FileOutputStream file = new FileOutputStream( fileName);
		try {
		ObjectOutputStream out;
		if ( fileName.endsWith( ".gz") || fileName.endsWith( ".Z") || fileName.endsWith( ".zip")) {
			GZIPOutputStream stream = new GZIPOutputStream( file);
            out = new ObjectOutputStream( stream);
		} else {
			out = new ObjectOutputStream( file);
		}
		out.writeObject( nodes_);
		out.writeObject( table_);
		out.flush();
		out.close();
		} finally {
			file.close();
		}
	}
	/**
	 * Null becomes the empty string, so resolveEntity can test the length without a null check.
	 */
	public void setEntityBase( String entityBase) {
		entityBase_ = (entityBase == null) ? "" : entityBase;
	}
	public void startElement( String uri, String localname, String name, org.xml.sax.Attributes attrs)
		throws SAXException
	{
		Node cur = stack_.lastElement();
		// Text pending before this start tag belongs to the enclosing element.
		if ( buffer_ != null)	// if there's character data in this node and it hasn't been added yet
		{
			cur.appendChild( new Text(buffer_.toString(),cur,this));
			buffer_ = null;	// reset, ready for next set of chars
		}

		Attributes attributes = new Attributes( attrs);
		try
		{
			Descriptor descriptor = null;
			
			// An element whose name attribute is "array" is treated as an array too. Other
			// elements are created by reflection from the class attribute, or from the element
			// name when that is missing, so <java.util.Vector/> looks up java.util.Vector.
			if (name.equals( "args")) {
				descriptor = new Args( name, attributes, cur, this);
			} else if ( name.equals( "array") || 
					"array".equals( attrs.getValue("name"))) {
				descriptor = new Array( name, attributes, cur, this);
			}  else if ( name.equals( "ref")) {
				descriptor = new Ref( name, attributes, cur, this);
			}  else if ( name.equals( "property")) {
				descriptor = new Property( name, attributes, cur, this);
			}  else {
				String className = attrs.getValue( "class");
				if ( className == null) className = name;
				descriptor = createDescriptor( className, name, attributes, cur);
			}
			// The descriptor already knows its parent but is attached to it only in endElement.
			stack_.addElement( descriptor);
		}
		catch ( Throwable t)
		{
			throw new SAXException( "startElement '" + name + "' [" + t + "]");
		}
	}

	public String toString()
	{
		StringBuffer sb = new StringBuffer();
		for ( int i=0,n=nodes_.size();i<n;i++)
		{
			sb.append( nodes_.elementAt(i).toString());
			sb.append( "\n");
		}
		return sb.toString();
	}
public void warning(SAXParseException e) {
    System.err.println("[Warning] "
                        +getLocationString(e)+": "
                        +e.getMessage());
}
}
