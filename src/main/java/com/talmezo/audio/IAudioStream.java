/*
 * Java-side wrapper whose methods are all native and act on the object whose handle the
 * constructor passes to RefObject.
 */
package com.talmezo.audio;

import com.jalmevan.xcalibur.itf.RefObject;

public class IAudioStream extends RefObject{
	
	protected IAudioStream( long objHandle) {
		super( objHandle);
	}
	
	public native int available();
	
	public native int getChannelN();
	
	public native int getFrameRate();
	
	public native long getStartTime();
	
	public native boolean isActive();
	
	public native int skipFrames( int maxFrames);

}
