package com.jalmevan.xcalibur.feature;

import com.jalmevan.xcalibur.xml.Attributes;
import com.jalmevan.xcalibur.xml.Document;
import com.jalmevan.xcalibur.xml.Node;

/**
 * Creates the features based on an FFT of the input signal. 
 */
public class FeatFft extends Feature {
	
	
	protected FeatFft(long handle) {
		super(handle);
	}

	
	/**
	 * fftLen goes unchanged to the native factory. The descriptor reads it from the attribute
	 * fftN, with 256 as the default.
	 */
	public FeatFft(Feature src, int fftLen) {
		super(FeatFft_(src, fftLen));
	}
	
	private static native long FeatFft_(Feature src, int fftLen);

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
	 * Builder for instances of class FeatFft if built from
	 * descriptions given in the configuration file. 
	 * 
	 * @see FeatFft
	 */
	public static class Descriptor extends Feature.Descriptor {

		// -------------------------- Interface --------------------------
		/**
		 * Constructs a new descriptor for building instances of FeatFft.
		 */
		public Descriptor(String tag, Attributes att, Node parent, Document doc) {
			super(tag, att, parent, doc);
		}

		/**
		 * Returns the type of the built object.
		 */
		@Override
		public final Class getType() {
			return FeatFft.class;
		}

		// -------------------------- Implementation --------------------
		public Object buildObject(Feature src, boolean keep) throws Throwable {
			// attributes
			String name		= getAttribute("name", false);
			// The attribute name is fftN. When it is absent, 256 is used.
			int fftLen	    = getIntAttribute("fftN", 256);

			// building
			Feature obj = new FeatFft(src, fftLen);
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
