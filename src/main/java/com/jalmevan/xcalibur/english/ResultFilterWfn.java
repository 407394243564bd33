package com.jalmevan.xcalibur.english;

import com.jalmevan.xcalibur.base.Log;
import com.jalmevan.xcalibur.base.ObjectInputStream;
import com.jalmevan.xcalibur.grammar.GrammarSet;
import com.jalmevan.xcalibur.recognition.PartialResultTokenSequence;
import com.jalmevan.xcalibur.recognition.ResultFilter;
import com.jalmevan.xcalibur.tools.GenericConceptRenderer;
import com.jalmevan.xcalibur.tools.ResultFilterSequence;
import com.jalmevan.xcalibur.tools.StructureAnnotator;
import com.jalmevan.xcalibur.tools.WfnMapping;
import com.jalmevan.xcalibur.xml.Attributes;
import com.jalmevan.xcalibur.xml.Document;
import com.jalmevan.xcalibur.xml.Node;
import com.talmezo.recognition.IDictionary;

/**
 * A {@link ResultFilterSequence} which maps recognized tokens to their
 * written forms and concepts.
 * 
 * @see com.jalmevan.xcalibur.tools.StructureAnnotator
 */
public class ResultFilterWfn extends ResultFilterSequence {

    
	/** 
	 * Name of the token normalization filter. 
	 */
	public static final String NORMALIZATION = "tokenNormalization";
	
	/** 
	 * Name of the concept parser filter. 
	 */
	public static final String CONCEPT_PARSER = "conceptParser";
	
	/** 
	 * Name of the rendering filter. 
	 */
	public static final String RENDERING = "renderingFilter";

	/** 
	 * Name of the filter marking relevant tokens. 
	 */
	public static final String RELEVANT_TOKENS = "relevantTokens";
	
	/** 
	 * Name of the written form mapper.
	 */
	public static final String WF_MAPPER = "writtenFormMapper";

  /**
   * Construct a new instance without any content.
   */
	public ResultFilterWfn() {
		// Asks the native side for an empty sequence and hands the returned handle to the
		// superclass, which owns it from then on.
		super(ResultFilterWfn_());
	}

	/**
	 * Wraps a native handle that already exists instead of creating a new native object.
	 */
	protected ResultFilterWfn(long handle) {
		super(handle);
	}

	/**
	 * Loads a result filter description from the given stream. This stream
	 * has to be made by a single call to the method saveObject().
	 */
	public ResultFilterWfn(ObjectInputStream s) {
		// Shares the dictionary-taking load path and passes a null dictionary, so both stream
		// constructors read the same stream format.
		super(ResultFilterWfn_(s, null));
	}

	/**
	 * Loads a result filter description from the given stream. This stream
	 * has to be made by a single call to the method saveObject().
	 */
	public ResultFilterWfn(ObjectInputStream s, IDictionary dict) {
		// The dictionary goes to the native loader together with the stream; the stream must hold
		// exactly one object written by saveObject.
		super(ResultFilterWfn_(s, dict));
	}

	/**
	 * Constructs the result filter sequence for the given grammar.
	 */
	public ResultFilterWfn(GrammarSet grammarSet) {
		// Always passes true for addSpies; no public constructor builds from a grammar set without
		// spies.
		super(ResultFilterWfn_(grammarSet, true));
	}

	/**
	 * Each factory returns a native handle that the matching constructor passes to the superclass.
	 */
	public static native long ResultFilterWfn_();
	private static native long ResultFilterWfn_(ObjectInputStream dis, IDictionary dict);
	private static native long ResultFilterWfn_(GrammarSet grammarSet, boolean addSpies);

	
	/**
	 * Adds a mapping from the given spoken and written form.
	 * 
	 * @param  concept    concept name for the relevant concept
	 * @param  writtenForm written form of the mapping  
	 */
	public native void addMapping(String concept, String writtenForm, int id, int pos);

