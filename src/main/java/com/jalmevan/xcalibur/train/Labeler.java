package com.jalmevan.xcalibur.train;

import com.jalmevan.xcalibur.base.Log;
import com.jalmevan.xcalibur.decoder.Decoder;
import com.jalmevan.xcalibur.decoder.TrellisTree;
import com.jalmevan.xcalibur.feature.FeatCache;
import com.jalmevan.xcalibur.feature.Feature;
import com.jalmevan.xcalibur.feature.FeatureFrame;
import com.jalmevan.xcalibur.grammar.CFGTokenVocab;
import com.jalmevan.xcalibur.grammar.FsmGrammarSet;
import com.jalmevan.xcalibur.grammar.GrammarSet;
import com.jalmevan.xcalibur.grammar.RuleGrammar;
import com.jalmevan.xcalibur.hmm.HmmDict;
import com.jalmevan.xcalibur.hmm.HmmMap;
import com.jalmevan.xcalibur.hmm.Label;
import com.jalmevan.xcalibur.hmm.LabelIterator;
import com.jalmevan.xcalibur.hmm.LabelMap;
import com.jalmevan.xcalibur.hmm.ScoreCache;
import com.jalmevan.xcalibur.hmm.ScoreCacheAllModels;
import com.jalmevan.xcalibur.hmm.ScoreCacheRegisteredModels;
import com.jalmevan.xcalibur.inducer.Dict;
import com.jalmevan.xcalibur.inducer.InstMap;
import com.jalmevan.xcalibur.lattice.Hypo;
import com.jalmevan.xcalibur.lattice.HypoIterator;
import com.jalmevan.xcalibur.recognition.RecognizerContextConfig;
import com.jalmevan.xcalibur.util.Properties;
import com.jalmevan.xcalibur.word.Vocab;
import com.talmezo.grammar.IRule;
import com.talmezo.grammar.RuleGrammarJsgfTools;

import java.util.List;
import java.util.NoSuchElementException;

/**
 * Given a grammar rule of the transcription written in JSGF and a
 * {@link Feature} object, this class performs (forced) alignment and writes
 * the resulting labels to a {@link LabelMap}.
 * <p>
 * Labeling is tried at each given SVA in turn until a complete path is found.
 * <p>
 * Call {@link #prepareLabelingGrammar(String)} before
 * {@link #labelUtterance(FeatCache, List, LabelMap, String)}.
 */

public class Labeler {
	/**
	 * List of prefixes indicating an instance of the filler model.
	 */
	static public String fillerInstPrefixes_[] = { "/" };

	/**
	 * Built by prepareLabelingGrammar; every labeling method and dispose rely on it.
	 */
	FsmGrammarSet fsm_;

	/**
	 * Must be set through setBeamConfiguration before prepareLabelingGrammar, which reads its
	 * weights; setBeams also changes its SVA.
	 */
	RecognizerContextConfig recoConfig_;

	/**
	 * Filler words, added to the trellis tree as fillers.
	 */

	List<String> fillerWords_;

	HmmMap hmmMap_;

	InstMap instMap_;

	String text_;

	/** Post-processor applied to the labeling rule, may be null. */
	LabelRuleProcessor ruleProcessor_;

	Dict dict_;

	HmmDict hmmDict_;

	Vocab vocab_;

	/** Number of frames scored together */
	int scoreFrameN_ = 1;
	/**
	 * Used as a modulus in every decoding loop, so it must be positive.
	 */
	protected int featureUpdateFrameN_ = 10;

	TrellisTree trellisTree_;
	

	/**
	 * @param hmmMap
	 *            {@link HmmMap} holding the models
	 * @param dict
	 *            {@link Dict} to translate word labels to qualified phone
	 *            strings
	 * @param fillerWords
	 *            filler words
	 * @param ruleProcessor
	 *            post-processor for the labeling rule, may be null
	 */
	public Labeler(HmmMap hmmMap, Dict dict,
			List<String> fillerWords, LabelRuleProcessor ruleProcessor) {
		this(hmmMap, dict, fillerWords, ruleProcessor, 1);
	}

	public Labeler(HmmMap hmmMap, Dict dict,
			List<String> fillerWords, LabelRuleProcessor ruleProcessor,
			int scoreFrameN) {
		hmmMap_ = hmmMap;
		instMap_ = (InstMap) hmmMap_.getModelInducer().getInstMap();
		fillerWords_ = fillerWords;
		ruleProcessor_ = ruleProcessor;
		scoreFrameN_ = scoreFrameN;
		dict_ = dict;
		vocab_ = dict_.getVocab();

		// The same size is used for the dictionary and for the temporary model cache.
		int overallCacheSize = 20000;
		hmmDict_ = new HmmDict(hmmMap_, dict_, overallCacheSize);

		// The model cache exists only while putAll fills the HmmDict and is removed right after.
		hmmMap_.createCache(overallCacheSize);
		hmmDict_.putAll();
		hmmMap_.deleteCache();
	}

