/*
 * Detects report sections in raw text by combining trained boundary detectors with a
 * grammar-driven parse. Detectors come from the training constructor or from the XML Descriptor,
 * and both paths go through setDetectors. setDetectors sorts each boundary detector into section
 * begin, end or cue and rebuilds the parser from the current grammar. process tokenizes the text.
 * detectStructure then turns the detector matches into a weighted graph of boundary and token
 * arcs, and the parser picks the best path through that graph against the grammar. getSections
 * walks the winning parse to collect tagged token spans, which are grouped into ReportSection
 * objects; a grammar must be set through setGrammar before process can return sections.
 */
package com.jalmevan.xcalibur.bwi;

import com.jalmevan.xcalibur.base.Log;
import com.jalmevan.xcalibur.fsm.FsmGraph;
import com.jalmevan.xcalibur.parser.RobustGraphParser;
import com.jalmevan.xcalibur.xml.Attributes;
import com.jalmevan.xcalibur.xml.Document;
import com.jalmevan.xcalibur.xml.Node;
import com.jalmevan.xcalibur.xml.NodeList;
import com.talmezo.grammar.IGrammarSet;
import com.talmezo.grammar.IRule;
import com.talmezo.grammar.IRuleAlternatives;
import com.talmezo.grammar.IRuleName;
import com.talmezo.grammar.IRuleParse;
import com.talmezo.grammar.IRuleSequence;
import com.talmezo.grammar.IRuleTag;
import com.talmezo.grammar.IRuleToken;
import com.talmezo.nlp.IParser;
import com.talmezo.nlp.ParserFactory;

import java.io.IOException;
import java.io.Writer;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Vector;

/**
 * Control class for processing raw txt.
 */
public class StructureDetector {
    /**
     * Arc label for an ordinary token; getSections counts each such token as one step of token
     * position.
     */
    public static final String ANY_TOKEN = "x";
    /**
     * Type bits are distinct powers of two (cue 1, begin 2, end 4, unknown 8), so several boundary
     * types found at one position can be ORed into a single typeBits entry.
     */
    private static final int BEGIN_SECTION = 2;
    /**
     * Arc label used when the document token is "<CR>"; it also advances the token position in
     * getSections.
     */
    public static final String CR_TOKEN = "CR";
    private static final int END_SECTION = 4;

    private static final int SECTION_CUE = 1;
    /**
     * These tag names are compared by reference in detectStructure; that works because getSections
     * interns the tag word and string literals are interned.
     */
    public static final String SECTION_TEXT = "section.text";
    public static final String SECTION_TITLE = "section.title";

    /**
     * Given to boundary detectors whose name has none of the three section prefixes;
     * detectStructure never tests this bit when laying out graph states.
     */
    private static final int UNKNOWN_TYPE = 8;

   /**
    * Vocabulary shared by documents, detectors and the tagger; refreshVocab may replace it and
    * push the new one to all of them.
    */
   private IDetectorVocab detVocab_ = null;
    private DocumentTagger tagger_ = null;
    private IFieldDetector[] fields_ = null;
    private IBoundaryDetector[] bounds_ = null;
    /**
     * Parallel to bounds_: boundaryType_[i] holds the type bit of bounds_[i], filled by
     * setDetectors.
     */
    private int[] boundaryType_ = null;
    private String[] name_ = null;
    /**
     * When null, detectStructure returns null and process yields no sections.
     */
    private IGrammarSet docModel_ = null;
    private IParser parser_ = null;

    /**
     * Leaves all state null; Descriptor.buildObject fills it through setDetectors.
     */
    protected StructureDetector() {
    }

