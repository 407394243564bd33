package com.jalmevan.xcalibur.feature;

import com.jalmevan.xcalibur.xml.Attributes;
import com.jalmevan.xcalibur.xml.Document;
import com.jalmevan.xcalibur.xml.Node;

/**
 * Creates features from a given source feature. 
 */
public class FeatAurora2 extends Feature {
	
	/**
	 * Wraps an existing native handle instead of building from a source feature.
	 */
	protected FeatAurora2(long handle) {
		super(handle);
	}

	/**
	 * The source feature and the addLogPower flag both go to the native factory. The descriptor
	 * defaults the flag to false.
	 */
	public FeatAurora2(Feature src, boolean addLogPower){
		super(FeatAurora2_(src, addLogPower));
	}
	
	 private static native long FeatAurora2_(Feature src, boolean addLogPower);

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
	
	public native boolean isSpeechFrame();
	  	  
	/**
	 * Builder for instances of class FeatAurora2 if built from
	 * descriptions given in the configuration file. 
	 */
	public static class Descriptor extends Feature.Descriptor {

		// -------------------------- Interface --------------------------
		/**
		 * Constructs a new descriptor for building instances of FeatAurora2.
		 */
		public Descriptor(String tag, Attributes att, Node parent, Document doc) {
			super(tag, att, parent, doc);
		}

		/**
		 * Returns the type of the built object.
		 */
		@Override
		public final Class getType() {
			return FeatAurora2.class;
		}

		// -------------------------- Implementation --------------------
		public Object buildObject(Feature src, boolean keep) throws Throwable {
			// attributes
			String name		= getAttribute("name", false);
			// addLogPower stays false unless the attribute says otherwise.
			boolean addLogPower	= getBooleanAttribute("addLogPower", false);

			// building
			Feature obj = new FeatAurora2(src, addLogPower);
			// The name is set only when the attribute is present; otherwise the object keeps
			// whatever name it had on construction.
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
