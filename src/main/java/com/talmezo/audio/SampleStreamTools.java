/*
 * Static native helpers that turn input streams in WAV or headerless form into an ISampleStream
 * and back, and that derive new streams by resampling, offset correction, rescaling and warping.
 * The class is final and its constructor is private, so Java code can neither instantiate nor
 * subclass it.
 */
package com.talmezo.audio;

import com.jalmevan.xcalibur.base.FileOutputStream;
import com.jalmevan.xcalibur.base.IInputStream;
import com.jalmevan.xcalibur.itf.RefObject;

public final class SampleStreamTools extends RefObject{
	
	private SampleStreamTools( long objHandle) {
		super( objHandle);
	}
	
	public static native ISampleStream fromHeaderlessFormat( IInputStream src, String src1, int src2, int src3, int src4, long startTime);

	public static native ISampleStream fromHeaderlessFormat( IInputStream src, String src1, int src2, long startTime);
	
	public static native ISampleStream fromHeaderlessFormatMulti( IInputStream src, String src1, int src2, int src3, long src4, boolean src5);

	public static native ISampleStream fromWavFormat( IInputStream src, long startTime);

	public static native ISampleStream offsetCorrection( ISampleStream audio, int offset);

	public static native ISampleStream resample( ISampleStream src, int targetFrameRate);

	/**
	 * Takes parallel arrays of time stamps and amplitudes and returns the ISampleStreamScaled type
	 * rather than a plain ISampleStream.
	 */
	public static native ISampleStreamScaled rescale( ISampleStream audio, long timeStamps[], float amplitudes[]);

	public static native IInputStream toHeaderlessFormat( ISampleStream src);

	public static native IInputStream toWavFormat( ISampleStream src);

	/**
	 * Overload that writes WAV into the given FileOutputStream instead of returning an
	 * IInputStream.
	 */
	public static native void toWavFormat( ISampleStream src, FileOutputStream out);

	public static native ISampleStream warp( ISampleStream audio, float warpFactor);

	public static native ISampleStream warp( ISampleStream audio, long timeStamps[], float warpFactors[]);

}
