/*
 * Audio stream subtype whose native read returns float arrays.
 */
package com.talmezo.audio;

public class IDsrStream extends IAudioStream{
	protected IDsrStream( long objHandle) {
		super( objHandle);
	}

	public native int getDimension();
	
	public native float[] read();

}
