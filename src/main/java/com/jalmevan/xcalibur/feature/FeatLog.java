package com.jalmevan.xcalibur.feature;

import com.jalmevan.xcalibur.xml.Attributes;
import com.jalmevan.xcalibur.xml.Document;
import com.jalmevan.xcalibur.xml.Node;

/**
 * Calculates the log of all values.
 */
public class FeatLog extends Feature {
	
	
	protected FeatLog(long handle) {
		super(handle);
	}

	
	public FeatLog(Feature src) {
		super(FeatLog_(src));
	}
	
	/**
	 * Same as the one-argument form, but also passes newDimN to the native factory.
	 */
	public FeatLog(Feature src, int newDimN){
		super(FeatLog_(src, newDimN));
	}

	protected native static long FeatLog_(Feature src);
	
	 protected native static long FeatLog_(Feature src,int newDimN);
	

	/**
	 * Builder for instances of class FeatLog if built from
	 * descriptions given in the configuration file. 
	 * 
	 * @see FeatLog
	 */
	public static class Descriptor extends Feature.Descriptor {
		/**
		 * Fixed serialization id. Changing it stops previously serialized descriptors from being
		 * read back.
		 */
		private static final long serialVersionUID = -5168447974561536822L;

		// -------------------------- Interface --------------------------
		/**
		 * Constructs a new descriptor for building instances of FeatLog.
		 */
		public Descriptor(String tag, Attributes att, Node parent, Document doc) {
			super(tag, att, parent, doc);
		}

		/**
		 * Returns the type of the built object.
		 */
		@Override
		public final Class<?> getType() {
			return FeatLog.class;
		}

		// -------------------------- Implementation --------------------
		public Object buildObject(Feature src, boolean keep) throws Throwable {
			// attributes
			String name		= getAttribute("name", false);
            // -1 marks dimN as absent. Only a positive value selects the two-argument constructor;
            // zero and negatives fall back to the one-argument form.
            int dimN        = getIntAttribute("dimN", -1);

			// building
            Feature obj = null;
            if (dimN > 0)
                obj = new FeatLog(src, dimN);
            else
                obj = new FeatLog(src);
            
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
