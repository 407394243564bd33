package com.jalmevan.xcalibur.feature;

import com.jalmevan.xcalibur.xml.Attributes;
import com.jalmevan.xcalibur.xml.Document;
import com.jalmevan.xcalibur.xml.Node;

/**
 * Creates the features from a digitized signal with a shift which need
 * not be an integer number of samples.
 */
public class FeatAdcNonintegerShift extends FeatAdc {

	/**
	 * Constructs the instance using the given sampling rate, shiftN, window
	 * size and frame rate.
	 */
	public FeatAdcNonintegerShift(int samplingRate, double shiftN, int windowN, int frameRate) {
		// Frame spacing comes either from shiftN or from frameRate. The builder always passes 0
		// for whichever one it does not use.
		super(FeatAdcNonintegerShift_(samplingRate, shiftN, windowN, frameRate));
	}

	protected FeatAdcNonintegerShift(long handle) {
		super(handle);
	}

	private static native long FeatAdcNonintegerShift_(int samplingRate, double shiftN, int windowN, int frameRate);

  /**
   * Returns the shiftN in input samples.
   */
	public native int getCurrentShiftN();

  /**
   * Returns the non-rounded shiftN in input samples.
   */
	public native double getDoubleShiftN();

	/**
	 * Builder for instances of class FeatAdcNonintegerShift if built from
	 * descriptions given in the configuration file. 
	 * 
	 * @see FeatAdc
	 */
	public static class Descriptor extends Feature.Descriptor {

		// -------------------------- Interface --------------------------
		/**
		 * Constructs a new descriptor for building instances of
		 * FeatAdcNonintegerShift.
		 */
		public Descriptor(String tag, Attributes att, Node parent, Document doc) {
			super(tag, att, parent, doc);
		}

		// ----------------------- Java Bean property ---------------------
		/**
		 * Returns the type of the built object.
		 */
		@java.lang.Override
		public final Class<?> getType() {
			return FeatAdcNonintegerShift.class;
		}

		// -------------------------- Implementation --------------------
		public Object buildObject(boolean keep) throws Throwable {
			String name = getAttribute("name", false);
			int samplingRate = getIntAttribute("samplingRate", 8000);
			double shiftN = getDoubleAttribute("shiftN", 80);
			int windowN = getIntAttribute("windowN", 160);
			int frameRate = getIntAttribute("frameRate", 0);
			int noiseLevel = getIntAttribute("noiseLevel", 0);
			int noisePadLeft = getIntAttribute("noisePadLeftInSamples", 0);
			int noisePadRight = getIntAttribute("noisePadRightInSamples", 0);
			float preemphasis = getFloatAttribute("preemphasis", 0f);
			boolean offsetCorrection = getBooleanAttribute("offsetCorrection", false);


			// building: an explicit frame rate wins, an integer shift is turned into a frame rate
			FeatAdcNonintegerShift obj = null;
			// A positive frameRate wins, and shiftN is then ignored. The default of 0 means no
			// frame rate was given.
			if (frameRate > 0) {
				obj = new FeatAdcNonintegerShift(samplingRate, 0, windowN, frameRate);
			} else {
				// An integral shift becomes a rounded frame rate, for example 8000 / 80 + 0.5 =
				// 100.5, which truncates to 100. A fractional shift such as 80.5 is passed on as
				// is, with frame rate 0.
				if ((int) shiftN == shiftN)
					obj = new FeatAdcNonintegerShift(samplingRate, 0, windowN, (int) (samplingRate/shiftN+.5));
				else
					obj = new FeatAdcNonintegerShift(samplingRate, shiftN, windowN, 0);
			}
			if (name != null)
				obj.setName(name);
			// Applies the same post-construction settings as FeatAdc, in the same order.
			obj.setNoiseLevel(noiseLevel);
			obj.setNoisePadLeftInSamples(noisePadLeft);
			obj.setNoisePadRightInSamples(noisePadRight);
			obj.usePreemphasis(preemphasis);
			if (offsetCorrection) {
				obj.useOffsetCorrection();
			}
			// storing object
			if (keep) {
				setObject(obj);
			}
			// building nodes
			buildNodes(obj, keep);
			// -------------------------------------------------------------
			return obj;
		}
	}
}
