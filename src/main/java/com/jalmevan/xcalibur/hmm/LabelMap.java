/*
 * Holds named Label objects in a native map bound to a Vocab and either an HmmMap or an
 * AbstractInstMap. The map is filled in one of three ways: from a binary ObjectInputStream through
 * load, from a line-based text format through read, or from an XML file through
 * readXmlSpecification. For XML the map acts as its own SAX ContentHandler: startElement creates a
 * Label in label_ and adds items to it, and endElement stores it with put. Writing goes only
 * through the binary save, and the nested Descriptor builds an empty map from configuration and
 * loads it when an href is given.
 */
package com.jalmevan.xcalibur.hmm;

import com.jalmevan.xcalibur.base.CharSetProvider;
import com.jalmevan.xcalibur.base.FileInputStream;
import com.jalmevan.xcalibur.base.Log;
import com.jalmevan.xcalibur.base.ObjectInputStream;
import com.jalmevan.xcalibur.base.ObjectOutputStream;
import com.jalmevan.xcalibur.inducer.AbstractInstMap;
import com.jalmevan.xcalibur.itf.RefObject;
import com.jalmevan.xcalibur.modeler.ModelerFeature;
import com.jalmevan.xcalibur.word.Vocab;

public class LabelMap extends RefObject implements org.xml.sax.ContentHandler
{
  /**
   * Wraps an existing key without calling LabelMap_ to create a new map.
   */
  protected LabelMap(long key) { super(key); }
  public LabelMap(Vocab vocab, HmmMap hmmMap) {
    super(LabelMap_(vocab, hmmMap));
  }
  public LabelMap(Vocab vocab, AbstractInstMap instMap) {
    super(LabelMap_(vocab, instMap));
  }
  /**
   * The empty map is created against vocab and hmmMap before load runs, so it exists and is bound
   * to them when the stream is read.
   */
  public LabelMap(ObjectInputStream stream, Vocab vocab, HmmMap hmmMap) {
    super(LabelMap_(vocab, hmmMap));
    load(stream);
  }
  public LabelMap(ObjectInputStream stream, Vocab vocab, AbstractInstMap instMap) {
    super(LabelMap_(vocab, instMap));
    load(stream);
  }

  private static native long LabelMap_(Vocab vocab, HmmMap hmmMap);
  private static native long LabelMap_(Vocab vocab, AbstractInstMap instMap);

  /**
   * The stream is closed in finally even when loading throws, and the exception still reaches the
   * caller.
   */
  public static LabelMap loadObject( String filePath, Vocab vocab, HmmMap hmmMap) {
    ObjectInputStream stream = new ObjectInputStream(new com.jalmevan.xcalibur.base.FileInputStream(filePath));
    try {
      return new LabelMap(stream, vocab, hmmMap);
    } finally {
      stream.close();
    }
  }

  public static LabelMap loadObject( String filePath, Vocab vocab, AbstractInstMap instMap) {
    ObjectInputStream stream = new ObjectInputStream(new com.jalmevan.xcalibur.base.FileInputStream(filePath));
    try {
      return new LabelMap(stream, vocab, instMap);
    } finally {
      stream.close();
    }
  }

  public native LabelIterator begin();
  public native LabelIterator find(String labelName);

  public native int forName(String name);

  public native Label get(String name);

  public native Label getAt(int n);

  public native int getIndex(String name);

  public native int getNull();

  public native int getSize();

  public native int getMaxSize();

  public native HmmMap getHmmMap();

  public native AbstractInstMap getInstMap();

  public native Vocab getVocab();

  public native boolean hasHmmMap();

  public native boolean hasModeler();

  public final native ModelerFeature getModeler();

  public native boolean isNull(int n);

  public native void mapInstIndexes(AbstractInstMap instMap);

  public native void mapInstIndexes(AbstractInstMap instMap, boolean flag);

  public native void put(String name, Label label);

  public native void load(ObjectInputStream stream);
  public native void save(ObjectOutputStream stream);
  /**
   * Writes the whole map with the binary save and then closes the stream; saveObject does the same
   * and is the counterpart of loadObject.
   */
  public void save(String filePath) {
  	ObjectOutputStream stream = new ObjectOutputStream(new com.jalmevan.xcalibur.base.FileOutputStream(filePath));
  	save(stream);
  	stream.close();
  }
  public void saveObject(String filePath)
  {
    ObjectOutputStream stream = new ObjectOutputStream(new com.jalmevan.xcalibur.base.FileOutputStream(filePath));
    save(stream);
    stream.close();
  }

