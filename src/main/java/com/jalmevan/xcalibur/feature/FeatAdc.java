package com.jalmevan.xcalibur.feature;

import com.jalmevan.xcalibur.xml.Attributes;
import com.jalmevan.xcalibur.xml.Document;
import com.jalmevan.xcalibur.xml.Node;

/**
 * Creates the features from a digitized signal.
 */
public class FeatAdc extends Feature {
	
	/**
	 * samplingRate is in Hz, and shiftN and windowN are in samples. The descriptor defaults 8000,
	 * 80 and 160 give a 10 ms shift and a 20 ms window, which is 8000 / 80 = 100 frames per
	 * second.
	 */
	public FeatAdc(int samplingRate, int shiftN, int windowN) {
		super(FeatAdc_(samplingRate, shiftN, windowN));
	}

	/**
	 * Wraps an existing native handle; subclasses such as FeatAdcNonintegerShift create their own
	 * native object and pass it here.
	 */
	protected FeatAdc(long handle) {
		super(handle);
	}

	private static native long FeatAdc_(int samplingRate, int shiftN, int windowN);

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
   * Returns the sampling rate in Hz.
   */
	public native int getSamplingRate();

  /**
   * Returns the shiftN in ADC samples.
   */
	public native int getShiftN();

  /**
   * Gets the array of immediate source properties.
   */
	@Override
	public Feature[] getSourceFeatures() {return new Feature[0];}

  /**
   * Advances to the next frame.
   * 
   * @return true if there was such a frame.
   */
	@Override
	public native boolean nextFrame();

  /**
   * Sets the level of the noise added to the signal.
   */
	public native void setNoiseLevel(int noiseLevel);

  /**
   * Sets the noise padding on the left in samples.
   */
	public native void setNoisePadLeftInSamples(int noisePadLeftInSamples);

  /**
   * Sets the noise padding on the right in samples.
   */
	public native void setNoisePadRightInSamples(int noisePadRightInSamples);

  /**
   * Sets the pre-emphasis which amplifies high frequencies compared to low
   * frequencies.
   */
	public native void usePreemphasis(float preemphasis);

  /**
   * Enables the offset correction of the input signal.
   */
	public native void useOffsetCorrection();

	/**
	 * Builder for instances of class FeatAdc if built from descriptions
	 * given in the configuration file. 
	 * 
	 * @see FeatAdc
	 */
	public static class Descriptor extends Feature.Descriptor {

		// -------------------------- Interface --------------------------
		/**
		 * Constructs a new descriptor for building instances of FeatAdc.
		 */
		public Descriptor(String tag, Attributes att, Node parent, Document doc) {
			super(tag, att, parent, doc);
		}

		// ----------------------- Java Bean property ---------------------
		/**
		 * Returns the type of the built object.
		 */
		@Override
		public final Class<?> getType() {
			return FeatAdc.class;
		}

		// -------------------------- Implementation --------------------
		public Object buildObject(boolean keep) throws Throwable {
			String name = getAttribute("name", false);
			// Each attribute falls back to its default when absent, so an empty element yields
			// 8000 Hz, a shift of 80 and a window of 160.
			int samplingRate = getIntAttribute("samplingRate", 8000);
			int shiftN = getIntAttribute("shiftN", 80);
			int windowN = getIntAttribute("windowN", 160);
			int noiseLevel = getIntAttribute("noiseLevel", 0);
			int noisePadLeft = getIntAttribute("noisePadLeftInSamples", 0);
			int noisePadRight = getIntAttribute("noisePadRightInSamples", 0);
			float preemphasis = getFloatAttribute("preemphasis", 0f);
			boolean offsetCorrection = getBooleanAttribute("offsetCorrection", false);

			// building
			FeatAdc obj = new FeatAdc(samplingRate, shiftN, windowN);
			if (name != null)
				obj.setName(name);
			// Noise level, both paddings and pre-emphasis are always set, even at their zero
			// defaults. Offset correction is only ever switched on here, never off.
			obj.setNoiseLevel(noiseLevel);
			obj.setNoisePadLeftInSamples(noisePadLeft);
			obj.setNoisePadRightInSamples(noisePadRight);
			obj.usePreemphasis(preemphasis);
			if (offsetCorrection) {
				obj.useOffsetCorrection();
			}
			// storing object
			if (keep) {
				// The object is stored only when keep is set, and always before the child nodes
				// are built.
				setObject(obj);
			}
			// building nodes
			buildNodes(obj, keep);
			// -------------------------------------------------------------
			return obj;
		}
	}
}