    protected void addWordsToTrellisTree(RuleGrammar ruleGrammar) {
        // add the words in the RuleGrammar to the trellis tree
        CFGTokenVocab cfgVocab = ruleGrammar.getTokenVocab();
        int cfgVocabSize = cfgVocab.getSize();
		// Sized from the grammar vocabulary, e.g. 10 tokens give 21 entries.
		trellisTree_.setCostCacheSize(cfgVocabSize*2+1);

        for(int i = 0; i < cfgVocabSize; ++i) {
            String word = cfgVocab.getWord(i);
            try {
            	// Include only in-vocabulary words
            	if (!vocab_.find(word).isNull()) {
            		trellisTree_.put(word, false);
            	}
            } catch (Exception e) {
            	throw new IllegalStateException("Failed to find word '" + word + "' in Vocab", e);
            }
        }
        
        // add fillers words to the trellis tree
        for (String s : fillerWords_) {
        	vocab_.find(s);
        	// Filler words are always added, flagged as fillers, whether or not the grammar uses
        	// them.
        	trellisTree_.put(s, true);
        }
	}
    
    protected RuleGrammar createRuleGrammar(GrammarSet grammarSet, IRule rule) {
        RuleGrammar ruleGrammar = new RuleGrammar("<labeling rule grammar>", grammarSet.getTokenVocab());
        String ruleName = "<labeling rule>";
        // The rule is registered and enabled, and the set committed, before an FsmGrammarSet is
        // built from it.
        ruleGrammar.setRule(ruleName, rule, true);
        ruleGrammar.setEnabled(ruleName, true);
        grammarSet.putGrammar(ruleGrammar, true);
        grammarSet.commit();
        return ruleGrammar;
    }
	
	/**
	 * Valid only after prepareLabelingGrammar has created fsm_ and trellisTree_.
	 */
	public void dispose() {
		fsm_.dispose();
		trellisTree_.dispose();
		hmmDict_.dispose();
	}

	/**
	 * Returns the current beam configuration.
	 */
	public RecognizerContextConfig getBeamConfiguration() {
		return recoConfig_;
	}


	/**
	 * Returns the update rate (in frames).
	 */
	public int getFeatureUpdateFrameN() {
		return featureUpdateFrameN_;
	}

	/**
	 * Returns the number of leading HypoItems in the given Hypo that end at or
	 * before the given frame.
	 */
	protected int getFinalizedHypoItemN(Hypo hypo, int frame) {
		int finalizedItemN = 0;
		// Counting stops at the first item ending after the frame, so later items that end earlier
		// are not counted.
		for (HypoIterator it = hypo.begin(); !it.isNull() && it.getTo() <= frame; it.next()) {
			++finalizedItemN;
		}
		return finalizedItemN;
	}
	
	protected void getLabel(Decoder decoder, ScoreCache cache, String label, LabelMap labelMap, LabelResult result) {
		// Labels are written only for a complete hypothesis; otherwise label_ stays null and
		// labelTime_ stays 0.
		if (result.hypo_.isComplete()) {
			long t0 = System.currentTimeMillis();
			decoder.label(label, labelMap, cache);
			result.label_ = labelMap.get(label);
			long t1 = System.currentTimeMillis();
			result.labelTime_ = (t1 - t0) / 1000.0f;
		}
	} 

	/**
	 * Labels the given {@link Feature} at all given SVAs. Returns null if no
	 * full path is found at any of them.
	 */
	public LabelResult labelUtterance(FeatCache feature, List<Float> svas,
			LabelMap fillerLabelMap, LabelMap actualLabelMap, String utteranceLabel) {

		// Feature properties are saved once, so every SVA attempt can start from the same profile.
		Properties profile = new Properties();
		feature.getProperties(profile);

		try {

			for (Float sva : svas) {
				if (sva.floatValue() > 0.0)
					Log.getInfo().write("SVA: " + sva + "\n");

				LabelResult result = null;

				// A filler label map always selects the all-models path with a reference label,
				// whatever scoreFrameN_ is.
				if (fillerLabelMap != null) {
					result = labelUtteranceAllModels(feature, sva.floatValue(),
							fillerLabelMap, actualLabelMap, utteranceLabel);
				} else {
					if (scoreFrameN_ > 1) {
						result = labelUtteranceAllModels(feature, sva
								.floatValue(), actualLabelMap, utteranceLabel);
					} else {
						result = labelUtteranceRegisteredModels(feature, sva,
								actualLabelMap, utteranceLabel);
					}
				}
				// The feature is rewound after every attempt, including the one whose result is
				// returned.
				feature.reset();
				if (result.hypo_.isComplete()) {
					return result;
				} else {
					// After a failed attempt the properties saved before the first attempt are
					// restored.
					feature.setProfile(profile);
				}
			}
		} catch (NoSuchElementException e) {
			// A missing reference label stops all remaining SVAs; the caller then gets null, as it
			// does when no SVA yields a complete path or the SVA list is empty.
			System.out.println(e.toString());

		}
		// If no result is returned, than failure
		return null;
	}

