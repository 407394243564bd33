/*
 * An indexed set of HMMs, built natively from a TopoMap and a ModelerFeature, with native size,
 * null-index and element access; the modeler can be replaced after construction. The Descriptor
 * creates the set and builds its child nodes into it.
 */
package com.jalmevan.xcalibur.hmm;

import com.jalmevan.xcalibur.itf.RefObject;
import com.jalmevan.xcalibur.modeler.ModelerFeature;
import com.jalmevan.xcalibur.xml.Attributes;
import com.jalmevan.xcalibur.xml.Document;
import com.jalmevan.xcalibur.xml.Node;

public class HmmSet extends RefObject {
	
	public static class Descriptor extends com.jalmevan.xcalibur.xml.Descriptor {

		public Descriptor(String localName, Attributes attrs, Node parent,
				Document document) {
			super(localName, attrs, parent, document);
		}
		
		/**
		 * Same order as HmmMap's builder: create the set, optionally setObject, then buildNodes on
		 * the new set.
		 */
		public Object buildObject(TopoMap topoMap, ModelerFeature modeler,
				boolean keep) throws Throwable {
	        HmmSet hmmSet = new HmmSet(topoMap, modeler);
	        if (keep)
	        	setObject(hmmSet);
			buildNodes(hmmSet, keep);
			return hmmSet;
		}

		@Override
		public final Class getType() {
			return HmmSet.class;
		}

	}
	private static native long HmmSet_(TopoMap topo, ModelerFeature modeler);
	
	public HmmSet(TopoMap topoMap, ModelerFeature modeler) {
		super(HmmSet_(topoMap, modeler));
	}
		
	/**
	 * Takes an existing native handle; HmmMap's constructors reach HmmSet through this path.
	 */
	protected HmmSet(long reference) {
		super(reference);
	}
		
	public native Hmm getAt(int index);
	
	public native int getMaxSize();
	
	public native ModelerFeature getModeler();

	public native int getNull();

	public native int getSize();

	public native TopoMap getTopoMap();

	public native boolean isNull(int index);
	
	public native void setModeler(ModelerFeature modeler);

}
