package com.jalmevan.xcalibur.recognition;

import com.jalmevan.xcalibur.hmm.HmmMap;
import com.jalmevan.xcalibur.hmm.HmmSet;
import com.jalmevan.xcalibur.hmm.LabelIterator;
import com.jalmevan.xcalibur.lattice.Hypo;
import com.jalmevan.xcalibur.lm.LanguageModel;
import com.jalmevan.xcalibur.tools.RejectionModel;
import com.jalmevan.xcalibur.util.Properties;
import com.jalmevan.xcalibur.xml.Attributes;
import com.jalmevan.xcalibur.xml.Document;
import com.jalmevan.xcalibur.xml.Node;
import com.talmezo.recognition.IConfidenceGraphGenerator;
import com.talmezo.recognition.IRecognizerContextSmallDictation;

/**
 * Represents a recognition context for small dictation, holding
 * the language model, dictionary and related settings used for recognition.
 */
public class RecognizerContextSmallDictation extends IRecognizerContextSmallDictation {
	/**
	 * Wraps an existing native object.
	 * 
	 * @param cOA
	 */
	protected RecognizerContextSmallDictation(long cOA) { super(cOA); }
	
	/**
	 * Native factory that creates the context and returns its handle, which the public constructor
	 * passes to the superclass.
	 */
	private static native long RecognizerContextSmallDictation_(
		String name,
		DictionaryBase dictionary,
		ResultFilter rawResultFilter,
		RejectionModel rejectionModel,
		RecognizerContextConfig defaultConfig,
		RecognizerSync recognizer
	);

	/**
	 * Builds a new native context; the recognizer argument is also where buildObject looks for
	 * HMMs when no map is given.
	 */
	public RecognizerContextSmallDictation(
			String name,
			DictionaryBase dictionary,
			ResultFilter rawResultFilter,
			RejectionModel rejectionModel,
			RecognizerContextConfig defaultConfig,
			RecognizerSync recognizer
		) {
		super(
			RecognizerContextSmallDictation_(
				name,
				dictionary,
				rawResultFilter,
				rejectionModel,
				defaultConfig,
				recognizer
			)
		);
	}

	/**
	 * Returns the current hypothesis for this context.
	 * 
	 * @return the hypothesis
	 */
	public native Hypo getHypo();
	
	/**
	 * Returns a label iterator for this context.
	 * 
	 * @return the label iterator
	 */
	public native LabelIterator getLabel();
	
	/**
	 * Sets the confidence graph generator used by this context.
	 * 
	 * @param confidenceGraphGenerator
	 */
	public native void setConfidenceGraphGenerator(IConfidenceGraphGenerator confidenceGraphGenerator);

	/**
	 * Sets the global top-N percentage used for pruning.
	 * 
	 * @param pruningNOnLz
	 */
	public native void setGlobalTopNPercent(int pruningNOnLz);
	
	/**
	 * Sets the language model for this context.
	 */
	public native void setLm(LanguageModel lm, float networkArcBeamWidth, boolean reverseDeterminize, HmmMap hmmMap);

	/**
	 * Sets the language model used for lattice rescoring.
	 * 
	 * @param rescoreLm
	 */
	public native void setRescoreLm(LanguageModel rescoreLm);

	/**
	 * Descriptor factory that allows building <code>RecognizerContextSmallDictation</code>s
	 * from XML descriptors.
	 */
	public static class Descriptor extends com.jalmevan.xcalibur.xml.Descriptor {
		public Descriptor(String name, Attributes atts, Node prev, Document doc) {
			super(name, atts, prev, doc);
		}

		public Object buildObject(
			DictionaryBase dictionary, 
			ResultFilter resultFilter,
			LanguageModel lm, 
			LanguageModel rescoreLm,
			RejectionModel rejectionModel, 
			RecognizerContextConfig defaultConfig,
			IConfidenceGraphGenerator confidenceGraphGen,
			RecognizerSync recognizer,
			HmmMap hmmMap, 
			Properties props, 
			boolean keepObject
		) throws Throwable {
			// The context name is a required attribute.
			String name = getAttribute("name", true);

			// The native context exists from here on, so the HMM check below can fail after it has
			// been built.
			RecognizerContextSmallDictation rc = new RecognizerContextSmallDictation(name, dictionary, resultFilter, rejectionModel, defaultConfig, recognizer);
			rc.setConfidenceGraphGenerator(confidenceGraphGen);
			
			HmmMap mapToUse;
			// With no explicit map, the recognizer's acoustic HMM set is used, but only if it is
			// an HmmMap; a plain HmmSet makes the build throw.
			if (hmmMap == null) {
				HmmSet hmmSet = recognizer.getEngineAcoustic().getHmmSet();
				if (hmmSet instanceof HmmMap) {
					mapToUse = (HmmMap) hmmSet;				
				}
				else {
					throw new Exception("Recognizer is not configured to dynamically create HMMs (only has HmmSet instead of HmmMap)");
				}
			}
			else { mapToUse = hmmMap; }

			// Defaults: arc beam 1E19, global top-N 10 percent, no reverse determinization.
			float networkArcBeamWidth = getFloatAttribute("networkArcBeamWidth", 1E19F);
			int globalTopNPercent = getIntAttribute("globalTopNPercent", 10);
			boolean reverseDeterminize = getBooleanAttribute("reverseDeterminize", false);
			
			// Gets the resolved map, never the possibly null hmmMap argument.
			rc.setLm(lm, networkArcBeamWidth, reverseDeterminize, mapToUse);

			// A rescoring model is only set when one is given.
			if (rescoreLm != null) { rc.setRescoreLm(rescoreLm); }
			
			rc.setGlobalTopNPercent(globalTopNPercent);
			
			// Extra properties go into the context's own object descriptor.
			if (props != null) {
				ObjectDescriptor d = (ObjectDescriptor) rc.getObjectDescriptor();
				d.merge(props);
			}

			// Register this if we're keeping it
			if (keepObject) setObject(rc);

			// Child nodes are built only after the language model, pruning and properties are in
			// place.
			buildNodes(rc, keepObject);
			return rc;		
		}
		public final Class getType() { return RecognizerContextSmallDictation.class; }
	}

}
