/*
 * Wraps a native pronunciation builder that is created over a default builder and a Dict. It
 * exposes native getters and setters for a pronunciation join pattern, a join format and a minimum
 * part length. The nested Descriptor creates an instance from XML attributes and sets only the
 * options that are given.
 */
package com.jalmevan.xcalibur.tools;

import com.jalmevan.xcalibur.base.ObjectInputStream;
import com.jalmevan.xcalibur.inducer.Dict;
import com.jalmevan.xcalibur.word.PronBuilder;
import com.jalmevan.xcalibur.xml.Attributes;
import com.jalmevan.xcalibur.xml.Document;
import com.jalmevan.xcalibur.xml.Node;

public class PronBuilderDecompound extends PronBuilder
{
protected PronBuilderDecompound(long objHandle)
	{
	super(objHandle);
	}

private static native long PronBuilderDecompound_(ObjectInputStream stream);

public PronBuilderDecompound(ObjectInputStream stream)
	{
	super(PronBuilderDecompound_(stream));
	}

private static native long PronBuilderDecompound_(
	PronBuilder builder, Dict dict);

public PronBuilderDecompound(PronBuilder builder, Dict dict)
	{
	super(PronBuilderDecompound_(builder, dict));
	}


public native int getMinimumPartLength();

public native String getPronunciationJoinFormat();

public native String getPronunciationJoinPattern();

public native void setMinimumPartLength(int newLength);

public native void setPronunciationJoinFormat(String newJoinFormat);

public native void setPronunciationJoinPattern(String newJoinPattern);

// inner classes:

public static class Descriptor extends com.jalmevan.xcalibur.xml.Descriptor
{
public Descriptor(String classId, Attributes atts, Node parent, Document doc)
	{super(classId, atts, parent, doc);}
	
public Object buildObject(PronBuilder defPronBuilder, Dict dict, boolean hasParse)
	{
	// defPronBuilder and dict are passed to the native factory exactly as received, without null
	// checks.
	PronBuilderDecompound pronBuilder=new PronBuilderDecompound(defPronBuilder, dict);
                        
     // optional parameters:
	String pronunciationJoinPattern = getAttribute("pronJoinerPattern");
	// The XML names are pronJoinerPattern and pronJoinerFormat. When an attribute is absent, its
	// setter is not called and the native value stays unchanged.
	if (pronunciationJoinPattern != null)
		pronBuilder.setPronunciationJoinPattern(pronunciationJoinPattern);
	String pronunciationJoinFormat = getAttribute("pronJoinerFormat");
	if (pronunciationJoinFormat != null)
		pronBuilder.setPronunciationJoinFormat(pronunciationJoinFormat);
	// The default is 0, and only a positive value is applied, so 0 or a negative value leaves the
	// native minimum as it was.
	int minPartLength = getIntAttribute("minPartLength", 0);
	if (minPartLength > 0)
		pronBuilder.setMinimumPartLength(minPartLength);

	// Here hasParse is ignored: this descriptor neither calls setObject nor buildNodes.
	return pronBuilder;	
   }

public Class<?> getType(){return PronBuilderDecompound.class;}

}

}
