/*
 * An HmmSet whose HMMs are indexed by Context and tied to a model inducer and a topology inducer,
 * all held in native code. put and getIndex map a Context to an int index, and createCache and
 * deleteCache manage a cache of a given size. The Descriptor creates the map from the two inducers
 * and builds its child nodes into it.
 */
package com.jalmevan.xcalibur.hmm;

import com.jalmevan.xcalibur.base.ObjectInputStream;
import com.jalmevan.xcalibur.base.ObjectOutputStream;
import com.jalmevan.xcalibur.inducer.Context;
import com.jalmevan.xcalibur.inducer.Inducer;
import com.jalmevan.xcalibur.xml.Attributes;
import com.jalmevan.xcalibur.xml.Document;
import com.jalmevan.xcalibur.xml.Node;

public class HmmMap extends HmmSet {
	
	public static class Descriptor extends com.jalmevan.xcalibur.xml.Descriptor {

		public Descriptor(String localName, Attributes attrs, Node parent,
				Document document) {
			super(localName, attrs, parent, document);
		}
		
		/**
		 * setObject runs, when keep is set, before buildNodes, and the new map is returned whether
		 * or not it was kept.
		 */
		public Object buildObject(Inducer modelInducer, Inducer topoInducer, boolean keep) throws Throwable {
	        HmmMap hmmMap = new HmmMap(modelInducer, topoInducer);
	        if (keep)
	        	setObject(hmmMap);
			buildNodes(hmmMap, keep);
			return hmmMap;
		}

		@Override
		public final Class getType() {
			return HmmMap.class;
		}

	}
	
	private static native long HmmMap_(ObjectInputStream input);

	private static native long HmmMap_(Inducer modelInducer, Inducer topoInducer);
		
	public HmmMap(ObjectInputStream stream) {
		super(HmmMap_(stream));
	}
	
	public HmmMap(Inducer modelInducer, Inducer topoInducer) {
		super(HmmMap_(modelInducer, topoInducer));
	}
	
	protected HmmMap(long reference) {
		super(reference);
	}
	
	public native void createCache(int size);
	
	public native void deleteCache();
	
	public native int getIndex(Context context);
	
	public native short getMaxLeftContext();

	public native short getMaxLeftXWContext();

	public native short getMaxRightContext();

	public native short getMaxRightXWContext();

	public native Inducer getModelInducer();
	
	public native Inducer getTopoInducer();
	
	public native Context[] modelerContextArray(Context context);

	public native int put(Context context);
	
	public native void saveObject(ObjectOutputStream stream);
	
}