	/**
	 * Adds a mapping from the given spoken and written form.
	 * 
	 * @param  concept    concept name for the relevant concept
	 * @param  writtenForm written form of the mapping  
	 */
	public native void addMapping(String concept, String writtenForm, int id, int pos, boolean inG);

	/**
	 * Adds a mapping from the given spoken and written form.
	 * 
	 * @param  concept    concept name for the relevant concept
	 * @param  writtenForm written form of the mapping  
	 * @param  id0        identifier for the first spoken word token
	 * @param  id1        identifier for the second spoken word token
	 */
	public native void addMapping(String concept, String writtenForm, String id0, String id1, int inG, int pos);

	/**
	 * Adds a mapping from the given spoken and written form.
	 * 
	 * @param  concept    concept name for the relevant concept
	 * @param  writtenForm written form of the mapping  
	 * @param  id0        identifier for the first spoken word token
	 * @param  id1        identifier for the second spoken word token
	 */
	public native void addMapping(String concept, String writtenForm, String id0, String id1, int inG, int pos, boolean inG2, String id2);

	/**
	 * Adds a mapping from the given spoken and written form.
	 * 
	 * @param  concept    concept name for the relevant concept
	 * @param  writtenForm written form of the mapping  
	 * @param  id0        identifier for the first spoken word token
	 * @param  id1        identifier for the second spoken word token
	 */
	public native void addMapping(String concept, String writtenForm, String id0, String id1, int inG, int pos, String id2, boolean inG2, String id3);

	/**
	 * Adds the given mapping to this result filter object.
	 * 
	 * @param mapping instance of a WfnMapping
	 */
	public native void addMapping(WfnMapping mapping);
	
	/**
	 * Removes a mapping from concepts to tokens.
	 * 
	 * @param  writtenForm written form of the mapping
	 */
	public native void removeMapping(String writtenForm);
	
	/**
	 * Returns the current set of all mappings from concepts to tokens.
	 */
	public native WfnMapping[] getMappings();
	
	/**
	 * Adds a concept for a whole semantic class with a rule probability of 0.
	 * 
	 * @param spyId identifier of the spy for which this concept applies
	 * @param semValue semantic value of the concept
	 */
	public void addConcept(String spyId, String writtenForms, String semValue, int id0, int id1) {
		// Delegates with a rule probability of exactly 0. The values keep their order: spyId
		// becomes role, writtenForms becomes taggedWord and semValue becomes value.
		addConcept(spyId, writtenForms, semValue, id0, id1, 0.0F);
	}

	/**
	 * Adds a concept for a whole semantic class.
	 * 
	 * @param role name of the concept
	 * @param taggedWord word of the concept
	 * @param value semantic value of the concept
	 * @see WfnMapping
	 */
	public native void addConcept(String role, String taggedWord, String value, int id0, int id1, float ruleProb);

	/**
	 * Mark this word token id as being relevant.
	 * @param tokenID string identifier of a token as used in a {@link WfnMapping}
	 */
	public native void addRelevantToken(String tokenID);
	
	/**
	 * Mark this semantic class as being relevant.
	 * @param stgName string identifier of a semantic group as used in a {@link WfnMapping}
	 */
	public native void addRelevantConcept(String stgName);
	
  /**
   * Sets the concept renderer for all additional renderings.
   */
	public native void setConceptRenderer(GenericConceptRenderer renderer);
	
  /**
   * Returns the configured structure annotator to mark up the result.
   */
	public native StructureAnnotator getStructureAnnotator();
	
	/**
	 * Replaces the annotator that getStructureAnnotator returns.
	 */
	public native void setStructureAnnotator(StructureAnnotator annotator);

	/**
	 * Reports the state that enable and disable set.
	 */
	public native boolean isEnabled();
	
	public native void enable();

	public native void disable();

  /**
   * Filters the given partial result.
   */
  public native PartialResultTokenSequence doFilterPartial(PartialResultTokenSequence partialResult);

	/**
	 * Writes this sequence into an already open stream. The stream constructors can read back
	 * exactly one such call.
	 */
	@Override
	public native void saveObject(com.jalmevan.xcalibur.base.ObjectOutputStream dos);