    /**
     * Trains detectors from labeled documents: each "FieldBegin_" label yields a field detector,
     * "FieldEnd_" labels are consumed by their begin partner, and every other label yields a
     * boundary detector.
     */
    public StructureDetector(IDocument[] sdocs, int smoothing, int wordEmbeddingWindow) {
        if (sdocs == null || sdocs.length == 0) {
            throw new IllegalArgumentException("Empty training set");
        }
        detVocab_ = sdocs[0].getVocab();
        // Collects the union of label names across all training documents, so a label that appears
        // in several documents is trained only once; HashSet iteration order decides the order of
        // the detector arrays.
        HashSet labelSet = new HashSet();
        for (int i = 0; i < sdocs.length; i++) {
            String[] lab = sdocs[i].getLabelNames();
            for (int j = 0; j < lab.length; j++) {
                labelSet.add(lab[j]);
            }
        }
        // The same three thresholds are handed to every boundary detector built below.
        float[] threshold = new float[3];
        threshold[0] = -2e-05F;
        threshold[1] = -1e-05F;
        threshold[2] = 0.0F;
        Vector fvec = new Vector();
        Vector bvec = new Vector();
        Iterator it = labelSet.iterator();
        while (it.hasNext()) {
            String labName = (String) it.next();
            if (labName.startsWith("FieldBegin_")) {
                // The value 11 is the length of "FieldBegin_", so for example "FieldBegin_Date"
                // gives field "Date", which is paired with the label "FieldEnd_Date".
                String fieldName = labName.substring(11);
                Log.getInfo().write("Training field extractor '" + fieldName + "'");
                IFieldDetector fdet = FieldDetectorFactory.construct(fieldName, labName, "FieldEnd_" + fieldName, sdocs, smoothing, wordEmbeddingWindow);
                fvec.add(fdet);
            } else if (labName.startsWith("FieldEnd_")) {
              // skip
            } else {
                // Section labels and any other unprefixed labels all become boundary detectors;
                // setDetectors later gives those without a section prefix the unknown type.
                Log.getInfo().write("Training boundary extractor '" + labName + "'");
                IBoundaryDetector bdet = BoundaryDetectorFactory.construct(labName, sdocs, smoothing, wordEmbeddingWindow, threshold);
                bvec.add(bdet);
            }
        }
        setDetectors(bvec, fvec);
        // setDetectors has already taken the vocabulary from the first detector, and this call may
        // replace it when fewer than 5000 entries are free.
        refreshVocab();
    }