	public LabelResult labelUtterance(FeatCache feature, List<Float> svas,
			LabelMap labelMap, String utteranceLabel) {
		return labelUtterance(feature, svas, null, labelMap, utteranceLabel);
	}

	/**
	 * Labels the given {@link Feature} to the end of the stream at the given
	 * SVA, scoring all models, and writes the label results to the given
	 * {@link LabelMap}. For updatable features, the existing label of the
	 * utterance in the filler {@link LabelMap} is used as reference.
	 */
	public LabelResult labelUtteranceAllModels(Feature feature, float sva,
			LabelMap fillerLabelMap, LabelMap actualLabelMap, String utteranceLabel) {

		Decoder decoder = new Decoder(trellisTree_, fsm_);
		setBeams(trellisTree_, decoder, sva);
		int featureUpdateFrameN = featureUpdateFrameN_;
		int frameX = 0;
		int endFrame = 0;

		ScoreCacheAllModels scoreCache = new ScoreCacheAllModels(hmmMap_, 0, scoreFrameN_);
		scoreCache.registerAllModels(false);

        // the feature is updated along the existing reference label
        boolean isUpdatableFeature = feature.doUpdateOnFinalizedTokens();
        Hypo referenceLabel = null;
        // Updatable features need the stored label of this utterance. A missing entry throws
        // NoSuchElementException, which labelUtterance catches; a missing filler map throws
        // IllegalArgumentException, which is not caught.
        if(isUpdatableFeature) {
            if(fillerLabelMap != null) {
                LabelIterator label = fillerLabelMap.find(utteranceLabel);
                if(!label.isNull()) {
                    referenceLabel = Label.toHypoWithFillerInsts(fillerLabelMap, label.getLabel(), fillerInstPrefixes_, null);
                } else {
                    decoder.dispose();
                    scoreCache.dispose();
                    throw new NoSuchElementException("Feature LabelMap does not contain '" + utteranceLabel + "'. Skipping utterance.");
                }
            } else {
                throw new IllegalArgumentException("Precomputing acoustic model scores requires existing labels.");
            }
        }

		Runtime runtime = Runtime.getRuntime();
		FeatureFrame featureFrame = new FeatureFrame();
		long t0 = System.currentTimeMillis();
		// The first frame is read before the loop; done means no current frame is left.
		boolean done = !feature.nextFrame();
		// Decoding continues after the stream ends until every buffered frame has been processed.
		while (!done || frameX < endFrame) {

			// Frames are buffered in blocks of scoreFrameN_: with 4, frames 0-3 are added at
			// frameX 0 and frames 4-7 at frameX 4. The last block may be shorter.
			if (frameX % scoreFrameN_ == 0) {
				for (; !done && endFrame < frameX + scoreFrameN_; ++endFrame) {
					feature.getCurrentFrame(featureFrame);
					scoreCache.add(endFrame, featureFrame);
					done = !feature.nextFrame();

                    if(referenceLabel != null && ((endFrame + 1) % featureUpdateFrameN) == 0) {
                        updateFeatureOnFinalizedTokens(feature, referenceLabel, endFrame - featureUpdateFrameN);
                    }

				}	
			}

			try {
				// A frame is scored only after its block is in the cache, and the decoder consumes
				// the scores right after.
				scoreCache.computeScores(frameX);
				decoder.processRegisteredModels(scoreCache);
				++frameX;
			} catch (OutOfMemoryError oom) {
				System.out.println("OOM frameX " + frameX);
				System.out.println("##### Heap utilization statistics [MB] #####");
				// Print used memory
				System.out.println("Used Memory:"
						+ (runtime.totalMemory() - runtime.freeMemory())
						/ 1048576);

				// Print free memory
				System.out.println("Free Memory:"
						+ runtime.freeMemory() / 1048576);

				// Print total available memory
				System.out.println("Total Memory:"
						+ runtime.totalMemory() / 1048576);

				// Print Maximum available memory
				System.out.println("Max Memory:" + runtime.maxMemory()
						/ 1048576);
				throw oom;
			}

		}

		LabelResult result = new LabelResult(sva, decoder.hypo(),
				(System.currentTimeMillis() - t0) / 1000.0f);
		// Labels are extracted before the decoder and score cache are disposed, since extraction
		// uses both.
		getLabel(decoder, scoreCache, utteranceLabel, actualLabelMap, result);
		decoder.dispose();
		scoreCache.dispose();
		return result;
	}
	