	/**
	 * Loads a result filter from the given file name.
	 */
	public static ResultFilter loadObject(String fileName) {
		// The stream is closed only after construction ends, because the native loader reads
		// from it while the constructor runs.
		com.jalmevan.xcalibur.base.ObjectInputStream s = new com.jalmevan.xcalibur.base.ObjectInputStream(
				new com.jalmevan.xcalibur.base.FileInputStream(fileName));
		ResultFilterWfn r;
		try {
			r = new ResultFilterWfn(s);
		} finally {
			s.close();
		}
		return r;
	}

	/**
	 * Same as the one-argument variant, but the dictionary reaches the native loader. The
	 * descriptor uses this form when it is given a dictionary.
	 */
	public static ResultFilter loadObject(String fileName, IDictionary dict) {
		com.jalmevan.xcalibur.base.ObjectInputStream s = new com.jalmevan.xcalibur.base.ObjectInputStream(
				new com.jalmevan.xcalibur.base.FileInputStream(fileName));
		ResultFilterWfn r;
		try {
			r = new ResultFilterWfn(s, dict);
		} finally {
			s.close();
		}
		return r;
	}

	/**
	 * Saves this result filter description into the given file. The
	 * file is written as one single object.
	 */
	@Override
	public void saveObject(String fileName) {
		// Writes exactly one object per file, which is the form loadObject expects to read back.
		com.jalmevan.xcalibur.base.ObjectOutputStream s = new com.jalmevan.xcalibur.base.ObjectOutputStream(
				new com.jalmevan.xcalibur.base.FileOutputStream(fileName));
		try {
			saveObject(s);
		} finally {
			s.close();
		}
	}

	/**
	 * Builder for instances of class ResultFilterWfn if built from
	 * descriptions given in the configuration file.
	 * 
	 * @see ResultFilterWfn
	 */
	public static class Descriptor extends com.jalmevan.xcalibur.xml.Descriptor {
		// -----------------------Interface------------------------
		/**
		 * Constructs a new descriptor for building instances of class
		 * ResultFilterWfn.
		 */
		public Descriptor(String tag, Attributes att, Node parent, Document doc) {
			super(tag, att, parent, doc);
		}

		@Override
		public Class getType() {
			return ResultFilterWfn.class;
		}

		// -------------------- Implementation --------------------
		public Object buildObject(GrammarSet gs, boolean keep) throws Throwable {
			// Built directly from the grammar set, with spies added, so this overload needs no
			// href attribute.
			ResultFilterWfn obj = new ResultFilterWfn(gs);
			// The object is stored only when keep is set, and always before the child nodes are
			// built.
			if (keep) {
				setObject(obj);
			}
			buildNodes(obj, keep);
			return obj;
		}

		public Object buildObject(IDictionary dict, boolean keep) throws Throwable {
			// href is required here. Without it an exception is thrown before any file is opened.
			String file = getAttribute("href");
			if (file == null) {
				throw new Exception("No href property defined");
			}
			Log.getInfo().write("<ResultFilterWfn href=\"" + file + "/>\n");
			// The cast holds because loadObject always constructs a ResultFilterWfn.
			ResultFilterWfn obj = (ResultFilterWfn) ResultFilterWfn.loadObject(href2fileName(file), dict);
			if (keep) {
				setObject(obj);
			}
			buildNodes(obj, keep);
			return obj;
		}

		/**
		 * Same as the dictionary variant, but the file is loaded without a dictionary.
		 */
		public Object buildObject(boolean keep) throws Throwable {
			String file = getAttribute("href");
			if (file == null) {
				throw new Exception("No href property defined");
			}
			Log.getInfo().write("<ResultFilterWfn href=\"" + file + "/>\n");
			ResultFilterWfn obj = (ResultFilterWfn) ResultFilterWfn.loadObject(href2fileName(file));
			if (keep) {
				setObject(obj);
			}
			buildNodes(obj, keep);
			return obj;
		}
	}
}
