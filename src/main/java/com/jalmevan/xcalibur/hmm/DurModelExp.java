/*
 * A duration model set by a name, a mean, a standard deviation and a weight, created natively
 * either from those values or from a stream read against a DurModelMap; the getters read the
 * values back from the native object.
 */
package com.jalmevan.xcalibur.hmm;

import com.jalmevan.xcalibur.base.ObjectInputStream;
import com.jalmevan.xcalibur.xml.Attributes;
import com.jalmevan.xcalibur.xml.Document;
import com.jalmevan.xcalibur.xml.Node;

public class DurModelExp extends DurModel {
	
	public static class Descriptor extends DurModel.Descriptor {
		
		public Descriptor(String localName, Attributes attrs, Node parent,
				Document document) {
			super(localName, attrs, parent, document);
		}

		/**
		 * name is fetched with true as its second argument, and mean, stddev and weight with 0.0,
		 * 1.0 and the map's current duration weight. DurModelMap's builder sets that weight before
		 * building children, so with durWeight="0.5" on the map, 0.5 is what is passed here. The
		 * model is put into the map before the optional setObject.
		 */
		public DurModel buildObject(DurModelMap map, boolean keep) {
			String name = getAttribute("name", true);
			double mean = getDoubleAttribute("mean", 0.0); 
			double stddev = getDoubleAttribute("stddev", 1.0);
			double weight = getDoubleAttribute("weight", map.getDurWeight());
			DurModelExp model = new DurModelExp(name, mean, stddev, weight);
			map.put(model);
			if (keep)
				setObject(model);
			return model;
		}

		public final Class getType() {
			return DurModelExp.class;
		}

		private static final long serialVersionUID = 1L;

	}
	
	protected DurModelExp(long reference) {
		super(reference);
	}

	public DurModelExp(ObjectInputStream input, DurModelMap durModelMap) {
		super(DurModelExp_(input, durModelMap));
	}
	
	public DurModelExp(String name, double mean, double stddev,
			double weight) {
		super(DurModelExp_(name, mean, stddev, weight));
	}
	
	private static native long DurModelExp_(ObjectInputStream input, DurModelMap durModelMap);
	
	public static native long DurModelExp_(String name, double mean, double stddev, double weight);
	
	public native double getMean();
	
	public native double getStdDev();
	
	public native double getWeight();
	
}
