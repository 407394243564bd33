/*
 * Duration models wrap objects held in native code: each constructor hands a long handle, from a
 * native factory or given directly, to RefObject, and the penalty and name queries are native. The
 * nested Descriptor turns an XML element into a model stored in a DurModelMap.
 */
package com.jalmevan.xcalibur.hmm;

import com.jalmevan.xcalibur.base.ObjectInputStream;
import com.jalmevan.xcalibur.base.ObjectOutputStream;
import com.jalmevan.xcalibur.itf.RefObject;
import com.jalmevan.xcalibur.xml.Attributes;
import com.jalmevan.xcalibur.xml.Document;
import com.jalmevan.xcalibur.xml.Node;

public class DurModel extends RefObject {
	
	public static abstract class Descriptor extends
			com.jalmevan.xcalibur.xml.Descriptor {

		public Descriptor(String localName, Attributes attrs, Node parent,
				Document document) {
			super(localName, attrs, parent, document);
		}

		public abstract DurModel buildObject(DurModelMap durModelMap,
				boolean keep);

		/**
		 * The map's descriptor and object are looked up only on the first call and cached in
		 * mapDesc_ and map_, so later calls reuse that map whatever keep is; DurModelMap's builder
		 * skips this step by calling the two-argument form with its own map.
		 */
		public Object buildObject(boolean keep) throws Throwable {
			if (map_ == null) {
				mapDesc_ = (DurModelMap.Descriptor) getDescriptor(DurModelMap.class);
				map_ = (DurModelMap) mapDesc_.getObject(keep);
			}
			return buildObject(map_, keep);
		}

		public abstract Class getType();

		private static final long serialVersionUID = 1L;

		protected DurModelMap.Descriptor mapDesc_;

		protected DurModelMap map_;
	
	}
	
	protected DurModel(long reference) {
		super(reference);
	}

	public DurModel(ObjectInputStream input, DurModelMap durModelMap) {
		super(DurModel_(input, durModelMap));
	}
	
	private static native long DurModel_(ObjectInputStream input, DurModelMap durModelMap);
	
	public native double basePenalty();
	
	public native double exitPenalty(byte exitPhoneme);
	
	public native String getName();
	
	public native double incrPenalty(byte exitPhoneme);
	
	public native void saveObject(ObjectOutputStream output, DurModelMap durModelMap);

}