    /**
     * Builds an acyclic graph with up to four states per token position, lets the parser find the
     * best grammar path, and converts the tagged spans into sections; it returns null when no
     * grammar is set or no parse is found.
     */
    private Vector detectStructure(IDocument doc) {
        if (docModel_ == null) {
            Log.getInfo().write("No document model set -> no structure detection possible.\n");
            return null;
        }
        int toks = doc.getTokenN();
        // There are toks+1 slots because a boundary may sit after the last token, at position
        // toks.
        Vector[] detections = new Vector[toks + 1];
        for (int i = 0; i < toks + 1; i++) {
            detections[i] = new Vector();
        }
        int[] typeBits = new int[toks + 1];
        for (int i = 0; i < bounds_.length; i++) {
            // Each detector's matches are filed by position, and the detector's type bit is ORed
            // into that position so the state layout below knows which boundary kinds occur there.
            IBoundary[] labs = bounds_[i].getMatches(doc, 0.0F);
            int bitmask = boundaryType_[i];
            for (int j = 0; j < labs.length; j++) {
                int pos = labs[j].getPosition();
                detections[pos].add(labs[j]);
                typeBits[pos] |= bitmask;
            }
        }
      //instantiate graph for Robust parsing
        FsmGraph graph = new FsmGraph(((RobustGraphParser) parser_).getVocab());
        graph.setInitial(0);
        int endState = 0;
        for (int i = 0; i < toks + 1; i += 1) {
            // up to four states per token; unused ones are collapsed
            int startState = i * 4;
            // For example, with only a begin match at i=2, the collapsing below gives
            // start=afterEnd=afterCue=8 and afterBegin=9: one begin arc 8->9, then the token arc
            // 9->12. With no matches at all, the four states collapse to state 8.
            int afterEndState = startState + 1;
            int afterCueState = startState + 2;
            int afterBeginState = startState + 3;
            if ((typeBits[i] & END_SECTION) == 0) {
                afterBeginState--;
                afterCueState--;
                afterEndState--;
            }
            if ((typeBits[i] & SECTION_CUE) == 0) {
                afterCueState--;
                afterBeginState--;
            }
            if ((typeBits[i] & BEGIN_SECTION) == 0) {
                afterBeginState--;
            }
            endState = afterBeginState;
            Iterator it = detections[i].iterator();
            while (it.hasNext()) {
                IBoundary lab = (IBoundary) it.next();
                String labName = lab.getName();
                float conf = lab.getConfidence();
                // Cost is the negated confidence, so more confident boundaries make cheaper paths;
                // at one position arcs chain in the order end, cue, begin, and matches of the same
                // kind become parallel arcs.
                if (labName.startsWith("SectionEnd_")) {
                    graph.put(startState, labName, -conf, afterEndState);
                } else if (labName.startsWith("SectionCue_")) {
                    graph.put(afterEndState, labName, -conf, afterCueState);
                } else if (labName.startsWith("SectionBegin_")) {
                    graph.put(afterCueState, labName, -conf, afterBeginState);
                } else {
                    // Labels with an unknown prefix add no arc, so the parser never sees them.
                    Log.getInfo().write("Skipping unknown label type " + labName);
                }
            }
            // transit to next token
            if (i < toks) {
                // The token arc links this position's last state to the next position's start
                // state 4*(i+1), so every path reads each token exactly once.
                if (doc.getToken(i).equals("<CR>")) {
                    graph.put(afterBeginState, CR_TOKEN, 0.0F, (i + 1) * 4);
                } else {
                    graph.put(afterBeginState, ANY_TOKEN, 0.0F, (i + 1) * 4);
                }
            }
        }
        // Only the last position's afterBegin state is final, so an accepted path must consume the
        // whole document.
        graph.setCost(endState, 0.0F);
        IRuleParse bestParse = ((RobustGraphParser) parser_).parse(graph);
        // A null parse means no path fits the grammar; all boundary detections are logged before
        // returning null.
        if (bestParse == null) { // for debugging
            for (int i = 0; i < toks + 1; i++) {
                Iterator it = detections[i].iterator();
                while (it.hasNext()) {
                    IBoundary lab = (IBoundary) it.next();
                    Log.getInfo().write("  BOUNDARY " + lab.getName() + " at " + lab.getPosition() + " " + lab.getConfidence());
                }
            }
            return null;
        }
        Vector v = new Vector();
        // Produces a flat list of quadruples: tag name, section type, start token and end token.
        getSections(bestParse, 0, v, null);
    // retrieving sections from document based on grammar
        Vector output = new Vector();
        Iterator it = v.iterator();
        ReportSection cs = null;
        while (it.hasNext()) {
            String labName = (String) it.next();
            String sectionType = (String) it.next();
            int start = ((Integer) it.next()).intValue();
            int endPos = ((Integer) it.next()).intValue();
            String sectionText = doc.toString(start, endPos);
            // Consecutive spans of the same type share one section unless that part is already
            // filled. For example, title(History 0-3), text(History 3-20), title(Exam 20-22) gives
            // a History section with title and text, then an Exam section.
            if ((cs == null) || (!cs.getType().equals(sectionType))) {
                cs = new ReportSection("",sectionType,null); //report text is unknown at this point so defaults to null
                output.add(cs);
                // Reference comparison relies on the interning done in getSections.
                if (labName == SECTION_TITLE) {
                    cs.setTitle(sectionText);
                } else if (labName == SECTION_TEXT) {
                    cs.setText(sectionText);
                } else {
                    Log.getInfo().write("Ignoring unrecognized tag:" + labName + "\n");
                }
            } else {
                if (labName == SECTION_TITLE) {
                    // Within the same type, a second title or text opens a new section when the
                    // current section already has that part set to a non-null value.
                    if ((cs == null) || (cs.getTitle() != null)) {
                            cs = new ReportSection("",sectionType,null);
                            output.add(cs);
                    }
                    cs.setTitle(sectionText);
                } else if (labName == SECTION_TEXT) {
                    if ((cs == null) || (cs.getText() != null)) {
                        cs = new ReportSection("",sectionType,null);
                        output.add(cs);
                    }
                    cs.setText(sectionText);
                } else {
                    Log.getInfo().write("Ignoring unrecognized tag:" + labName + "\n");
                }
            }
        }
        return output;
    }