  /**
   * Reads a whitespace-separated text format one line at a time. A header line holds "Label", a
   * skipped column, the name and the frame count; it creates a Label and puts it into the map.
   * Every other line holds frame, state, instance and word, which are added to the label of the
   * latest header, so item lines must follow a header or label is still null. Columns after the
   * fourth are ignored, and empty lines change nothing.
   */
  public void read(com.jalmevan.xcalibur.base.IReader reader) {
    com.jalmevan.xcalibur.base.SyntaxTable syntab = new com.jalmevan.xcalibur.base.SyntaxTable();
    syntab.ordinaryChar('-');
    syntab.ordinaryChar('\'');
    syntab.ordinaryChar('.');
    syntab.ordinaryChar('/');
    syntab.ordinaryChar('_');
    syntab.ordinaryChar('(');
    syntab.ordinaryChar(')');
    syntab.commentChar('#');

    com.jalmevan.xcalibur.base.Tokenizer tokenizer = new com.jalmevan.xcalibur.base.StreamTokenizer(reader, syntab);
    // Line ends must come back as tokens, because they end the inner loop and so reset the column
    // index.
    tokenizer.eolIsSignificant(true);

    String labelName = new String();
    Label label = null;
    int frameN = 0;
    int frame = 0;
    boolean isLabel = false;
    Vocab vocab = getVocab();
    try {
    int token = tokenizer.nextToken();
    while (token != com.jalmevan.xcalibur.base.Tokenizer.getTTEOF()) {
      // Counts columns within the current line and starts again at zero on each line.
      int idx = 0;
      while (token != com.jalmevan.xcalibur.base.Tokenizer.getTTEOL()
             && token != com.jalmevan.xcalibur.base.Tokenizer.getTTEOF())
      {
        if (idx == 0) {
          if (tokenizer.getSval().equals("Label") ) {
            isLabel = true;
          } else {
            // A first column that is neither "Label" nor an integer makes parseInt throw
            // NumberFormatException, which propagates out of read after the reader is closed.
            frame = Integer.parseInt(tokenizer.getSval());
          }
        } else if (idx == 1) {
          if (isLabel) {
            // the word column of a label header is skipped
            tokenizer.getSval();
          }
          else {
            // The state is narrowed to char, so only its low 16 bits are kept.
            label.addState(frame, (char)Integer.parseInt(tokenizer.getSval()));
          }
        } else if (idx == 2) {
          if (isLabel) {
            labelName = tokenizer.getSval();
          } else {
            label.addInst(frame, tokenizer.getSval());
          }
        } else if (idx == 3) {
          if (isLabel) {
            frameN =  Integer.parseInt(tokenizer.getSval());
          } else {
            // The word is stored on the label as its vocabulary index, not as text.
            int wordIdx = vocab.agetIndex(tokenizer.getSval());
            label.addWord(frame, wordIdx);
          }
        }
        token = tokenizer.nextToken();
        idx++;
      }

      // Example: "Label x lab1 3" yields a Label named lab1 with frameN 3, and a following line "0
      // 2 a1 cat" then adds state 2, instance a1 and the index of cat at frame 0.
      if (isLabel) {
        label = new Label(labelName, frameN, this);
        put(labelName, label);
        // Clearing isLabel and frameN makes the following lines count as items of this label.
        isLabel = false;
        frameN = 0;
      }

      // Steps past the end-of-line token so the next line starts at column zero.
      token = tokenizer.nextToken();
    }

    } finally {
      // The reader is closed in every case, including parse failures.
      reader.close();
    }
  }

  public void read(String filePath)
  {
  	// Opens the file as UTF-8 and hands the reader to read, which closes it.
  	com.jalmevan.xcalibur.base.IReader reader = new com.jalmevan.xcalibur.base.InputStreamReader(new com.jalmevan.xcalibur.base.FileInputStream(filePath), CharSetProvider.getUtf8CharSet());
    read(reader);
  }

