package com.jalmevan.xcalibur.xml;

import java.io.Serializable;
import java.util.StringTokenizer;

public class Text implements Node,Serializable
{
	protected StringBuffer text_ = new StringBuffer();
	protected Document doc_ = null;
	protected Node parent_ = null;

	public Text( Node parent, Document doc)
	{
		parent_ = parent;
		doc_ = doc;
	}

	public Text( String s,Node parent,Document doc)
	{
		text_.append( s);
		parent_ = parent;
		doc_ = doc;
	}

	// Methods related to the "Node" interface ...

	/**
	  Text objects cannot have child nodes.

	  @return A null value...always.
	  @param newChild Ignored.
	*/

	public Node appendChild( Node newChild)
	{
		return null;
	}

	/**
	  Removes a child node from the list when passed a reference to the actual
	  object. Since this object cannot have child nodes this method will always return the first argument.

	  @param child The node to be removed (will be returned by this method)
	  @return The node removed.
	*/

	public Node removeChild( Node child)
	{
		return child;
	}

	public NodeList getChildNodes()
	{
		return new NodeList();
	}

	public Node getParentNode()
	{
		return parent_;
	}

	public Document getDocument()
	{
		return doc_;
	}

	// Methods not specified by the "Node" interface ...

	/**
	  Appends the specified text to this object.
	  @param s The string to be appended to the text contained by this object.
	*/

	void appendText( String s)
	{
		text_.append( s);
	}

	/**
	  Retrieves a string containing the text of this object.
	  @return The text contained by this object.
	*/

	public String getText()
	{
		return text_.toString();
	}

	/**
	  Returns a tokenizer used to parse the text contained by this object.
	  @param delim The delimiter used by the tokenizer.
	  @return The String Tokenizer class.
	*/

	public StringTokenizer getTokenizer( String delim)
	{
		return new StringTokenizer( text_.toString(),delim);
	}

	public String toString()
	{
		StringBuffer sb = null;
		
		if ( text_.toString().trim().length() > 0)
		{
			sb = new StringBuffer().append("<![CDATA[")
				.append(text_.toString()).append("]]>");
		}
		else
			sb = text_;
		return sb.toString();
	}
}