    /**
     * Recursively walks the parse tree and returns the token position reached after the subtree,
     * appending a quadruple to output for every two-word tag; logBuf, when non-null, collects the
     * token text for logging.
     */
    private int getSections(IRule parse, int tokPos, Vector output, StringBuffer logBuf) {
        if ((parse instanceof IRuleParse)) {
            parse = ((IRuleParse) parse).getRule();
            return getSections(parse, tokPos, output, logBuf);
        }
        if ((parse instanceof IRuleToken)) {
            String tokVal = ((IRuleToken) parse).getText();
            // Boundary-label tokens are matched without consuming text, so only token arcs advance
            // the position.
            if ((tokVal.equals(ANY_TOKEN)) || (tokVal.equals(CR_TOKEN))) {
                tokPos++;
            }
            if (logBuf != null) {
                logBuf.append(tokVal);
                logBuf.append(' ');
            }
            return tokPos;
        }
        if ((parse instanceof IRuleTag)) {
            IRuleTag tag = (IRuleTag) parse;
            String tagVal = tag.getTag();
            // Splits the tag on whitespace: one word must be "<inserted/>", two words are a
            // section name and type, and more words are logged, for instance a "<deleted>" tag
            // reports the words between its first and last items.
            String[] items = tagVal.split("\\s");
            StringBuffer bin = null;
            // A tag that splits into no words is logged and its child is still walked.
            if (items.length == 0) {
                Log.getInfo().write("EMPTY tag in document model. Funny.\n");
            } else {
                if (items.length == 1) {
                    if (!items[0].equals("<inserted/>")) {
                        Log.getInfo().write("Unrecognized tag:" + tagVal + "\n");
                    } else {
                        bin = new StringBuffer();
                    }
                } else {
                    if (items.length != 2) {
                        if (items[0].equals("<deleted>")) {
                            StringBuffer bout = new StringBuffer();
                            bout.append("DetectionProblem skipped_: ");
                            for (int i = 1; i < items.length - 1; i++) {
                                bout.append(items[i]);
                                bout.append(' ');
                            }
                            Log.getInfo().write(new String(bout));
                        } else {
                            Log.getInfo().write("Unrecognized tag:" + tagVal + "\n");
                        }
                    }
                }
            }
            // The child receives only this tag's own buffer, so an outer logBuf does not collect
            // tokens under a tag that is not an insertion.
            int newPos = getSections(tag.getRule(), tokPos, output, bin);
            if (bin != null) {
                Log.getInfo().write("DetectionProblem inserted: " + new String(bin));
                if (logBuf != null) {
                    logBuf.append(bin);
                }
            }
            // The quadruple is added after the recursion, so nested section tags appear
            // inner-first; the span runs from the position before the tag to the position after
            // it.
            if (items.length == 2) {
                String sectionType = items[1];
                output.add(items[0].intern());
                output.add(sectionType);
                output.add(new Integer(tokPos));
                output.add(new Integer(newPos));
            }
            return newPos;
        }
    // sequence of grammar nodes
        if ((parse instanceof IRuleSequence)) {
            IRuleSequence seq = (IRuleSequence) parse;
            IRule[] rules = seq.getRules();
            for (int i = 0; i < rules.length; i++) {
                tokPos = getSections(rules[i], tokPos, output, logBuf);
            }
            return tokPos;
        }
    //alternative options of grammar node
        if ((parse instanceof IRuleAlternatives)) {
            IRuleAlternatives alts = (IRuleAlternatives) parse;
            IRule[] rules = alts.getRules();
            for (int i = 0; i < rules.length; i++) {
                tokPos = getSections(rules[i], tokPos, output, logBuf);
            }
            return tokPos;
        }
        // Rule names contribute neither tokens nor sections.
        if ((parse instanceof IRuleName)) {
            return tokPos;
        }
        return tokPos;
    }

    private synchronized
    void refreshVocab() {
        // When fewer than 5000 vocabulary entries remain free, a fresh vocabulary is built and
        // pushed to every detector and the tagger so that all of them stay on one vocabulary.
        if (detVocab_.getMaxSize() - detVocab_.getSize() < 5000) {
            detVocab_ = DocumentFactory.constructVocab();
            int i = 0;
            for (; i < bounds_.length; i++) {
                bounds_[i].replaceVocab(detVocab_);
            }
            for (i = 0; i < fields_.length; i++) {
                fields_[i].replaceVocab(detVocab_);
            }
            if (tagger_ != null) {
                tagger_.replaceVocab(detVocab_);
            }
        }
        // The parser is always rebuilt, even when the vocabulary was kept.
        setGrammar(docModel_);
    }

