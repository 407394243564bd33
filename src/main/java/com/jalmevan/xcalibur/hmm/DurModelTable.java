/*
 * A duration model defined by a name, an array of penalties and a weight, created natively from
 * those values or from a stream read against a DurModelMap.
 */
package com.jalmevan.xcalibur.hmm;

import com.jalmevan.xcalibur.base.ObjectInputStream;
import com.jalmevan.xcalibur.xml.Attributes;
import com.jalmevan.xcalibur.xml.Document;
import com.jalmevan.xcalibur.xml.Node;

public class DurModelTable extends DurModel {
	
	public static class Descriptor extends DurModel.Descriptor {
		
		public Descriptor(String localName, Attributes attrs, Node parent,
				Document document) {
			super(localName, attrs, parent, document);
		}

		/**
		 * penalties comes from a float-array attribute, and weight is read with the map's current
		 * duration weight as its second argument; the new model is put into the map before being
		 * kept, and the map-less buildObject in DurModel.Descriptor also ends up here.
		 */
		public DurModel buildObject(DurModelMap map, boolean keep) {
			String name = getAttribute("name", true);
			float[] penalties = getFloatArrayAttribute("penalties");
			double weight = getDoubleAttribute("weight", map.getDurWeight());
			DurModelTable model = new DurModelTable(name, penalties, weight);
			map.put(model);
			if (keep)
				setObject(model);
			return model;
		}

		public final Class getType() {
			return DurModelTable.class;
		}

		private static final long serialVersionUID = 1L;

	}
	
	protected DurModelTable(long reference) {
		super(reference);
	}

	public DurModelTable(ObjectInputStream input, DurModelMap durModelMap) {
		super(DurModelTable_(input, durModelMap));
	}
	
	public DurModelTable(String name, float[] penalties, double weight) {
		super(DurModelTable_(name, penalties, weight));
	}
	
	private static native long DurModelTable_(ObjectInputStream input, DurModelMap durModelMap);
	
	private static native long DurModelTable_(String name, float[] penalties, double weight);
	
	public native double getWeight();
	
}
