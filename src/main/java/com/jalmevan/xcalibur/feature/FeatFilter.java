package com.jalmevan.xcalibur.feature;

import com.jalmevan.xcalibur.xml.Attributes;
import com.jalmevan.xcalibur.xml.Document;
import com.jalmevan.xcalibur.xml.Node;

/**
 * Applies a filter with the given coefficients on the source feature data.
 */
public class FeatFilter extends Feature {
	
	
	protected FeatFilter(long handle) {
		super(handle);
	}

	/**
	 * The coefficient array, offset and padZero all go unchanged to the native factory. The
	 * descriptor defaults offset to 0 and padZero to true.
	 */
	public FeatFilter(Feature src, float[] filter, int offset, boolean padZero){
		super(FeatFilter_(src, filter, offset, padZero));
	}

	 public static native long FeatFilter_(Feature src, float[] filter, int offset, boolean padZero);
	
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
	 * Builder for instances of class FeatFilter if built from
	 * descriptions given in the configuration file. 
	 * 
	 * @see FeatFilter
	 */
	public static class Descriptor extends Feature.Descriptor {

		// -------------------------- Interface --------------------------
		/**
		 * Constructs a new descriptor for building instances of FeatFilter.
		 */
		public Descriptor(String tag, Attributes att, Node parent, Document doc) {
			super(tag, att, parent, doc);
		}

		/**
		 * Returns the type of the built object.
		 */
		@Override
		public final Class getType() {
			return FeatFilter.class;
		}

		// -------------------------- Implementation --------------------
		public Object buildObject(Feature src, boolean keep) throws Throwable {
			// attributes
			String name		= getAttribute("name", false);
			// The coefficients have no fallback value, unlike offset and padZero below. The lookup
			// passes true where the name lookup passes false.
			float[] filter = getFloatArrayAttribute("filter", true);
			int offset = getIntAttribute("offset", 0);
			// Zero padding is on unless the attribute turns it off.
			boolean padZero = getBooleanAttribute("padZero", true);

			// building
			Feature obj = new FeatFilter(src, filter, offset, padZero);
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