    /**
     * Installs the detector arrays, derives each boundary's type bit from its name prefix, and
     * adopts the vocabulary of the first boundary detector, or of the first field detector when
     * there are none; it throws when both arrays are empty.
     */
    private void setDetectors(Vector boundVec, Vector fieldVec) {
        bounds_ = ((IBoundaryDetector[]) boundVec.toArray(new IBoundaryDetector[boundVec.size()]));
        fields_ = ((IFieldDetector[]) fieldVec.toArray(new IFieldDetector[fieldVec.size()]));
        boundaryType_ = new int[bounds_.length];
        for (int i = 0; i < bounds_.length; i++) {
            String labName = bounds_[i].getName();
            int bitMask = UNKNOWN_TYPE;
            if (labName.startsWith("SectionBegin_")) {
                bitMask = BEGIN_SECTION;
            } else if (labName.startsWith("SectionEnd_")) {
                bitMask = END_SECTION;
            } else if (labName.startsWith("SectionCue_")) {
                bitMask = SECTION_CUE;
            }
            boundaryType_[i] = bitMask;
        }
        if (bounds_.length > 0) {
            detVocab_ = bounds_[0].getVocab();
        } else {
            if (fields_.length > 0) {
                detVocab_ = fields_[0].getVocab();
            } else {
                throw new NullPointerException("No vocab");
            }
        }
        // Rebuilds the parser so its penalties match the new boundary detectors; with no grammar
        // set, this only discards the old parser.
        setGrammar(docModel_);
    }

    /**
     * annotate text with labels
     * @param text
     * @return
     */
    public IDocument markup(String text) {
        // Unlike process, markup uses no grammar: it only records each boundary detector's raw
        // match positions as labels under the detector's name.
        IDocument doc = DocumentFactory.construct(text, detVocab_, tagger_);
        doc.getTokenN();
        for (int i = 0; i < bounds_.length; i++) {
            IBoundary[] bnd = bounds_[i].getMatches(doc, 0.0F);
            // Detectors with no matches set no label at all.
            if (bnd.length > 0) {
                int[] pos = new int[bnd.length];
                for (int j = 0; j < bnd.length; j++) {
                    pos[j] = bnd[j].getPosition();
                }
                doc.setLabels(bounds_[i].getName(), pos);
            }
        }
        return doc;
    }

    /**
     * Detect report sections in raw text.
     * @param text
     * @return
     */
    public synchronized ReportSection[] process(String text) {
        // Returns null when no grammar is set or no parse fits; otherwise it returns the sections
        // in document order.
        IDocument doc = DocumentFactory.construct(text, detVocab_, tagger_);
    //Detects all of the section begin end ends  in the text
        Vector sections = detectStructure(doc);
        if (sections == null) {
            return null;
        }
        ReportSection[] out = new ReportSection[sections.size()];
        Iterator it = sections.iterator();
        for (int i = 0; it.hasNext(); i++) {
            out[i] = ((ReportSection) it.next());
        }
        return out;
    }

    /**
     * The old parser is disposed before a new one is made; a null grammar leaves no parser. The
     * loop reads bounds_ and boundaryType_, so detectors must be installed before a non-null
     * grammar is given.
     */
    public synchronized void setGrammar(IGrammarSet gm) {
        docModel_ = gm;
        if (parser_ != null) {
            parser_.dispose();
            parser_ = null;
        }
        if (gm == null) {
            return;
        }
        parser_ = ParserFactory.construct();
        parser_.setGrammarSet(gm);
        parser_.setAnnotateParse(true);
        for (int i = 0; i < bounds_.length; i++) {
            // Only end-of-section boundaries get penalties (insertion 2, deletion 1); begin and
            // cue boundaries keep the parser's defaults.
            switch (boundaryType_[i]) {
                case BEGIN_SECTION:
                    break;
                case END_SECTION:
                    parser_.setInsertionPenalty(bounds_[i].getName(), 2.0F);
                    parser_.setDeletionPenalty(bounds_[i].getName(), 1.0F);
                    break;
                case SECTION_CUE:
                    break;
            }
        }
        // These fixed begin labels are always penalized, whether or not a matching detector
        // exists.
        parser_.setDeletionPenalty("SectionBegin_Footer", 1.0F);
        parser_.setDeletionPenalty("SectionBegin_Header", 1.0F);
        parser_.setInsertionPenalty("SectionBegin_Footer", 1.0F);
        parser_.setInsertionPenalty("SectionBegin_Header", 1.0F);
        parser_.setActive(true);
    }

