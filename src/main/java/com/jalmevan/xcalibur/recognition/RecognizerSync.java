package com.jalmevan.xcalibur.recognition;

import com.jalmevan.xcalibur.grammar.TextAlignFilter;
import com.jalmevan.xcalibur.hmm.ScoreCache;
import com.jalmevan.xcalibur.inducer.Dict;
import com.jalmevan.xcalibur.tools.RejectionModel;
import com.jalmevan.xcalibur.util.Properties;
import com.jalmevan.xcalibur.util.Property;
import com.jalmevan.xcalibur.word.PronBuilder;
import com.jalmevan.xcalibur.xml.Attributes;
import com.jalmevan.xcalibur.xml.Document;
import com.jalmevan.xcalibur.xml.Node;
import com.jalmevan.xcalibur.xml.NodeList;
import com.talmezo.audio.IAudioStream;
import com.talmezo.audio.IVoiceActivityDetector;
import com.talmezo.recognition.IConfidenceGraphGenerator;
import com.talmezo.recognition.IRecognizer;

/**
 * Represents a speech recognizer: an object encapsulating the
 * capabilities to perform speech recognition over acoustic streams.
 */
public class RecognizerSync extends IRecognizer {
	/**
	 * Wraps an existing native object.
	 * 
	 * @param cOA
	 */
	protected RecognizerSync(long cOA) { super(cOA); }
	
	/**
	 * Native factory returning the handle of the new recognizer; dict may be null.
	 */
	private static native long RecognizerSync_(
		AbstractEngineAcoustic engine,
		DbUserProfile dbUserProfile,
		Dict dict // possibly null
	);

	public RecognizerSync(
			AbstractEngineAcoustic engine,
			DbUserProfile dbUserProfile,
			Dict dict // possibly null
		) {
		super(
			RecognizerSync_(
				engine,
				dbUserProfile,
				dict
			)
		);
	}

	/**
	 * Returns whether models are registered.
	 * 
	 * @return <code>true</code> if models are registered, <code>false</code>
	 *      otherwise.
	 */
	public native boolean areModelsRegistered();

	/**
	 * Configures the score cache.
	 * @param frames
	 * @param useMultipleThreads
	 */
	public native void configureScoreCache(int frames, boolean useMultipleThreads);
	
	/**
	 * Default configuration
	 * 
	 * @return RecognizerContextConfig object.
	 */
	public native RecognizerContextConfig getDefaultConfiguration();
	
	/**
	 * Returns the engine used by this recognizer.
	 * 
	 * @return the engine
	 */
	public native AbstractEngineAcoustic getEngineAcoustic();
	
	/**
	 * See the documentation of {@link #setFeatureUpdateOnFinalizedTokensUpdateN(int)}.
	 * 
	 * @return
	 */
	public native int getFeatureUpdateOnFinalizedTokensUpdateN();
	
	/**
	 * Returns the filler dictionary used by this recognizer.
	 * 
	 * @return the filler dictionary
	 */
	public native Dict getFillerDict();

	/** 
	 * Returns the number of frames over which score computation is
	 * done at once.
	 * 
	 * @return number of frames
	 */
	public native int getPrecomputeScoreFrameN();
	
	/**
	 * Returns the number of processing cycles spent.
	 * 
	 * @return number of cycles spent
	 */
	public native long getProcessingCyclesSpent();
	
	/**
	 * Returns the score cache.
	 * 
	 * @return the cache
	 */
	public native ScoreCache getScoreCache();
	
	/**
	 * Returns the skip distance.
	 * 
	 * @return the skip distance
	 */
	public native float getSkipDist();
	
	/**
	 * Returns the skip number.
	 * 
	 * @return the skip number
	 */
	public native int getSkipN();
	
	/**
	 * Returns the current "wildcardModelPenalty".
	 * 
	 * @return
	 */
	public native float getWildcardModelPenalty();
	
	/**
	 * 
	 * @return True iff score computation is multithreaded.
	 */
	public native boolean isScoreComputationMultithreaded();
	
	/**
	 * Removes the instance map and names.
	 */
	public native void removeInstMapAndNames(); 
	
	/**
	 * Resets the feature properties used internally by this class.
	 */
	public native void resetFeatureProperties();
	
	/**
	 * Sets the audio source to the given audio input stream.
	 *
	 * @param audioStream the audio input stream to start processing
	 * @param butterIt
	 */
	public native void setAudioSource(IAudioStream audioStream, boolean butterIt);
	
