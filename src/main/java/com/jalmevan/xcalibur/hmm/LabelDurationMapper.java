/*
 * Applies duration-based marking to a sequence of labels: map passes the label iterator, the
 * configured instance name, the duration model map and the z-score limit to
 * LabelTools.markLongInstances. The nested Descriptor builds a mapper from XML attributes, using
 * "unreliable" and 4 when they are absent.
 */
package com.jalmevan.xcalibur.hmm;

import com.jalmevan.xcalibur.xml.Attributes;
import com.jalmevan.xcalibur.xml.Document;
import com.jalmevan.xcalibur.xml.Node;

public class LabelDurationMapper extends LabelMapper
{
	DurModelMap durModelMap_;
	/**
	 * The initializer is always replaced, since the only constructor assigns this field.
	 */
	String unreliableInst_ = "unreliable";
	float maxZScore_;
	
	public LabelDurationMapper(DurModelMap durModelMap, String unreliableInst, float maxZScore)
	{
		durModelMap_ = durModelMap;
		unreliableInst_ = unreliableInst;
		maxZScore_ = maxZScore;
	}

	public void map(LabelIterator labels) {
		LabelTools.markLongInstances(labels, unreliableInst_, durModelMap_, maxZScore_);
	}

	public static class Descriptor extends com.jalmevan.xcalibur.xml.Descriptor {
    private static final long serialVersionUID = 1L;
    
    public Descriptor(String hrefOrName, Attributes attributes, Node parent, Document document) {
      super(hrefOrName, attributes, parent, document);
    }

    public Object buildObject(DurModelMap durModelMap, boolean attach) throws Throwable {
    	String unreliableInst = getAttribute("unreliableInst", "unreliable");

    	// Read as a float, so an absent attribute yields 4.0.
    	float maxZScore = getFloatAttribute("maxZScore", 4);
    	
    	LabelDurationMapper mapper = new LabelDurationMapper(durModelMap, unreliableInst, maxZScore);
      if (attach) setObject(mapper);
      buildNodes(mapper, attach);
      return mapper;
    }

    public final Class getType() { return LabelDurationMapper.class; }
  }

}
