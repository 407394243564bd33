/*
 * Native-backed logger of an ISampleStream, created through the static construct factory. Its
 * extract methods return ISampleStream slices selected either by time or by sample index.
 */
package com.talmezo.audio;

import com.jalmevan.xcalibur.itf.RefObject;

public class SampleStreamLogger2 extends RefObject{
	
	protected SampleStreamLogger2( long objHandle) {
		super( objHandle);
	}
	
	public static native SampleStreamLogger2 construct( ISampleStream src);

	public native ISampleStream extract( long startTime, long endTime);

	public native ISampleStream extractAfter( long startTime);

	public native ISampleStream extractAll();

	public native ISampleStream extractSamples( long startIndex, long endIndex);

	public native ISampleStream extractSamplesAfter( long startIndex);

	public native long getCurrentEndTime();

	public native int getCurrentEndTimeInSamples();

}
