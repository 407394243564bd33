package com.jalmevan.xcalibur.feature;

import com.jalmevan.xcalibur.xml.Attributes;
import com.jalmevan.xcalibur.xml.Document;
import com.jalmevan.xcalibur.xml.Node;

/**
 * Calculates the cepstrum from a filter bank feature vector.
 */
public class FeatCep extends Feature {
	
	
	protected FeatCep(long handle) {
		super(handle);
	}

	/**
	 * nDim is the requested output dimension. The descriptor reads it from the attribute dimN,
	 * with 13 as the default.
	 */
	public FeatCep(Feature src, int nDim){
		super(FeatCep_(src, nDim));
	}

	 /**
	  * Native factory; the returned handle is taken over by the superclass.
	  */
	 protected native static long FeatCep_(Feature src,int nDim);
	
  /**
   * Gets the dimension of the feature vector.
   */
	@Override
	public native int getDimN();
	
  /**
   * Gets the number of frames per second.
   */
	@Override
	public native float getFramesPerSecond();

  /**
   * Gets the array of immediate source properties.
   */
	@Override
	public native Feature[] getSourceFeatures();
	
	

	/**
	 * Builder for instances of class FeatCep if built from
	 * descriptions given in the configuration file. 
	 * 
	 * @see FeatCep
	 */
	public static class Descriptor extends Feature.Descriptor {

		// -------------------------- Interface --------------------------
		/**
		 * Constructs a new descriptor for building instances of FeatCep.
		 */
		public Descriptor(String tag, Attributes att, Node parent, Document doc) {
			super(tag, att, parent, doc);
		}

		/**
		 * Returns the type of the built object.
		 */
		@Override
		public final Class getType() {
			return FeatCep.class;
		}

		// -------------------------- Implementation --------------------
		public Object buildObject(Feature src, boolean keep) throws Throwable {
			// attributes
			String name		= getAttribute("name", false);
			// The attribute is named dimN, not nDim. When it is absent, 13 is used.
			int nDim        = getIntAttribute("dimN", 13);

			// building
			Feature obj = new FeatCep(src, nDim);

			// The name is set only when the attribute is present.
			if (name != null)
				obj.setName(name);
			// storing object
			if (keep){
				setObject(obj);
			}
			// building nodes
			buildNodes(obj, keep);
			// -------------------------------------------------------------
			return obj;
		}
	}
}
