package com.jalmevan.xcalibur.feature;

import com.jalmevan.xcalibur.xml.Attributes;
import com.jalmevan.xcalibur.xml.Document;
import com.jalmevan.xcalibur.xml.Node;

/**
 * Feature of feature vectors with a given dimension and frame rate.
 */
public class FeatFeatureVector extends Feature {
	
	
	/**
	 * Takes no source feature; dimension and frame rate are fixed at construction. Of the rate and
	 * dimension getters, only getFramesPerSecond is overridden here.
	 */
	public FeatFeatureVector(int dimN, double framesPerSecond) {
		super(FeatFeatureVector_(dimN, framesPerSecond));
	}

	protected FeatFeatureVector(long handle) {
		super(handle);
	}
	
	private static native long FeatFeatureVector_(int dimN, double framesPerSecond);

  /**
   * Gets the number of frames per second.
   */
	@Override
	public native float getFramesPerSecond();

	
	/**
	 * Builder for instances of class FeatFeatureVector if built from
	 * descriptions given in the configuration file. 
	 * 
	 * @see FeatFeatureVector
	 */
	public static class Descriptor extends Feature.Descriptor {

		// -------------------------- Interface --------------------------
		/**
		 * Constructs a new descriptor for building instances of FeatFeatureVector.
		 */
		public Descriptor(String tag, Attributes att, Node parent, Document doc) {
			super(tag, att, parent, doc);
		}

		/**
		 * Returns the type of the built object.
		 */
		@Override
		public final Class getType() {
			return FeatFeatureVector.class;
		}

		// -------------------------- Implementation --------------------
		public Object buildObject(boolean keep) throws Throwable {
			// attributes
			String name		= getAttribute("name", false);
			// frameRate is read as a double and defaults to 100. dimN defaults to 12.
			double framesPerSec = getDoubleAttribute("frameRate", 100);
			int dim = getIntAttribute("dimN", 12);

			// building
			Feature obj = new FeatFeatureVector(dim, framesPerSec);
			if (name != null)
				obj.setName(name);
			// storing object
			if (keep) {
				// The object is stored only when keep is set, and before the child nodes are
				// built.
				setObject(obj);
			}
			// building nodes
			buildNodes(obj, keep);
			return obj;
		}
	}
}
