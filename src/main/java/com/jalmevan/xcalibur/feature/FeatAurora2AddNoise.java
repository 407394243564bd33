package com.jalmevan.xcalibur.feature;

import com.jalmevan.xcalibur.xml.Attributes;
import com.jalmevan.xcalibur.xml.Document;
import com.jalmevan.xcalibur.xml.Node;

/**
 * A feature built from one source feature with no further settings. Its descriptor reads only the
 * optional name.
 */
public class FeatAurora2AddNoise extends Feature {
	
	/**
	 * Wraps an existing native handle instead of building from a source feature.
	 */
	protected FeatAurora2AddNoise(long handle) {
		super(handle);
	}

	/**
	 * The only input is the source feature, which the native factory receives directly.
	 */
	public FeatAurora2AddNoise(Feature src) {
		super(FeatAurora2AddNoise_(src));
	}
	
	 private static native long FeatAurora2AddNoise_(Feature src);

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
	 * Builder for instances of class FeatAurora2AddNoise if built from
	 * descriptions given in the configuration file. 
	 */
	public static class Descriptor extends Feature.Descriptor {

		// -------------------------- Interface --------------------------
		/**
		 * Constructs a new descriptor for building instances of FeatAurora2AddNoise.
		 */
		public Descriptor(String tag, Attributes att, Node parent, Document doc) {
			super(tag, att, parent, doc);
		}

		/**
		 * Returns the type of the built object.
		 */
		@Override
		public final Class getType() {
			return FeatAurora2AddNoise.class;
		}

		// -------------------------- Implementation --------------------
		public Object buildObject(Feature src, boolean keep) throws Throwable {
			// attributes
			String name		= getAttribute("name", false);

			// building
			Feature obj = new FeatAurora2AddNoise(src);
			// The name is set only when the attribute is present.
			if (name != null)
				obj.setName(name);
			// storing object
			if (keep){
				// The object is stored only when keep is set, and before the child nodes are
				// built.
				setObject(obj);
			}
			// building nodes
			buildNodes(obj, keep);
			// -------------------------------------------------------------
			return obj;
		}
	}
}
