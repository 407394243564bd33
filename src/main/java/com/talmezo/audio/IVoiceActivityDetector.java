/*
 * Native-backed detector that takes an IAudioStream source through setAudioSource and hands out
 * IAudioStream segments from getNextSegment. Sensitivity, timeout, properties and a user profile
 * are held as settable state. Every method is native, and the Java object only carries the handle
 * given to RefObject.
 */
package com.talmezo.audio;

import com.jalmevan.xcalibur.base.ObjectInputStream;
import com.jalmevan.xcalibur.base.ObjectOutputStream;
import com.jalmevan.xcalibur.itf.RefObject;
import com.jalmevan.xcalibur.util.Properties;
import com.talmezo.recognition.IUserProfile;

public class IVoiceActivityDetector extends RefObject{
	
	protected IVoiceActivityDetector( long objHandle) {
		super( objHandle);
	}
	
	/**
	 * Builds the handle from a serialized stream through the static native factory and then passes
	 * it to RefObject; saveObject takes the matching ObjectOutputStream type.
	 */
	public IVoiceActivityDetector(ObjectInputStream stream) {
		super(IVoiceActivityDetector_(stream));
	}
	
	private static native long IVoiceActivityDetector_(ObjectInputStream stream);
	
	public native float getCurrentAudioLevel();

	public native IAudioStream getNextSegment( int timeout);
	
	/**
	 * Overload without a timeout argument; the timeout stored through setTimeout is read back by
	 * getTimeout.
	 */
	public native IAudioStream getNextSegment();
	
	public native Properties getProperties();
	
	public native float getSensitivity();
	
	public native float getThresholdForSensitivity( float sensitivity);
	
	public native int getTimeout();
	
	public native IUserProfile getUserProfile();
	
	public native boolean isFinished();
	
	public native void removeProperties();
	
	public native void revertUserProfile();
	
	public native void saveObject(ObjectOutputStream stream);
	
	public native void setAudioSource( IAudioStream audioSource);
	
	public native void setProperties( Properties props);
	
	public native void setSensitivity( float sensitivity);
	
	public native void setState( String state, long startTime);
	
	public native void setTimeout( int timeout);
	
	public native void setUserProfile( IUserProfile userProfile);
	
	public native void signalEvent( String event, long timestamp);
	
	public native boolean wasCurrentSegmentDrained();
}
