/*
 * A native-backed label for one utterance: instances, words and HMM states are added per frame,
 * mapHmms takes an instance index, and the modelAccu, modelScore and modelStateScores overloads
 * evaluate the label against a Feature, optionally narrowed by a LabelFilter, a score cache or a
 * Hypo constraint. The Java helpers only turn instance objects or descriptions into indices of the
 * label's instance map before calling native code.
 */
package com.jalmevan.xcalibur.hmm;

import com.jalmevan.xcalibur.feature.Feature;
import com.jalmevan.xcalibur.inducer.AbstractInstMap;
import com.jalmevan.xcalibur.inducer.Inducer;
import com.jalmevan.xcalibur.inducer.Inst;
import com.jalmevan.xcalibur.inducer.InstMap;
import com.jalmevan.xcalibur.itf.RefObject;
import com.jalmevan.xcalibur.lattice.Hypo;

public class Label extends RefObject {

	private static native long Label_(String utt, int count, LabelMap map);

	/**
	 * newInstance and the public constructor take the same utterance name, count and LabelMap; the
	 * constructor goes through the native factory Label_.
	 */
	public static native Label newInstance(String utt, int count, LabelMap map);

	public static native Hypo toHypoWithFillerInsts(LabelMap map, Label label,
			String[] filler);

	public static native Hypo toHypoWithFillerInsts(LabelMap map, Label label,
			String[] filler, LabelFilter filter);

	public Label(String utt, int count, LabelMap map) {
		super(Label_(utt, count, map));
	}

	protected Label(long reference) {
		super(reference);
	}

	public native int addFrame(int index);

	public native void addInst(int frame, int inst);

	/**
	 * Casts the instance map to InstMap, so a map of another AbstractInstMap type raises
	 * ClassCastException, then adds by the index InstMap returns for the instance.
	 */
	public void addInst(int frame, Inst inst) {
		addInst(frame, ((InstMap) getInstMap()).getIndex(inst));
	}

	/**
	 * The description is resolved by the instance map's forDesc, and the type of that result
	 * decides which addInst overload runs.
	 */
	public void addInst(int frame, String instDesc) {
		addInst(frame, getInstMap().forDesc(instDesc));
	}

	public native void addState(int frame, int hmm);

	public native void addWord(int frame, int inst);

	public native LabelItemIterator begin();

	public native void clear(int start, int end);

	public native int getFrameN();

	public native AbstractInstMap getInstMap();

	public native int getLeftBoundaryContext();

	public native String getName();

	public native int getRightBoundaryContext();

	public native int getSize();

	/**
	 * Passes the instance map's null index as the instance argument.
	 */
	public final void mapHmms() {
		mapHmms(getInstMap().getNull());
	}

	public final native void mapHmms(int inst);

	public native void mapHmms(HmmMap map, int inst);

	/**
	 * Looks up the description with getIndex, unlike addInst(int, String), which uses forDesc.
	 */
	public final void mapHmms(String instDesc) {
		mapHmms(getInstMap().getIndex(instDesc));
	}

	/**
	 * Each further overload extends the previous parameter list by one argument, so callers pick
	 * the shortest form that carries what they need; accumulations come back as double[], scores
	 * as float[].
	 */
	public native double[] modelAccu(Feature feature);

	public native double[] modelAccu(Feature feature, LabelFilter filter);

	public native double[] modelAccu(Feature feature, LabelFilter filter,
			float cacheSize);

	public native double[] modelAccu(Feature feature, LabelFilter filter,
			float cacheSize, Hypo constraint);

	public native double[] modelAccu(Feature feature, LabelFilter filter,
			float cacheSize, Hypo constraint, int constraintFrame);

	public native float[] modelScore(Feature feature);

	public native float[] modelScore(Feature feature, LabelFilter filter);

	public native float[] modelScore(Feature feature, LabelFilter filter,
			ScoreCache cache, Hypo constraint);

	public native float[] modelScore(Feature feature, LabelFilter filter,
			ScoreCache cache, Hypo constraint, int constraintFrame);

	public native float[] modelScore(Feature feature, LabelFilter filter,
			Hypo constraint);

	public native float[] modelScore(Feature feature, LabelFilter filter,
			Hypo constraint, int constraintFrame);

	public native float[] modelStateScores(Feature feature);

	public native float[] modelStateScores(Feature feature,
			LabelFilter filter);

	public native float[] modelStateScores(Feature feature,
			LabelFilter filter, Hypo constraint);

	public native float[] modelStateScores(Feature feature,
			LabelFilter filter, Hypo constraint, int constraintFrame);

	public native void put(Inducer modelInducer, Inducer topoInducer);

	public native void put(Inducer modelInducer, Inducer topoInducer,
			LabelFilter filter);

	public native void setBoundaryContext(int left, int right);

	public final native void setFrameN(int size);

	public final native void setName(String utt);

	public native String toString(LabelMap map);

}
