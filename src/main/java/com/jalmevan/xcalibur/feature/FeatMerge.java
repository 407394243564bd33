package com.jalmevan.xcalibur.feature;

import com.jalmevan.xcalibur.xml.Attributes;
import com.jalmevan.xcalibur.xml.Document;
import com.jalmevan.xcalibur.xml.Node;

/**
 * Combines frames from several signals.
 */
public class FeatMerge extends Feature {

	/**
	 * Wraps an existing native handle instead of building from source features.
	 */
	protected FeatMerge(long handle) {
	    super(handle);
	}
	
	/**
	 * Concatenates vectors from <code>sources</code> to a single vector.
	 * @param sources
	 */
	public FeatMerge(Feature[] sources) {
	    super(FeatMerge_(sources));
	}
	
	/**
	 * Concatenates vectors from <code>sources</code> to a single vector.
	 * @param sources
	 * @param cut dim( <code>cut</code> ) == dim(<code>sources</code>)
	 */
	public FeatMerge(Feature[] sources, int[] cut) {
	    // The cut array goes to the native factory together with the sources. The descriptor uses
	    // this form only when a cut attribute is present.
	    super(FeatMerge_(sources, cut));
	}
	
	
	/**
	 * Two native factories, one for each public constructor. The superclass takes over the
	 * returned handle.
	 */
	protected static native long FeatMerge_(Feature[] sources);
	protected static native long FeatMerge_(Feature[] sources, int[] cut);
	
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
	 * Builder for instances of class FeatMerge if built from
	 * descriptions given in the configuration file. 
	 * 
	 * @see FeatMerge
	 */
	public static class Descriptor extends Feature.Descriptor {

		// -------------------------- Interface --------------------------
		/**
		 * Constructs a new descriptor for building instances of FeatMerge.
		 */
		public Descriptor(String tag, Attributes att, Node parent, Document doc) {
			super(tag, att, parent, doc);
		}

		/**
		 * Returns the type of the built object.
		 */
		@Override
		public final Class getType() {
			return FeatMerge.class;
		}

		// -------------------------- Implementation --------------------
		public Object buildObject(Feature[] src, boolean keep) throws Throwable {
			// attributes
			String name		= getAttribute("name", false);
			// A missing cut attribute yields null, which selects plain concatenation. A present
			// cut attribute needs one entry per source feature.
			int[] cut = getIntArrayAttribute("cut");

			// building
			Feature obj;
			if (cut == null) obj = new FeatMerge(src);
                else obj = new FeatMerge(src, cut);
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