	public LabelResult labelUtteranceAllModels(Feature feature, float sva,
			LabelMap labelMap, String utteranceLabel) {
		Decoder decoder = new Decoder(trellisTree_, fsm_);
		setBeams(trellisTree_, decoder, sva);

		int frameX = 0;
		int featureUpdateFrameN = featureUpdateFrameN_;
		int scoreFrameN = scoreFrameN_ ;
		int endFrame = 0;

		ScoreCacheAllModels scoreCache = new ScoreCacheAllModels(hmmMap_, 0, scoreFrameN);
		scoreCache.registerAllModels(false);

		Runtime runtime = Runtime.getRuntime();
		FeatureFrame featureFrame = new FeatureFrame();
		long t0 = System.currentTimeMillis();
		boolean done = !feature.nextFrame();
		while (!done || frameX < endFrame) {

			if (frameX % scoreFrameN == 0) {
				// done is updated after each stored frame, so frames are read in the same blocks
				// as in the filler variant.
				for (; !done && endFrame < frameX + scoreFrameN; done = !feature.nextFrame(), ++endFrame) {
					feature.getCurrentFrame(featureFrame);
					scoreCache.add(endFrame, featureFrame);
				}				
			}

			// Every featureUpdateFrameN frames the feature is updated along the decoder's own
			// hypothesis up to its last finalized frame, before this frame is scored.
			if ((frameX+1) % featureUpdateFrameN == 0) {
				updateFeatureOnFinalizedTokens(feature, decoder.hypo(), decoder.getLastFinalizedFrame());
            }
			
			try {
				scoreCache.computeScores(frameX);
				decoder.processRegisteredModels(scoreCache);
				++frameX;
			} catch (OutOfMemoryError oom) {

				System.out.println("OOM frameX " + frameX);
				System.out.println("##### Heap utilization statistics [MB] #####");
				// Print used memory
				System.out.println("Used Memory:"
						+ (runtime.totalMemory() - runtime.freeMemory())
						/ 1048576);

				// Print free memory
				System.out.println("Free Memory:"
						+ runtime.freeMemory() / 1048576);

				// Print total available memory
				System.out.println("Total Memory:"
						+ runtime.totalMemory() / 1048576);

				// Print Maximum available memory
				System.out.println("Max Memory:" + runtime.maxMemory()
						/ 1048576);
				throw oom;
			}

		}

		LabelResult result = new LabelResult(sva, decoder.hypo(),
				(System.currentTimeMillis() - t0) / 1000.0f);
		getLabel(decoder, scoreCache, utteranceLabel, labelMap, result);
		decoder.dispose();
		scoreCache.dispose();
		return result;
	}

	public LabelResult labelUtteranceRegisteredModels(Feature feature, float sva, LabelMap labelMap, String utteranceLabel) {

		Decoder decoder = new Decoder(trellisTree_, fsm_);
		setBeams(trellisTree_, decoder, sva);

		int frameX = 0;

		ScoreCacheRegisteredModels scoreCache = new ScoreCacheRegisteredModels(hmmMap_, 0);

		boolean isUpdatableFeature = feature.doUpdateOnFinalizedTokens();
		Runtime runtime = Runtime.getRuntime();
		
		long t0 = System.currentTimeMillis();

		FeatureFrame featureFrame = new FeatureFrame();
		// Each frame is scored and decoded as it is read, with no block buffering.
		while(feature.nextFrame()) {
			// Update feature every featureUpdateFrameN_ frames
			if(isUpdatableFeature && (((frameX + 1) % featureUpdateFrameN_) == 0)) {
				updateFeatureOnFinalizedTokens(feature, decoder.hypo(), decoder.getLastFinalizedFrame());
			}
			try {
			feature.getCurrentFrame(featureFrame);
			decoder.process(frameX, featureFrame, scoreCache);
			decoder.nextFrame();
			++frameX;
			} catch (OutOfMemoryError oom) {
				System.out.println("OOM frameX " + frameX);
				System.out.println("##### Heap utilization statistics [MB] #####");
				// Print used memory
				System.out.println("Used Memory:"
						+ (runtime.totalMemory() - runtime.freeMemory())
						/ 1048576);

				// Print free memory
				System.out.println("Free Memory:"
						+ runtime.freeMemory() / 1048576);

				// Print total available memory
				System.out.println("Total Memory:"
						+ runtime.totalMemory() / 1048576);

				// Print Maximum available memory
				System.out.println("Max Memory:" + runtime.maxMemory()
						/ 1048576);
				throw oom;
			}
		}

		LabelResult result = new LabelResult(sva, decoder.hypo(),
				(System.currentTimeMillis() - t0) / 1000.0f);
		getLabel(decoder, scoreCache, utteranceLabel, labelMap, result);
		decoder.dispose();
		scoreCache.dispose();
		return result;
	}

