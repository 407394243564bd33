package com.jalmevan.xcalibur.hmm;

import com.jalmevan.xcalibur.base.Log;
import com.jalmevan.xcalibur.inducer.AbstractInstMap;
import com.jalmevan.xcalibur.inducer.Dict;
import com.jalmevan.xcalibur.inducer.DictIterator;
import com.jalmevan.xcalibur.inducer.Inst;
import com.jalmevan.xcalibur.inducer.InstMap;
import com.jalmevan.xcalibur.recognition.DictionaryBase;
import com.jalmevan.xcalibur.recognition.RecognizerSync;
import com.jalmevan.xcalibur.word.Vocab;
import com.jalmevan.xcalibur.xml.Attributes;
import com.jalmevan.xcalibur.xml.Document;
import com.jalmevan.xcalibur.xml.Node;
import com.talmezo.recognition.IRecognizerContext;
import com.talmezo.recognition.IRecognizerContextDictation;
import com.talmezo.recognition.IRecognizerContextGrammar;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * A label mapper that allows multiple pronuncations of a word and
 * automatic mapping from the dictionary to the phone labels.
 *
 */
public class LabelPronMapper extends LabelMapper {
    /**
     * Name of the instance attribute that identifies a phone. Two pronunciations match when their
     * instances give the same values for it.
     */
    String phoneAttrib_;
    /**
     * Index of phoneAttrib_ in instMap_. It is resolved once in the constructor and used for every
     * phone lookup.
     */
    int phoneAttribX_;
    /**
     * Attribute-value pairs of the instances that should be preserved in
     * the mapping, keyed by instance name.
     */
    HashMap<String,ArrayList<Attrib>> preserveInsts_;
    /**
     * Maps from a word to an array of possible pronuncations.  Each
     * pronunciation is a list of acoustic instances.
     */
    HashMap<String,ArrayList<PronPhones>> dictionary_ = new HashMap<String,ArrayList<PronPhones>>(60000);
    /**
     * Whether to write debug information on mappings to the log.
     */
    boolean debugLogging_ = false;
    /**
     * Instance map that pronunciations, phone values and preserved instances are all resolved
     * against.
     */
    InstMap instMap_;

    /**
     * Create a label mapper by reading pronunciations from a
     * dictionary and phone labels from a phone map.
     * @param dict Dictionary to read pronunciations from.
     * @param phoneAttrib Phone attribute, e.g. "ssIndex", which
     * determines the phone that the acoustic instance represents.
     * This is used to determine how to best match dictionary
     * pronunciations to phone labels.
     * @param preserveInsts Names of phones to always preserve
     * in the mapping.  E.g. phones that mark pauses.
     */
    public LabelPronMapper(Dict dict, String phoneAttrib, List<String> preserveInsts) {
        phoneAttrib_ = phoneAttrib;
        // Set before the attribute index and preserved instances are resolved. It must also
        // precede addDict, which computes phone sequences through it.
        instMap_ = (InstMap) dict.getInstMap();
        phoneAttribX_ = instMap_.getAttribIndex(phoneAttrib_);
        initPreserveInstances(preserveInsts);
        addDict(dict);
    }

    /**
     * Create a label mapper by reading pronunciations from dictionaries
     * already loaded by the recognizer and phone labels from a phone map.
     * @param recognizer Recognizer with dictionaries and acoustic models loaded.
     * @param phoneAttrib Phone attribute, e.g. "ssIndex", which
     * determines the phone that the acoustic instance represents.
     * This is used to determine how to best match dictionary
     * pronunciations to phone labels.
     * @param preserveInsts Names of phones to always preserve
     * in the mapping.  E.g. phones that mark pauses.
     */
    public LabelPronMapper(RecognizerSync recognizer, String phoneAttrib, List<String> preserveInsts) {
        phoneAttrib_ = phoneAttrib;
        instMap_ = (InstMap) recognizer.getEngineAcoustic().getHmmMap().getModelInducer().getInstMap();
        phoneAttribX_ = instMap_.getAttribIndex(phoneAttrib_);
        initPreserveInstances(preserveInsts);
        IRecognizerContext[] contexts = recognizer.getContexts();
        for (IRecognizerContext c : contexts) {
            // Only dictation and grammar contexts contribute dictionaries. A word found in several
            // of them gets the pronunciations of each appended to its list.
            if (c instanceof IRecognizerContextDictation ||
                c instanceof IRecognizerContextGrammar) {
                DictionaryBase dict = (DictionaryBase) c.getDictionary();
                addDict(dict.getDict());
            }
        }
    }

