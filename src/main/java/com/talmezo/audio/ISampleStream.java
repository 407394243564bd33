/*
 * Audio stream subtype whose native read takes maxLength and returns short arrays.
 */
package com.talmezo.audio;

public class ISampleStream extends IAudioStream{
	protected ISampleStream( long objHandle) {
		super( objHandle);
	}

	public native short[] read( int maxLength);
	
}