	/**
	 * Sets the default confidence graph generator.
	 * 
	 * @param confidenceGraphGenerator
	 */
	public native void setDefaultConfidenceGraphGenerator(IConfidenceGraphGenerator confidenceGraphGenerator);
	
	/**
	 * Changes the default configuration for new contexts.
	 * 
	 * @param defaultConfig
	 */
	public native void setDefaultConfiguration(RecognizerContextConfig defaultConfig);
	
	/**
	 * Sets the default pronbuilder.
	 * 
	 * @param defaultPronBuilder
	 */
	public native void setDefaultPronBuilder(PronBuilder defaultPronBuilder);
	
	/**
	 * Sets the default rejection model for this recognizer.
	 * 
	 * @param rejectionModel
	 */
	public native void setDefaultRejectionModel(RejectionModel rejectionModel);
	
	/**
	 * Sets the default speaker.
	 * 
	 * @param speaker
	 */
	public native void setDefaultSpeaker(String speaker);
	
	/**
	 * Sets the feature update interval on finalized tokens.
	 * 
	 * @param value
	 */
	public native void setFeatureUpdateOnFinalizedTokensUpdateN(int value);

	/**
	 * Sets the profile database name.
	 * 
	 * @param s the database name
	 */
	public native void setProfileDbName(String s);
	
	/**
	 * Sets the skip distance range.
	 * 
	 * see {@link com.jalmevan.xcalibur.recognition.RecognizerSync#setSkipNRange(float[])}.
	 * 
	 * @param skipDistRange2
	 */
	public native void setSkipDistRange(float[] skipDistRange2);
	
	/**
	 * Sets the range of values in which skipN can be set.
	 * 
	 * @param skipN2
	 */
	public native void setSkipNRange(float[] skipN2);
	
	/**
	 * Sets the text alignment filter.
	 * 
	 * @param textAlignFilter
	 */
	public native void setTextAlignFilter(TextAlignFilter textAlignFilter);
	
	/**
	 * Sets a Voice Activity Detector on the recognizer.
	 * 
	 * @param vad
	 */
	public native void setVoiceActivityDetector(IVoiceActivityDetector vad);

	/**
	 * Sets the penalty for using a wildcard model.
	 * 
	 * @param wildcardModelPenalty
	 */
	public native void setWildcardModelPenalty(float wildcardModelPenalty);

	/**
	 * Descriptor factory for recognizer descriptors.
	 */
	public static class Descriptor extends com.jalmevan.xcalibur.xml.Descriptor {
		public Descriptor(String name, Attributes atts, Node prev, Document doc) {
			super(name, atts, prev, doc);
		}