    /**
     * A non-null tagger is switched to the detector vocabulary so that documents built by process
     * and markup tokenize consistently.
     */
    public synchronized void setTagger(DocumentTagger tagger) {
        tagger_ = tagger;
        if (tagger_ != null) {
            tagger_.replaceVocab(detVocab_);
        }
    }

    /**
     * Writes boundary detectors and then field detectors, each serialized against the vocabulary
     * id "dvocab" declared just above; the casts require the concrete BoundaryDetector and
     * FieldDetector classes.
     */
    public void writeXml(Writer wr)
            throws IOException {
        wr.write("<?xml version=\"1.0\"?>\n");
        wr.write("<!DOCTYPE XCalibur SYSTEM \"mmodal://XCalibur.dtd\" [] >\n");
        wr.write("<XCalibur>\n");
        wr.write("<DetectorVocab id=\"dvocab\"/>\n");
        wr.write("<StructureDetector id='main'>\n");
        for (int i = 0; i < bounds_.length; i++) {
            String repr = ((BoundaryDetector) bounds_[i]).toXmlString("dvocab");
            wr.write(repr);
            wr.write("\n");
        }
        for (int i = 0; i < fields_.length; i++) {
            String repr = ((FieldDetector) fields_[i]).toXmlString("dvocab");
            wr.write(repr);
            wr.write("\n");
        }
        wr.write("</StructureDetector>\n");
        wr.write("</XCalibur>\n");
    }

    /**
     * Rebuilds a StructureDetector from its XML element: child nodes are built with the new
     * detector as parent, sorted by interface into boundary and field detectors, and any other
     * child objects are dropped.
     */
    public static class Descriptor
            extends com.jalmevan.xcalibur.xml.Descriptor {
        public Descriptor(String elname, Attributes attrs, Node parent,
                          Document doc) {
            super(elname, attrs, parent, doc);
        }

        public
        Object buildObject(boolean addToDoc)
                throws Throwable {
            Vector bvec = new Vector();
            Vector fvec = new Vector();
            NodeList ch = getChildNodes();
            int nch = ch.getLength();
            StructureDetector tobj = new StructureDetector();
            for (int i = 0; i < nch; i++) {
                Object obj = buildNode(ch.item(i), tobj, addToDoc);
                if ((obj instanceof IBoundaryDetector)) {
                    bvec.add(obj);
                } else if ((obj instanceof IFieldDetector)) {
                    fvec.add(obj);
                }
            }
            // No grammar or tagger is restored here, so process returns null until setGrammar is
            // called.
            tobj.setDetectors(bvec, fvec);
            if (addToDoc) {
                setObject(tobj);
            }
            return tobj;
        }

        @Override
        public final Class getType() {
            return StructureDetector.class;
        }
    }

   /**
    * Struct for passing results of structure detection.
    */
    public class ReportSection {

        /**
         * A section is created knowing only its type; detectStructure then fills the title and
         * text from the token spans the parse tagged.
         */
        String title_;
        String type_;
        String text_;

        public ReportSection(String title, String type, String text) {
            this.title_ = title;
            this.type_ = type;
            this.text_ = text;
        }

        public String getText() {
            return text_;
        };

        public String getTitle() {
            return title_;
        }
        ;

        public String getType() {
            return type_;
        };

        public void setText(String text) {
            this.text_ = text;
        }
        ;

        public void setTitle(String title) {
            this.title_ = title;
        }
        ;

        public void setType(String type) {
            this.type_ = type;
        };
    }
}
