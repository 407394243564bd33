/*
 * A native-backed collection of duration models, looked up by name or index, that carries one
 * duration weight. It comes either from loadObject, which reads a file with the stream constructor
 * followed by load, or from the XML Descriptor, which loads or creates the map, applies durWeight
 * and then lets child model descriptors put their models into it.
 */
package com.jalmevan.xcalibur.hmm;

import com.jalmevan.xcalibur.base.FileInputStream;
import com.jalmevan.xcalibur.base.FileOutputStream;
import com.jalmevan.xcalibur.base.Log;
import com.jalmevan.xcalibur.base.ObjectInputStream;
import com.jalmevan.xcalibur.base.ObjectOutputStream;
import com.jalmevan.xcalibur.itf.RefObject;
import com.jalmevan.xcalibur.xml.Attributes;
import com.jalmevan.xcalibur.xml.Document;
import com.jalmevan.xcalibur.xml.Node;
import com.jalmevan.xcalibur.xml.NodeList;

public class DurModelMap extends RefObject {
	
	private static final long serialVersionUID = 1L;

	public static class Descriptor extends com.jalmevan.xcalibur.xml.Descriptor {

		public Descriptor(String localName, Attributes attrs, Node parent,
				Document document) {
			super(localName, attrs, parent, document);
		}

		public Object buildObject(boolean keep) {
			DurModelMap map;
			String href = getAttribute("href");
			// With href, the map and its stored weight come from the referenced file;
			// getDoubleAttribute gets the loaded weight as its second argument, and its result is
			// always written back with setDurWeight and logged as an element-like line.
			if (href != null) {
				map = DurModelMap.loadObject(href2fileName(href));
				double durWeight = getDoubleAttribute("durWeight", map.getDurWeight());
				map.setDurWeight(durWeight);
		        Log.getInfo().writeln("<DurModelMap href=\"" + href 
		        		+ "\" durWeight=\"" + durWeight + "\"/>");
			}
			else {
				double durWeight = getDoubleAttribute("durWeight", 1.0);
				map = new DurModelMap(durWeight);
			}
			if (keep)
				setObject(map);
			// Children are built only after the weight is final, because model descriptors read
			// map.getDurWeight() for their weight attribute; visited children are removed from
			// this node after building.
			NodeList nodeList = getChildNodes();
			int length = nodeList.getLength();
			for (int i = 0; i < length; ++i) {
				Node child = nodeList.item(i);
				if (child instanceof DurModel.Descriptor)
					((DurModel.Descriptor) child).buildObject(map, keep);
				removeChild(child);
			}
			return map;
		}

		@Override
		public final Class getType() {
			return DurModelMap.class;
		}

	}
	
	private static native long DurModelMap_(double weight);
	public static native long DurModelMap_(ObjectInputStream input);

	/**
	 * Construction from the stream must come before load, matching the write order in
	 * saveObject(String); the finally block closes the stream even when either step throws.
	 */
	public static DurModelMap loadObject(String fileName) {
		ObjectInputStream input = new ObjectInputStream(new FileInputStream(
				fileName));
		try {
			DurModelMap durModelMap = new DurModelMap(input);
			durModelMap.load(input);
			return durModelMap;
		} finally {
			input.close();
		}
	}
	
	public DurModelMap(double weight) {
		super(DurModelMap_(weight));
	}
	
	protected DurModelMap(long reference) {
		super(reference);
	}
	
	public DurModelMap(ObjectInputStream input) {
		super(DurModelMap_(input));
	}
	
	public native DurModelIterator begin();
	
	public native DurModelIterator find(String key);
	
	public native DurModel get(String key);

	public native DurModel getAt(int index);
	
	public native double getDurWeight();
	
	public native int getIndex(String key);
	
	public native int getMaxSize();

	public native int getNull();
	
	public native int getSize();

	public native boolean isNull(int index);

	public native void load(ObjectInputStream input);
	
	public native void put(DurModel model);
	
	public native int remove(String key);
		
	public native void save(ObjectOutputStream output);
	
	public native void saveObject(ObjectOutputStream output);

	/**
	 * Calls saveObject and then save on one stream, the counterpart of loadObject's
	 * constructor-then-load sequence; the stream is closed in finally.
	 */
	public void saveObject(String fileName) {
		ObjectOutputStream output = new ObjectOutputStream(new FileOutputStream(
				fileName));
		try {
			saveObject(output);
			save(output);
		} finally {
			output.close();
		}
	}
	
	public native void setDurWeight(double weight);

}