    /**
     * Helper function that adds all words and pronunciations in the
     * dictionary to this label mapper's dictionary_ to the internal
     * dictionary.
     */
    protected void addDict(Dict dict) {
        // Each iterator entry is one word/pronunciation pair. A word listed twice, here or across
        // dictionaries, gets one PronPhones per listing, and duplicates are kept.
        for (DictIterator i = dict.begin(); ! i.isNull(); i.next()) {
            final String word = i.getWord();
            ArrayList<PronPhones> pronList = dictionary_.get(word);
            if (pronList == null) {
                /* If we've never seen this word, initialize entry in
                 * dictionary_ for it. */
                pronList = new ArrayList<PronPhones>(1);
                dictionary_.put(word, pronList);
            }
            int[] pron = i.getArray();
            ArrayList<Integer> pronListEntry = asList(pron);
            // The phone sequence is computed once here so getNewPron can compare sequences without
            // looking the instances up again.
            pronList.add(new PronPhones(pronListEntry, getPhoneSequence(pron)));
        }
    }

    protected int[] asArray(ArrayList<Integer> list) {
        final int[] arr = new int[list.size()];
        for (int i = 0; i < list.size(); i++) {
            arr[i] = list.get(i);
        }
        return arr;
    }

    protected ArrayList<Integer> asList(int[] arr) {
        final ArrayList<Integer> list = new ArrayList<Integer>(arr.length);
        for (int i : arr) {
            list.add(i);
        }
        return list;
    }

    public InstMap getInstMap() {
        return instMap_;
    }

    /**
     * Decides which pronunciation should be used to represent
     * the given word.  The pronunciation is given by iter with the given vocab.
    */
    protected ArrayList<Integer> getNewPron(LabelItemIterator iter, Vocab vocab) {
        // Returns null when the label should keep its instances, otherwise the list to substitute.
        // That list is the one held in dictionary_, not a copy.
        int wi = iter.getWord();
        final String word = vocab.getWord(wi);
        ArrayList<PronPhones> pronList;

        /* Gather the the instances representing this pronuncation into
         * an array pron */
        ArrayList<Integer> pron = new ArrayList<Integer>();
        // Consumes all of the word's instances whatever the outcome, so the iterator ends on the
        // next word or past the end. getNewProns relies on this to make progress. At least one
        // instance is always taken.
        do {
            int instX = iter.getInst();
            pron.add(instX);
            iter.nextInst();
            /* If all the instances of this word are examine... */
            if (iter.isNull() || iter.isWordBoundary())
                break;
        } while (true);

        pronList = dictionary_.get(word);
        /* If there's no entry for this word yet in the dictionary_,
         * don't try any mapping of pronunciations. */
        if (pronList == null)
            return null;

        /* See if this pronunciation or a dependent pronuncuation is
         * already know. */
        for (PronPhones pronPhones : pronList) {
            /* If this is identical to the pronuncation in the dictionary_,
             * we don't want to change it. */
            if (pronPhones.pron_.equals(pron)) {
                return null;
            }
            /* See if the pronunciation is a dependent pronunciation of
             * this one.  Note this is a linear search since we
             * assume that likely most words in the dictionary_ have only
             * one entry. */
            for (ArrayList<Integer> depProns :  pronPhones.depProns_) {
                if (depProns.equals(pron)) {
                    /* Cache hit...this is a dependant pronuncation of
                     * one that's already known.  No need to do any
                     * mapping, we can just use the canonical
                     * pronunciation. */
                    if (debugLogging_) {
                        Log.getInfo().write("Found cached substitution for word '" + word + "'\n");
                    }
                    return pronPhones.pron_;
                }
            }
        }

        /* We don't have it, so we have to compute a mapping. */
        int[] patt = asArray(pron);
        final ArrayList<Integer> patPhones = getPhoneSequence(patt);
        // The first dictionary pronunciation, in insertion order, whose phone sequence equals the
        // label's is used. Equal sequences also mean both lists have the same length, which
        // preserveInstances relies on when it indexes them together.
        for (PronPhones pronPhones : pronList) {
            if (!pronPhones.phones_.equals(patPhones)) {
                /* This pronunication in the dictionary_ doesn't match
                 * the phone labels, so we can't use it. */
                continue;
            } else {
                /* We've found a dependent pronunication to use... */
                ArrayList<Integer> newPron = preserveInstances(pron, pronPhones.pron_);
                // Reached when preserving instances reproduces the label's own pronunciation.
                // Recording it makes the next occurrence return null at the identity check above.
                if (newPron.equals(pron)) {
                    /* We don't need a new pronuncation, simply add the
                     * given fsm to the dic array list */
                    pronList.add(new PronPhones(newPron, pronPhones.phones_));
                    return null;
                } else {
                    /* We need a new pronuncation to use, adjust the dic
                     * array appropriately to avoid future conversions... */
                    boolean addedDependent = false;
                    // Either way pron is recorded as a dependent, so the next occurrence is
                    // resolved by the cache loop without comparing phones again.
                    for (PronPhones pp : pronList) {
                        /* See if this mapping is already loaded */
                        if (pp.pron_.equals(newPron)) {
                            pp.depProns_.add(pron);
                            addedDependent = true;
                            break;
                        }
                    }
                    if (!addedDependent) {
                        /* The mapping wasn't already loaded, load it in */
                        PronPhones npp = new PronPhones(newPron, pronPhones.phones_);
                        npp.depProns_.add(pron);
                        pronList.add(npp);
                    }
                    return newPron;
                }
            }
        }
        /* Couldn't find a match...no mapping can be done */
        return null;
    }

