package com.jalmevan.xcalibur.recognition;

import com.jalmevan.xcalibur.base.ObjectInputStream;
import com.jalmevan.xcalibur.base.ObjectOutputStream;
import com.jalmevan.xcalibur.lm.FsmNgram;
import com.jalmevan.xcalibur.xml.Attributes;
import com.jalmevan.xcalibur.xml.Document;
import com.jalmevan.xcalibur.xml.Node;

/**
 * Lattice rescoring step using an FSM-based n-gram language model.
 */
public class XLatticeRescorerFsmNgram extends XLatticeRescorerStep {
	protected XLatticeRescorerFsmNgram(long cOA) {
		super(cOA);
	}
	
	/**
	 * create a scorer from an objectstream
	 * 
	 * @param objectStream
	 */
	public XLatticeRescorerFsmNgram(ObjectInputStream objectStream) {
		// Reads the rescorer state from the stream through the native factory.
		this(XLatticeRescorerFsmNgram_(objectStream));
	}
	
	private static native long XLatticeRescorerFsmNgram_(ObjectInputStream objectStream);

	
	/**
	 * Create a lattice rescorer from an FsmNgram.
	 *
	 * @param fsmNgram The language model to use for rescoring
	 * @param resetCache Should we reset the cache?
	 * @param scoreUpperLimit
	 * @param maxCacheSize
	 */
	public XLatticeRescorerFsmNgram(FsmNgram fsmNgram, boolean resetCache,
		float scoreUpperLimit, int maxCacheSize) {
		super(XLatticeRescorerFsmNgram_(fsmNgram, resetCache,
			scoreUpperLimit, maxCacheSize));
	}

	/**
	 * Create a lattice rescorer from an FsmNgram.
	 *
	 * @param fsmNgram The language model to use for rescoring
	 * @param resetCache Should we reset the cache?
	 * @param scoreUpperLimit
	 * @param maxCacheSize
	 * @param epsilonBeam Beam cutoff for epsilon arcs.
	 */
	public XLatticeRescorerFsmNgram(FsmNgram fsmNgram, boolean resetCache,
		float scoreUpperLimit, int maxCacheSize, float epsilonBeam) {

		super(XLatticeRescorerFsmNgram_(fsmNgram, resetCache,
			scoreUpperLimit, maxCacheSize, epsilonBeam));
	}
	
	/**
	 * Native factories with an FsmNgram, without and with an epsilon beam.
	 */
	private static native long XLatticeRescorerFsmNgram_(
			FsmNgram fsmNgram, boolean resetCache, float scoreUpperLimit, int maxCacheSize);
	
	private static native long XLatticeRescorerFsmNgram_(
			FsmNgram fsmNgram, boolean resetCache, float scoreUpperLimit, int maxCacheSize, float epsilonBeam);

	
	/**
	 * Builds a rescorer with no model attached; setFsm supplies one separately.
	 */
	public XLatticeRescorerFsmNgram(boolean resetCache,
			float scoreUpperLimit, int maxCacheSize) {
		super(XLatticeRescorerFsmNgram_(resetCache,
				scoreUpperLimit, maxCacheSize));
	}
	
	public XLatticeRescorerFsmNgram(boolean resetCache,
			float scoreUpperLimit, int maxCacheSize, float epsilonBeam) {
		super(XLatticeRescorerFsmNgram_(resetCache,
				scoreUpperLimit, maxCacheSize, epsilonBeam));
	}

	/**
	 * Native factories without an FsmNgram, without and with an epsilon beam.
	 */
	private static native long XLatticeRescorerFsmNgram_(
			boolean resetCache, float scoreUpperLimit, int maxCacheSize);

	private static native long XLatticeRescorerFsmNgram_(
			boolean resetCache, float scoreUpperLimit, int maxCacheSize, float epsilonBeam);
	
	

	public native void setFsm(FsmNgram fsmNgram);
	
	/**
	 * Writes this rescorer to the given stream.
	 * 
	 * @param objectStream
	 */
	public native void write(ObjectOutputStream objectStream);
	
	public static class Descriptor extends com.jalmevan.xcalibur.xml.Descriptor {
		private static final long serialVersionUID = 1L;
		public Descriptor(String name, Attributes atts, Node prev, Document doc) {
			super(name, atts, prev, doc);
		}

		public Object buildObject(FsmNgram fsmNgram, boolean keepObject) throws Throwable {

			// Any nonzero resetCache value means true.
			boolean resetCache = getIntAttribute("resetCache") != 0;
			// XML "beam" becomes scoreUpperLimit and "topN" becomes maxCacheSize; both have no
			// default.
			float scoreUpperLimit = getFloatAttribute("beam");
			int maxCacheSize = getIntAttribute("topN");

			// Defaults to -1.0, so the five-argument constructors are always used here even when
			// the attribute is absent.
			float epsilonBeam = getFloatAttribute("epsilonBeam", -1.0f);
			
			XLatticeRescorerFsmNgram rescorer;

			// A null fsmNgram picks the constructor that attaches no model.
			if (fsmNgram != null) {
				rescorer = new XLatticeRescorerFsmNgram(fsmNgram, resetCache, scoreUpperLimit, maxCacheSize, epsilonBeam);
			}
			else {
				rescorer = new XLatticeRescorerFsmNgram(resetCache, scoreUpperLimit, maxCacheSize, epsilonBeam);
			}
			// Registered before the child nodes are built.
			if (keepObject) setObject(rescorer);
			buildNodes(rescorer, keepObject);
			return rescorer;
		}

		public final Class getType() { return XLatticeRescorerFsmNgram.class; }
	}
	
}