	/** Prepares label grammar. Must be called before {@link #labelUtterance}. */
	public String prepareLabelingGrammar(String label) {
        // An empty transcription becomes the <NULL> rule, so the grammar still has a rule to align
        // against.
        text_ = (label.length() > 0) ? label : "<NULL>";

		IRule rule = RuleGrammarJsgfTools.ruleForJsgf(text_);
        if(ruleProcessor_ != null) {
            // Post-processing runs before the grammar is built, so mapped and silent replacements
            // decide which words reach the trellis tree.
            rule = ruleProcessor_.postprocessRule(rule);
		}

        GrammarSet grammarSet = new GrammarSet();
        RuleGrammar ruleGrammar = createRuleGrammar(grammarSet, rule);
		if (fsm_ != null) {
			fsm_.dispose();
		}
		if (trellisTree_ != null) {
			trellisTree_.dispose();
		}
		// Create TrellisTree for words only (model trellis tree)
		trellisTree_ = new TrellisTree(hmmDict_, recoConfig_.getDictWeight(),
				recoConfig_.getLmWeight(), recoConfig_.getLmPenalty(), 
				recoConfig_.getFillerCost());

        addWordsToTrellisTree(ruleGrammar);
        fsm_ = new FsmGrammarSet(grammarSet, vocab_);

		// Create the first instance cache for the grammar
		trellisTree_.createFirstInstCache(fsm_, 500);
        
        // Returns the post-processed rule, not the input text.
        return RuleGrammarJsgfTools.toJsgfString(rule);
	}

	/**
	 * Sets the beam configuration used for labeling.
	 */
	public void setBeamConfiguration(RecognizerContextConfig recoConfig) {
		recoConfig_ = recoConfig;
	}
	
	/**
	 * Configures the given TrellisTree and Decoder with the beam parameters of
	 * the current beam configuration, using the given SVA.
	 */
	protected void setBeams(TrellisTree trellisTree, Decoder decoder, float alignmentBeam) {
		// This changes the shared configuration, so after labelUtterance it holds the last SVA
		// tried.
		recoConfig_.setSpeedVsAccuracy(alignmentBeam);
		trellisTree.setBeamWidth(recoConfig_.getBeamWidth());
		trellisTree.setWordBeamWidth(recoConfig_.getWordBeamWidth());
		trellisTree.setHeapBeamWidth(recoConfig_.getHeapBeamWidth());
		trellisTree.setHeapN(recoConfig_.getHeapTopN());
		decoder.setTopN(recoConfig_.getTopN());
	}
	

	/**
	 * Sets the update rate (in frames).
	 */
	public void setFeatureUpdateFrameN(int n) {
		featureUpdateFrameN_ = n;
	}

	protected void updateFeatureOnFinalizedTokens(Feature feature, Hypo hypo, int endFrame) {
		int finalizedItemN = getFinalizedHypoItemN(hypo, endFrame);
		// Updates the feature with hypothesis items 0 to finalizedItemN.
		feature.updateOnFinalizedTokens(hypo, 0, finalizedItemN);
	}
	
	/** This kind of result structure is returned by {@link #labelUtterance}. */

	static public class LabelResult {

		/** Filled after decoding. */
		public float sva_;

		public Hypo hypo_;

		public float decodeTime_;

		/** Filled after labeling if the hypo is complete. */
		public Label label_;

		public float labelTime_;

		public LabelResult(float sva, Hypo hypo, float decodeTime) {
			sva_ = sva;
			hypo_ = hypo;
			decodeTime_ = decodeTime;
		}

		/**
		 * Leaves sva_, decodeTime_ and labelTime_ at 0.
		 */
		public LabelResult(Label label, Hypo hypo) {
			label_ = label;
			hypo_ = hypo;
		}
	}

}