    /**
     * Returns map from frames to pronunciations (lists of acoustic instances)
     * to use on that word.
     *
     * @param label Label with a transcription that might have a different
     *              pronuncation than the canonical pronunication for the word.
     * @param vocab Vocabulary used to convert word indices to string names.
     * @return Map from frames to new values for the pronunciations at those frames.
     */
    protected HashMap<Integer,ArrayList<Integer>> getNewProns(Label label, Vocab vocab) {
        HashMap<Integer,ArrayList<Integer>> frame2pron = new HashMap<Integer,ArrayList<Integer>>();
        LabelItemIterator iter = label.begin();
        while (! iter.isNull()) {
            // The frame is read before getNewPron moves the iterator past the word, so it is the
            // word's first frame. map() and logMappings look words up by this key.
            final int frame = iter.getFrame();
            ArrayList<Integer> pron = getNewPron(iter, vocab);
            if (pron != null) {
                // Words with no new pronunciation are left out, so their frames keep their
                // instances.
                frame2pron.put(frame, pron);
            }
        }
        return frame2pron;
    }

    /**
     * Returns a list of phone attribute values that correspond to the given
     * instances in the pron.
     */
    protected ArrayList<Integer> getPhoneSequence(int[] pron) {
        Inst insts[] = instMap_.getAt(pron);
        ArrayList<Integer> phns = new ArrayList<Integer>(insts.length);
        for (int i = 0; i < insts.length; i++) {
            phns.add(insts[i].getValue(phoneAttribX_, instMap_));
        }
        return phns;
    }

    /**
     * Reads XML-configured preserved instance names into the
     * preserveInsts_ hashmap.
     */
    protected void initPreserveInstances(List<String> preserveInstNames) {
        // Each preserved name is stored with every attribute value of its instance. An empty list
        // leaves the map empty, and preserveInstances then never changes a pronunciation. A
        // repeated name overwrites its entry with the same values.
        preserveInsts_ = new HashMap<String,ArrayList<Attrib>>();
        for (String s : preserveInstNames) {
            int x = instMap_.forName(s);
            Inst inst = instMap_.getAt(x);
            int [] attribXs = inst.getAttribs(instMap_);
            ArrayList<Attrib> insts = new ArrayList<Attrib>(attribXs.length);
            for (int attribX : attribXs) {
                insts.add(new Attrib(attribX, inst.getValue(attribX, instMap_)));
            }
            preserveInsts_.put(s, insts);
        }
    }