		/**
		 * Constructs a recognizer with the option to pass a Voice Activity Detector.
		 * 
		 * @param engine
		 * @param dbUsrPr
		 * @param recognizerDict
		 * @param pronBuilder
		 * @param rejectionModel
		 * @param cgGen
		 * @param defaultConfig
		 * @param vad
		 * @param textAlignFilter
		 * @param desc
		 * @param keepObject
		 * @return a RecognizerSync Object
		 */
		public Object buildObject(
			EngineAcousticNoAdapt engine,
			DbUserProfile dbUsrPr,
			Dict recognizerDict, 
			PronBuilder pronBuilder, 
			RejectionModel rejectionModel, 
			IConfidenceGraphGenerator cgGen,
			RecognizerContextConfig defaultConfig, 
			IVoiceActivityDetector vad, // may be null 
			TextAlignFilter textAlignFilter, // may be null
			RecognizerSyncDesc desc, 
			boolean keepObject
		) throws Throwable {

			// Builds the recognizer first, then applies XML attributes, then the descriptor, then
			// the optional defaults.
			RecognizerSync recognizer = new RecognizerSync(engine, dbUsrPr, recognizerDict);
			
			// The skip ranges are optional; a missing attribute leaves the recognizer's own range
			// untouched.
			float[] skipN = getFloatArrayAttribute("skipNRange");
			if (skipN != null) {
				recognizer.setSkipNRange(skipN);
			}
			
			float[] skipDist = getFloatArrayAttribute("skipDistRange");
			if (skipDist != null) {
				recognizer.setSkipDistRange(skipDist);
			}

			// Read with no default, unlike the next attributes: speed/accuracy 0.5, complete
			// timeout 400.
			recognizer.setWildcardModelPenalty(getFloatAttribute("wildcardModelPenalty"));
			recognizer.setSpeedVsAccuracy(getFloatAttribute("speedVsAccuracy", 0.5f));
			recognizer.setCompleteTimeout(getIntAttribute("completeTimeout", 400));
			
			// Defaults: 0 precomputed score frames, single-threaded scoring.
			recognizer.configureScoreCache(
				getIntAttribute("precomputeScoreFrameN", 0),
				getBooleanAttribute("multithreaded", false)
			);
			
			// Defaults to 10 when the attribute is absent.
			recognizer.setFeatureUpdateOnFinalizedTokensUpdateN(getIntAttribute("featureUpdateOnFinalizedTokensUpdateN", 10));
			
			// The check comes after native construction and attribute setup, so a null descriptor
			// fails only once the recognizer already exists.
			if (desc == null) {
				throw new IllegalArgumentException("Need RecognizerSyncDesc parameter descriptor.");
			}
			
			// Descriptor properties are merged first, then each DLL name is added in array order;
			// a null array adds none.
			ObjectDescriptor recDesc = (ObjectDescriptor) recognizer.getObjectDescriptor();
			recDesc.merge(desc);

			if (desc.dllNames != null) {
				for (int i = 0; i < desc.dllNames.length; i++) {
					recDesc.addDll(desc.dllNames[i]);
				}
			}
			
			// Each default below is set only when non-null, so a null argument keeps whatever the
			// recognizer already has.
			if (pronBuilder != null) {
				recognizer.setDefaultPronBuilder(pronBuilder);
			}
			
			if (rejectionModel != null) {
				recognizer.setDefaultRejectionModel(rejectionModel);	
			}
			
			if (cgGen != null) {
				recognizer.setDefaultConfidenceGraphGenerator(cgGen);
			}
			
			if (defaultConfig != null) {
				recognizer.setDefaultConfiguration(defaultConfig);
			}
			
			if (vad != null) {
				recognizer.setVoiceActivityDetector(vad);
			}
			
			if (textAlignFilter != null) {
				recognizer.setTextAlignFilter(textAlignFilter);
			}
			
			// Register this if we're keeping it
			if (keepObject) setObject(recognizer);

			// Build nodes
			buildNodes(recognizer, keepObject);

			return recognizer;
		}
		
		/**
		 * Constructs a RecognizerSync, but takes an array of Voice Activity Detectors as
		 * an argument.
		 * 
		 * @param recogEngine
		 * @param dbUsrPr
		 * @param dict
		 * @param pronBuilder
		 * @param rejectionModel
		 * @param cgGen
		 * @param defaultConfig
		 * @param vadList
		 * @param textAlignFilter
		 * @param desc
		 * @param keepObject
		 * @return a RecognizerSync Object
		 * @throws Throwable
		 */
		public Object buildObject(
				EngineAcousticNoAdapt recogEngine,
				DbUserProfile dbUsrPr,
				Dict dict, // may be null
				PronBuilder pronBuilder, // may be null
				RejectionModel rejectionModel, // may be null
				IConfidenceGraphGenerator cgGen, // may be null
				RecognizerContextConfig defaultConfig, // may be null
				IVoiceActivityDetector vadList[], // may be null 
				TextAlignFilter textAlignFilter, // may be null
				RecognizerSyncDesc desc, 
				boolean keepObject
		) throws Throwable {
			
			// Same sequence as the single-detector variant; only the detector handling differs.
			RecognizerSync recognizer = new RecognizerSync(recogEngine, dbUsrPr, dict);
			
			float[] skipN = getFloatArrayAttribute("skipNRange");
			if (skipN != null) {
				recognizer.setSkipNRange(skipN);
			}
			
			float[] skipDist = getFloatArrayAttribute("skipDistRange");
			if (skipDist != null) {
				recognizer.setSkipDistRange(skipDist);
			}

			recognizer.setWildcardModelPenalty(getFloatAttribute("wildcardModelPenalty"));
			recognizer.setSpeedVsAccuracy(getFloatAttribute("speedVsAccuracy", 0.5f));
			recognizer.setCompleteTimeout(getIntAttribute("completeTimeout", 400));
			recognizer.configureScoreCache(
				getIntAttribute("precomputeScoreFrameN", 0),
				getBooleanAttribute("multithreaded", false)
			);
			
			recognizer.setFeatureUpdateOnFinalizedTokensUpdateN(getIntAttribute("featureUpdateOnFinalizedTokensUpdateN", 10));
			
			if (desc == null) {
				throw new IllegalArgumentException("Need RecognizerSyncDesc parameter descriptor.");
			}
			
			ObjectDescriptor recDesc = (ObjectDescriptor) recognizer.getObjectDescriptor();
			recDesc.merge(desc);

			if (desc.dllNames != null) {
				for (int i = 0; i < desc.dllNames.length; i++) {
					recDesc.addDll(desc.dllNames[i]);
				}
			}
			
			if (pronBuilder != null) {
				recognizer.setDefaultPronBuilder(pronBuilder);
			}
			
			if (rejectionModel != null) {
				recognizer.setDefaultRejectionModel(rejectionModel);	
			}
			
			if (cgGen != null) {
				recognizer.setDefaultConfidenceGraphGenerator(cgGen);
			}
			
			if (defaultConfig != null) {
				recognizer.setDefaultConfiguration(defaultConfig);
			}
			
			// A null list sets no detector at all.
			if (vadList != null) {
				// Set the detectors in reverse order, so the first one is set last
				for (int i = vadList.length-1; i >= 0; i--) {
					recognizer.setVoiceActivityDetector(vadList[i]);
				}
			}
			
			if (textAlignFilter != null) {
				recognizer.setTextAlignFilter(textAlignFilter);
			}

			// Register this if we're keeping it
			if (keepObject) setObject(recognizer);

			// Build nodes
			buildNodes(recognizer, keepObject);

			return recognizer;
		}