  /**
   * A fresh parser is set up on each call, with this object as its content handler. Parse errors
   * and other errors are printed rather than thrown, so labels stored before a failure stay in the
   * map. The elapsed time is reported in seconds; for example, 1500 ms prints 1.5.
   */
  public void readXmlSpecification(String filePath) {
    long startTime = (new java.util.Date()).getTime();

    setXmlReader();
    parser_.setContentHandler(this);

    try
    {
      parser_.parse(filePath);
    }
    catch (org.xml.sax.SAXParseException spe)
    {
      // Error generated by the parser
      System.err.println("error: Parse error occurred - "+spe.getMessage());
    }
    catch (Exception e)
    {
      // Any other error
      System.err.println("error: Parse error occurred - "+e.getMessage());
      Exception  x = e;
      // When a SAXException wraps another exception, the wrapped exception's stack trace is
      // printed instead, since it holds the underlying cause.
      if (e instanceof org.xml.sax.SAXException && ((org.xml.sax.SAXException)e).getException() != null) {
        x = ((org.xml.sax.SAXException)e).getException();
      }
      x.printStackTrace(System.err);
    }

    long endTime = ((new java.util.Date()).getTime()- startTime);
    float sec = endTime/(float)1000;
    System.err.println("Compiled "+filePath+" into a LabelMap in "+sec+"secs.");
  }

  //
  // ContentHandler methods
  //
  public void startDocument ()
  {
  }

  public void endDocument ()
  {
  }

  public void startPrefixMapping(String prefix, String uri)
  {
  }

  public void endPrefixMapping(String prefix)
  {
  }

  public void startElement(String uri, String localName,
                           String qName, org.xml.sax.Attributes atts)
  {
    // Elements are matched by localName, which SAX fills in only while namespace processing is on,
    // as setXmlReader requests.
    if (localName.compareTo("LabelMap") == 0) {
      // A LabelMap element on a non-empty map only produces a warning; the map is not cleared
      // before new labels are put.
      if (getSize() > 0 ) {
        System.err.println("Warning: Non empty LabelMap");
      }
    } else if (localName.compareTo("Label") == 0) {
      // frameN must be present and numeric, or new Integer throws NumberFormatException. The label
      // stays in label_ until its end tag.
      Integer frameN = new Integer(atts.getValue("frameN"));
      label_ = new Label(atts.getValue("name"), frameN.intValue(), this);
    } else if (localName.compareTo("LabelItem") == 0) {
      // frame is required, while word, inst and state are each optional and added only when
      // present, with the word stored as its vocabulary index. A LabelItem before any Label finds
      // label_ null, and one after a closed Label adds to that earlier label.
      Integer frame = new Integer(atts.getValue("frame"));
      if (atts.getValue("word") != null) {
        int word = getVocab().agetIndex(atts.getValue("word"));
        label_.addWord(frame.intValue(), word);
      }
      if (atts.getValue("inst") != null) {
        label_.addInst(frame.intValue(), atts.getValue("inst"));
      }
      if (atts.getValue("state") != null) {
        Integer state = new Integer(atts.getValue("state"));
        label_.addState(frame.intValue(), state.intValue());
      }
    } else {
      // Unknown elements are reported and skipped, and parsing continues.
      System.err.println("ERROR: could not handle:"+localName);
    }
  }

  public void endElement(String uri, String localName, String qName)
  {
    // The label is stored only after its items have been added, whereas the text reader stores it
    // as soon as the header is read.
    if (localName.compareTo("Label") == 0) {
      put(label_.getName(), label_);
    }
  }

  /**
   * The remaining ContentHandler callbacks do nothing, because all data is taken from attributes.
   */
  public void characters (char[] ch, int start, int length) { }

  public void ignorableWhitespace (char[] ch, int start, int length) { }

  public void setDocumentLocator (org.xml.sax.Locator locator) { }

  public void processingInstruction (String target, String data) { }

  public void skippedEntity (String name) { }


  //
  // Constants
  //

  // default parser name
  protected static final String
    DEFAULT_PARSER_NAME = "org.apache.xerces.parsers.SAXParser";

  // default property
  protected static final String
    LEXICAL_HANDLER_PROPERTY_ID = "http://xml.org/sax/properties/lexical-handler";

  // default feature flags
  protected static final String
    NAMESPACES_FEATURE_ID = "http://xml.org/sax/features/namespaces";
  /**
   * Namespace processing stays on because startElement relies on localName.
   */
  protected static final boolean
    DEFAULT_NAMESPACES = true;
  protected static final String
    VALIDATION_FEATURE_ID = "http://xml.org/sax/features/validation";
  protected static final boolean
    DEFAULT_VALIDATION = false;
  protected static final String
    SCHEMA_VALIDATION_FEATURE_ID = "http://apache.org/xml/features/validation/schema";
  protected static final boolean
    DEFAULT_SCHEMA_VALIDATION = false;
  protected static final String
    SCHEMA_FULL_CHECKING_FEATURE_ID = "http://apache.org/xml/features/validation/schema-full-checking";
  protected static final boolean
    DEFAULT_SCHEMA_FULL_CHECKING = false;