    /**
     * Does nothing unless debug logging is on. Walks the label separately from map(), consuming
     * instances only for words with a new pronunciation and skipping the others a word at a time.
     */
    protected void logMappings(LabelIterator iter, HashMap<Integer,ArrayList<Integer>> frame2pron) {
        if (! debugLogging_)
            return;

        Label label = iter.getLabel();
        LabelMap labelMap = iter.getLabelMap();
        AbstractInstMap instMap = (InstMap) labelMap.getInstMap();
        Vocab vocab = labelMap.getVocab();
        LabelItemIterator array_iter = label.begin();
        while (! array_iter.isNull()) {
            final int frame = array_iter.getFrame();
            ArrayList<Integer> pron = frame2pron.get(frame);
            if (pron != null) {
                // Find old phone names
                final String word = vocab.getWord(array_iter.getWord());
                StringBuffer oldPron = new StringBuffer();
                do {
                    oldPron = oldPron.append(array_iter.getInstName()).append(' ');
                    array_iter.nextInst();
                    /* If all the instances of this word are examine... */
                    if (array_iter.isNull() || array_iter.isWordBoundary())
                        break;
                } while (true);
                // Find new phone names
                StringBuffer newPron = new StringBuffer();
                for (Integer i : pron) {
                    newPron.append(instMap.toString(i));
                    newPron.append(' ');
                }
                Log.getInfo().write("Mapping word '" + word +
                                    "' at frame " + frame +
                                    " from pron '" + oldPron +
                                    "' to new pron '" + newPron + "'\n");
            } else {
                array_iter.nextWord();
            }
        }
    }

    /**
     * Change the instances in the frames that have different
     * pronunciations.
     * @param label Label to be mapped.
     * @param frame2pron Map from frames to pronunciations (lists of acoustic
     * instances) to substitute in the mapping.
     */
    protected void map(Label label, HashMap<Integer,ArrayList<Integer>> frame2pron) {
        LabelItemIterator wordIt = label.begin();
        while (! wordIt.isNull()) {
            final int frame = wordIt.getFrame();
            ArrayList<Integer> pron = frame2pron.get(frame);
            if (pron != null) {
                // Change the instances to the new pronunciation
                LabelItemIterator instIt = wordIt;
                // At most pron.size() instances are written, and the loop stops early at the end
                // of the label.
                for (int i = 0; ! instIt.isNull() && i < pron.size(); i++) {
                    label.addInst(instIt.getFrame(), pron.get(i));
                    instIt.nextInst();
                }
            } else {
                wordIt.nextWord();
            }
        }
    }

    public void map(LabelIterator iter) {
        Vocab vocab = iter.getLabelMap().getVocab();
        Label label = iter.getLabel();
        HashMap<Integer,ArrayList<Integer>> frame2pron =
            getNewProns(label, vocab);
        // Runs before map(label, ...) so the old pronunciation is logged before the label is
        // changed.
        logMappings(iter, frame2pron);
        map(label, frame2pron);
    }