		public final Class getType() { return RecognizerSync.class; }
	}

	/**
	 * Recognizer property bag; DLL names are kept in a field of their own rather than as a
	 * property.
	 */
	public static class RecognizerSyncDesc extends Properties {
		public String[] dllNames;
		
		public static class Descriptor extends Properties.Descriptor {
				public Descriptor(String type, Attributes atts, Node node, Document doc) {
					super(type, atts, node, doc);
				}
	
				/* (non-Javadoc)
				 * @see com.jalmevan.xcalibur.xml.Descriptor#buildObject(boolean)
				 */
				public Object buildObject(boolean keepObject) throws Throwable {
					RecognizerSyncDesc recDesc = new RecognizerSyncDesc();

					// Only the string attributes present on the element are copied, under the same
					// names.
					String[] stringProperties = new String[] {
						"engineName",
						"modeName",
						"language",
						"country",
						"javaModules",
						"profileDbName",
						"defaultSpeaker"
					};
					for (int i = 0; i < stringProperties.length; i++) {
						String propertyName = stringProperties[i];
						String propertyValue = getAttribute(propertyName, false);
						if (propertyValue != null) { recDesc.setProperty(propertyName, propertyValue); }
					}
					
					String[] intProperties = new String[] {
						"playbackDevice",
						"recordingDevice"
					};
					for (int i = 0; i < intProperties.length; i++) {
						String propertyName = intProperties[i];
						// -99999 marks an absent attribute, so a device number of exactly -99999
						// is dropped as if missing.
						int propertyValue = getIntAttribute(propertyName, -99999);
						if (propertyValue != -99999) { recDesc.setProperty(propertyName, propertyValue); }
					}

					// Set "dictationGrammarSupported" from the attribute, defaulting to false
					int dgs = (getBooleanAttribute("dictationGrammarSupported", false)) ? 1 : 0;
					// Stored as integer 1 or 0, not as a boolean.
					recDesc.setProperty("dictationGrammarSupported", dgs);
					
					// Keep the DLL names for the recognizer
					recDesc.dllNames = getStringArrayAttribute("dllNames");
					
					// Registered before the children are built.
					if (keepObject) setObject(recDesc);
					
					NodeList children = getChildNodes();
					int numChildren = children.getLength();
	
					for (int i = 0; i < numChildren; i++) {
						Node child = children.item(i);
						Object val = buildNode(child, recDesc, keepObject);
						
						// Only children that build to a Property are added; any other result is
						// discarded here.
						if (val instanceof Property) {
							recDesc.setProperty((Property) val);
						}
					}
					
					return recDesc;
				}

				public final Class getType() { return RecognizerSyncDesc.class; }
			}
	}
}