  //
  // Data
  //
  org.xml.sax.XMLReader parser_;
  /**
   * Label under construction between a Label start tag and its end tag; it is not reset
   * afterwards.
   */
  Label label_;

  // xml parser setup
  protected void setXmlReader()
  {
    // instantiate parser
    try {
      // The parser is created by class name, so the Xerces parser must be on the class path; if
      // creation fails, only a message is printed.
      parser_ = org.xml.sax.helpers.XMLReaderFactory.createXMLReader(DEFAULT_PARSER_NAME);
    }
    catch (Exception e)
    {
      System.err.println("error: Unable to instantiate parser ("+DEFAULT_PARSER_NAME+")");
    }

    // Try to set features on parser
    // Features not checked since they cannot be changed
    //
    try
    {
      parser_.setFeature(NAMESPACES_FEATURE_ID, DEFAULT_NAMESPACES);
    }
    catch ( org.xml.sax.SAXException e)
    {
      System.err.println("warning: Parser does not support feature ("+NAMESPACES_FEATURE_ID+")");
    }

    try
    {
      parser_.setFeature(VALIDATION_FEATURE_ID, DEFAULT_VALIDATION);
    }
    catch ( org.xml.sax.SAXException e)
    {
      System.err.println("warning: Parser does not support feature ("+VALIDATION_FEATURE_ID+")");
    }

    try
    {
      // An unrecognized schema feature is ignored silently, while one the parser recognizes but
      // cannot set is reported.
      parser_.setFeature(SCHEMA_VALIDATION_FEATURE_ID, DEFAULT_SCHEMA_VALIDATION);
    }
    catch (org.xml.sax.SAXNotRecognizedException e)
    {
      // ignore
    }
    catch (org.xml.sax.SAXNotSupportedException e)
    {
      System.err.println("warning: Parser does not support feature ("+SCHEMA_VALIDATION_FEATURE_ID+")");
    }

    // external entities are not resolved
    try {
      // Disabling external general and parameter entities keeps outside content out of the parse;
      // a parser without these features is left as it is.
      parser_.setFeature("http://xml.org/sax/features/external-general-entities", false);
    }
    catch (org.xml.sax.SAXException e) {
      // ignore
    }
    try {
      parser_.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
    }
    catch (org.xml.sax.SAXException e) {
      // ignore
    }

    try {
      parser_.setFeature(SCHEMA_FULL_CHECKING_FEATURE_ID, DEFAULT_SCHEMA_FULL_CHECKING);
    }
    catch (org.xml.sax.SAXNotRecognizedException e) {
      // ignore
    }
    catch (org.xml.sax.SAXNotSupportedException e) {
      System.err.println("warning: Parser does not support feature ("+SCHEMA_FULL_CHECKING_FEATURE_ID+")");
    }
  }    

  public static class Descriptor extends com.jalmevan.xcalibur.xml.Descriptor {
  
    public Descriptor(String hrefOrName, com.jalmevan.xcalibur.xml.Attributes attributes, com.jalmevan.xcalibur.xml.Node parent, com.jalmevan.xcalibur.xml.Document document) {
      super(hrefOrName, attributes, parent, document);
    }
  
    /**
     * Always creates an empty map for vocab and hmmMap. Only when an href attribute is given is
     * the map logged and loaded from the binary file that href names, with the stream closed even
     * on failure. When attach is set, the map is attached before buildNodes runs.
     */
    public Object buildObject(Vocab vocab, HmmMap hmmMap, boolean attach) throws Throwable
    {
      String href = getAttribute("href");
      LabelMap labelMap = new LabelMap(vocab, hmmMap);
      if (href != null) {
        Log.getInfo().write("<LabelMap href=\"" + href + "\"/>\n");
        ObjectInputStream stream = new ObjectInputStream(new FileInputStream(href2fileName(href)));
        try {
          labelMap.load(stream);
        } finally {
          stream.close();
        }
      }
      if (attach) setObject(labelMap);
      buildNodes(labelMap, attach);
      return labelMap;
    }

    public final Class getType() { return LabelMap.class; }
  }  

}