    /**
     * Returns a pronuncation where instances that match any preserved
     * instances in pron have been added to phonePron.
     */
    protected ArrayList<Integer> preserveInstances(ArrayList<Integer> pron, ArrayList<Integer> phonePron) {
        boolean newPron = false;
        // Example: one preserved name matches the label instance at position 2 but not the
        // dictionary instance there. Position 2 becomes the dictionary instance's description
        // concatenated with that name. Every other position is copied from phonePron.
        ArrayList outPron = new ArrayList(phonePron.size());

        for (int i = 0; i < pron.size(); i++) {
            outPron.add(phonePron.get(i));
            Integer origInstX = pron.get(i);
            Inst origInst = instMap_.getAt(origInstX);
            Integer instX = phonePron.get(i);
            Inst inst = instMap_.getAt(instX);
            // Every preserved name is checked at each position, and several may apply. Each
            // concatenation builds on the previous one, in the HashMap's unspecified key order.
            for (String instName : preserveInsts_.keySet()) {
                ArrayList<Attrib> instAttribVValues = preserveInsts_.get(instName);
                /* Does the original instance contain all the preserved
                 * attributes? */
                boolean samePhone = true;
                for (Attrib iav : instAttribVValues) {
                    // An instance matches a preserved name only if it has every attribute value
                    // recorded for that name.
                    if (origInst.getValue(iav.attribX_, instMap_) != iav.valueX_) {
                        samePhone = false;
                    }
                }
                if (samePhone) {
                    /* Does the most recent match contain all the preserved
                     * attributes? */
                    samePhone = true;
                    for (Attrib iav : instAttribVValues) {
                        if (inst.getValue(iav.attribX_, instMap_) != iav.valueX_) {
                            samePhone = false;
                        }
                    }
                    if (! samePhone) {
                        /* The two last instances don't match, so concatenate
                         * preserved instance to the most recent match. */
                        String origDesc = instMap_.toString((Integer) outPron.get(i));
                        outPron.set(i, instMap_.concatenateDesc(origDesc, instName));
                        newPron = true;
                    }
                }
            }
        }
        // When nothing changed, the caller gets phonePron itself, the list stored in dictionary_.
        return newPron ? outPron : phonePron;
    }

    public void setDebugLogging(boolean debugLogging) {
        debugLogging_ = debugLogging;
    }

    /*****************************************************************
     * Inner classes
     *****************************************************************/

    /**
     * A structure that keeps a pronuncation (each entry is an
     * instance) together with its phone labels (each entry is an
     * instance index) to speed up computation of proper mapping.
     */
    protected static class PronPhones {
        /**
         * A pronuncation, represented as a list of instance indices.
         */
        public ArrayList<Integer> pron_;
        /**
         * Phone labels for the pronunication.
         */
        public ArrayList<Integer> phones_;
        /**
         * Dependent pronunications (lists of instance indices) which map
         * to pron_;
         */
        public ArrayList<ArrayList<Integer>> depProns_;
        PronPhones(ArrayList<Integer> pron, ArrayList<Integer> phones) {
            pron_ = pron;
            phones_ = phones;
            // Starts empty; getNewPron adds the label pronunciations that resolve to pron_.
            depProns_ = new ArrayList<ArrayList<Integer>>(0);
        }
    }

    /**
     * An attribute-value pair.
     */
    class Attrib {
        public int attribX_;
        public int valueX_;
        public Attrib(int attribX, int valueX) {
            attribX_ = attribX;
            valueX_ = valueX;
        }
    }

    public static class Descriptor extends com.jalmevan.xcalibur.xml.Descriptor {
        //============================================================
        // Class Methods
        //============================================================
        private static final long serialVersionUID = 1L;

        //============================================================
        // Constructors
        //============================================================

        public Descriptor(String tag, Attributes attrs,
                          Node node, Document doc) {
            super(tag, attrs, node, doc);
        }

        //============================================================
        // Object Methods
        //============================================================

        public Object buildObject(Dict dict, RecognizerSync recognizer, boolean putObject) throws Throwable {
            Log.getInfo().write("\n" + this.toString() + "\n");

            String phoneAttrib = getAttribute("phoneAttrib");
            // Splitting an empty attribute gives one empty string, which is treated as no
            // preserved instances.
            String[] preserve_split = getAttribute("preserveInsts").split(" +");
            List<String> preserve;
            if (preserve_split.length == 1 && preserve_split[0].length() == 0)
                preserve = new ArrayList<String>(0);
            else
                preserve = Arrays.asList(preserve_split);
            boolean debugLogging = getBooleanAttribute("debug", false);

            LabelPronMapper obj;
            // A supplied dictionary takes precedence; the recognizer is used only when dict is
            // null.
            if (dict != null)
                obj = new LabelPronMapper(dict, phoneAttrib, preserve);
            else
                obj = new LabelPronMapper(recognizer, phoneAttrib, preserve);
            obj.setDebugLogging(debugLogging);

            if (putObject) {
                setObject(obj);
            }
            buildNodes(obj, putObject);

            return obj;
        }
    }
}
