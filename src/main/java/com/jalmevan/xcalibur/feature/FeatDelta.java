package com.jalmevan.xcalibur.feature;

import com.jalmevan.xcalibur.xml.Attributes;
import com.jalmevan.xcalibur.xml.Document;
import com.jalmevan.xcalibur.xml.Node;

/**
 * Calculates the delta-features of the source feature vector.
 */
public class FeatDelta extends Feature {
	
	
	protected FeatDelta(long handle) {
		super(handle);
	}
	
	/**
	 * nDim and nPreFrames go unchanged to the native factory. The descriptor fills them from dimN
	 * (default 39) and deltaN (default 2).
	 */
	public FeatDelta(Feature src, int nDim, int nPreFrames){
		super(FeatDelta_(src, nDim, nPreFrames));
	}

	 public native static long FeatDelta_(Feature src,int nDim,int nPreFrames);
	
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
	 * Builder for instances of class FeatDelta if built from
	 * descriptions given in the configuration file. 
	 * 
	 * @see FeatDelta
	 */
	public static class Descriptor extends Feature.Descriptor {

		// -------------------------- Interface --------------------------
		/**
		 * Constructs a new descriptor for building instances of FeatDelta.
		 */
		public Descriptor(String tag, Attributes att, Node parent, Document doc) {
			super(tag, att, parent, doc);
		}

		/**
		 * Returns the type of the built object.
		 */
		@Override
		public final Class getType() {
			return FeatDelta.class;
		}

		// -------------------------- Implementation --------------------
		public Object buildObject(Feature src, boolean keep) throws Throwable {
			// attributes
			String name		= getAttribute("name", false);
	        // The attribute names differ from the parameter names: dimN maps to nDim, and deltaN
	        // maps to nPreFrames.
	        int nDim        = getIntAttribute("dimN", 39);
	        int nPreFrames  = getIntAttribute("deltaN", 2);

			// building
			Feature obj = null;
			// The object is stored only when keep is set, and before the child nodes are built.
			obj = new FeatDelta(src, nDim, nPreFrames);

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
