package com.jalmevan.xcalibur.inducer;

import com.jalmevan.xcalibur.base.FileInputStream;
import com.jalmevan.xcalibur.base.FileOutputStream;
import com.jalmevan.xcalibur.base.LineParser;
import com.jalmevan.xcalibur.base.Log;
import com.jalmevan.xcalibur.base.ObjectInputStream;
import com.jalmevan.xcalibur.base.ObjectOutputStream;
import com.jalmevan.xcalibur.itf.RefObject;
import com.jalmevan.xcalibur.word.Vocab;
import com.jalmevan.xcalibur.xml.Attributes;
import com.jalmevan.xcalibur.xml.NodeList;
import com.jalmevan.xcalibur.xml.Text;

import java.util.NoSuchElementException;
import java.util.StringTokenizer;
import java.util.Vector;

/**
* <p>
* Dictionary: word -> inst sequences.<br>
* Maps words to pronunciations or graphemic forms.
* </p>
*/

public class Dict extends RefObject
{
  /**
  * Construct a Dict from a native allocation (by a derived class).
  */
  protected Dict(long cptr)
  {
    // Wraps an existing native allocation; only derived classes can create a Dict this way.
    super(cptr);
  }

  /**
  * Construct a Dict from a file.
  */
  public Dict(ObjectInputStream is)
  {
    // The native call reads the dictionary from the stream before the Java handle exists, so the
    // stream must be positioned at a serialized Dict.
    super(Dict_(is));
  }

  private static native long Dict_(ObjectInputStream is);

  //===========================================================================-
  /**
  * NULL value of a DictIndex.
  * @return dict index constant.
  */

  public static native int getNull();

  /**
  * Maximum size of a Dict.
  * Maxsize + 1 is invalid, i.e. used internally if insert or find fails.
  * @return dict size.
  */

  public static native int getMaxSize();

  /**
  * Whether an index is null.
  * @return true if index is null.
  */

  public static native boolean isNull(int index);

  /**
  * @name Factories
  */
  //@{

  /**
  * Load a Dict from an object file.
  * @param fileName name of file to read.
  */

  public static Dict loadObject(String fileName, Vocab vocab, AbstractInstMap instMap)
  {
    // The result is always a DictBase built over the given vocab and instmap, returned typed as
    // Dict; the file contents are then loaded into it.
    ObjectInputStream is = new ObjectInputStream(new FileInputStream(fileName));
    Dict dict;
    try {
      dict = new DictBase(vocab, instMap);
      dict.loadShallow(is);
    } finally {
      is.close();
    }
    return dict;
  }

  //@}
  //===========================================================================
  /**
  * @name General operations
  */
  //@{

  /**
  * Get attached vocab.
  */

  public native Vocab getVocab();

  /**
  * Get the instmap associated with the dictionary.
  * The same as the instmap of its vocabulary.
  * @return pointer to attached instmap.
  */

  public native AbstractInstMap getInstMap();

  /**
  * Set the instmap associated with the dictionary.
  * The same as the instmap of its vocabulary.
  */

  public native void setInstMap(AbstractInstMap f);

  /**
  * Size of dictionary.
  */

  public native int getSize();

  /**
  * Append a word to the dictionary.
  * @param pron  the pronunciation, converted to instance indices by the instmap.
  * @return index in dictionary, null [= maxsize+1] if failed (due to maxsize).
  */

  public int append(String word, String pron, float cost)
  {
    // The pronunciation string is resolved through the dictionary's own instmap, which is the same
    // as its vocab's.
    AbstractInstMap ifm = getInstMap();
    return append(word, ifm.getIndices(pron), cost);
  }

  public native int append(String word, int[] pron, float cost);

  /**
  * Get word for index.
  * @return word/form at index, null if out of range.
  */

  public native String getWord(int index);

  /**
  * Get word index in vocab for dictionary index.
  * @return word index, no check for legal argument, null if
  * dict's vocab doesn't contain this word.
  */

  public native int getVocabIndex(int dictIndex);

  /**
  * Get dictionary index for vocab index.
  * @param vocabIndex  index of word in vocab of this dictionary.
  * @return index of word in this dictionary, null if word is not present.
  */

  public native int getDictIndex(int vocabIndex);

  /**
  * Save dictionary to ObjectOutputStream.
  */

  public native void saveShallow(ObjectOutputStream os);

  /**
  * Save dictionary to a file as object.
  * @param fileName name of file to write.
  */

  public void saveObject(String fileName)
  {
    ObjectOutputStream os = new ObjectOutputStream(new FileOutputStream(fileName));
    try {
      saveShallow(os);
    } finally {
      os.close();
    }
  }

  /**
  * Save dictionary to a destination as an object.
  */

  public native void saveObject(ObjectOutputStream os);

  /**
  * Load dictionary from ObjectInputStream.
  */

  public native void loadShallow(ObjectInputStream is);

  //@}
  //===========================================================================
  /**
  * @name Iterators
  */
  //@{

  /**
  * Get an iterator to the first dictionary entry.
  * @return dictionary iterator.
  */

  public native DictIterator begin();

  /**
  * Find the dictionary entry for a word.
  * @param word name of entry to find in the dictionary.
  * @return dictionary index null if not found, == dict.end() if head|tail.
  */

  public native DictIterator find(String word);

  /**
  * Find the dictionary entry for an index.
  * This returns a dictionary iterator and should NOT be confused with getDictIndex()
  * which starts from the vocab index.
  * If not found, return end() or iterator to < / > instance context.
  * @param index (negative) index, dictionary index, or word index.
  * @return dictionary index null if not found, == end() if before head or after tail index.
  */

  public native DictIterator find(int index);

  /**
  * Find the dictionary entry for an instance context.
  * If not found, return end() or iterator to last element < instance context.
  * @return dictionary index, being null if not found, == end() if after tail index.
  */

  public native DictIterator find(int index, int[] context);

  /**
  * Find the dictionary entry for an index.
  * If not found, return iterator to last element less index.
  * @return dictionary index, being null if not found, == end() if after tail index.
  */

  public native DictIterator getAt(int index);

  //@}
  //===========================================================================
  /**
  * @name Text I/O
  */
  //@{

  /**
  * Write dictionary to a Writer.
  * @see read.
  */

  public void write(java.io.Writer os)
    throws java.io.IOException
  {
    write(os, (DictExt)null);
  }

  /**
  * Write a text dictionary to a Writer.
  * If symbol is different from null, alternative forms are written.
  * @see read.
  */

  public void write(java.io.Writer os, DictExt symbol)
    throws java.io.IOException
  {
    // One line per entry, in iterator order: word "pron" [-read "x"] [-written "y"] [-cost c].
    // This matches the format read() parses, so output can be read back.
    DictIterator tit = begin();
    while (tit.hasElements()) {
      String word = tit.getWord();
      os.write(word + " ");
      os.write("\"" + tit.getPron() + "\" ");
      if (symbol != null) {
        String read = symbol.getSpokenForm (tit.getIndex());
        // Forms equal to the word are omitted, mirroring read(), which does not store them.
        if (! read.equals(word))
          os.write(" -read \"" + read + "\"");
        String written = symbol.getWrittenForm(tit.getIndex());
        if (! written.equals(word))
          os.write(" -written \"" + written + "\"");
      }
      // A zero cost is omitted because read() defaults a missing -cost to 0, so the value survives
      // a write/read round trip.
      if (tit.getCost() != 0)
        os.write(" -cost " + tit.getCost());
      os.write("\n");
      tit.next();
    }
  }

  /**
  * Read a text dictionary from a Reader.
  */

  public void read(java.io.Reader _is, DictExt symbol)
    throws java.io.IOException
  {
    read(_is, symbol, null);
  }

  /**
  * Read a text dictionary from a Reader.
  * If 'symbol' is different from null, alternative forms are read.
  * @param fileName name of file or 'null' for no file referencing.
  * Format:<code>
  * &nbsp\; <i>word</i> &nbsp \; \; \; \; <i>pron_string</i> [ &nbsp \; \; - cost num]
  *\br</code>
  */

  public void read(java.io.Reader _is, DictExt symbol, String fileName)
    throws java.io.IOException
  {
    // A BufferedReader is needed for readLine(); an existing one is reused rather than wrapped
    // twice.
    java.io.BufferedReader is;
    if (_is instanceof java.io.BufferedReader)
      is = (java.io.BufferedReader)_is;
    else
      is = new java.io.BufferedReader(_is);

    int lineNumber = 0;
    String line;
    LineParser parser = new LineParser();
    parser.getSyntaxTable().ordinaryChar('\''); // allow for apostroph within words.
    // The isDefined/get*Value indices below follow this order: 0 word, 1 pron, 2 -read, 3 -tag, 4
    // -map, 5 -cost, 6 -written.
    String[][] format = {
      {"internal", "String"},
      {"pron", "String"},
      {"-read", "String"},
      {"-tag", "String"},
      {"-map", "String"},
      {"-cost", "Float"},
      {"-written", "String"}
    };
    try {
      parser.setFormat(format);
    } catch (Exception exc) {
      exc.printStackTrace();
    }
    AbstractInstMap instMap = getInstMap();
    while ((line = is.readLine()) != null) {
      lineNumber ++;
      // Writes a progress dot every 1000 input lines, counting blank and comment lines.
      if (lineNumber % 1000 == 0) Log.getInfo().write(".");
      line = line.trim();
      if (line.length() == 0) continue; // skip empty lines
      if (line.startsWith("#")) { // skip comment lines
        // Comment lines are echoed to the info log rather than dropped silently.
        Log.getInfo().write("Dict Comment: "+line+"\n");
        continue;
      }
      try {
        parser.parseList(line);
      } catch (java.text.ParseException exc) {
        // With a file name, one bad line aborts the whole read with an IOException giving
        // file(line). Without one, the line is logged and skipped.
        if (fileName != null)
          throw new java.io.IOException("ERROR: can't parse line\n" +
                                        fileName+"("+lineNumber+"): "+line);
        else Log.getErr().write("Can't parse line " + line + "\n");
        continue;
      }
      // An entry without -cost gets cost 0.
      float cost = 0;
      if (parser.isDefined(5))
        cost = parser.getFloatValue(5);
      String word;
      String pron;
      int index;
      try {
        word = parser.getStringValue(0);
        // With -tag the pronunciation is parsed by the instmap using space and tab as separators
        // plus the tag. Otherwise it is resolved by getIndices.
        if (parser.isDefined(3)) {
          // pron is parsed with the tag
          pron = parser.getStringValue(1);
          index = append(word, instMap.parse(pron, " \t", parser.getStringValue(3)), cost);
        } else {
          index = append(word, instMap.getIndices(parser.getStringValue(1)), cost);
        }
        if (symbol != null) {
          // forms equal to the word are not stored
          String written = null;
          if (parser.isDefined(6)) {
            written = parser.getStringValue(6);
            if (written.equals(word)) written = null;
          }
          String read = null;
          if (parser.isDefined(2)) {
            read = parser.getStringValue(2);
            if (read.equals(word)) read = null;
          }
          // The extension is touched only when at least one form differs from the word; the
          // unchanged form is passed as null.
          if (read != null || written != null)
            symbol.put(index, read, written);
        }
      } catch (java.util.NoSuchElementException exc) {
        // A NoSuchElementException while building the entry is reported as an illegal
        // pronunciation. The same file-name policy applies: throw with file(line), or log and
        // skip.
        if (fileName != null)
          throw new java.io.IOException("ERROR: illegal pronunciation\n" +
                                        fileName+"("+lineNumber+"): "+line);
        else Log.getErr().write("ERROR: " + exc.toString() + "   IN "+
                                parser.getStringValue(1) +"\n");
        continue;
      } catch (Exception exc) {
        // Any other failure follows the same policy, carrying the exception message.
        if (fileName != null)
          throw new java.io.IOException("ERROR: " + exc.getMessage() + "\n"
                                        + fileName+"("+lineNumber+"): "+line);
        else Log.getErr().write("ERROR: " + exc.toString() + "   IN "
                                + parser.getStringValue(1) + "\n");
        continue;
      }
    }

    // The caller's reader is closed too, because closing the BufferedReader closes the reader it
    // wraps.
    is.close();
  }

  //@}
  //===========================================================================
  //! Xml support.
  public static class Descriptor extends com.jalmevan.xcalibur.xml.Descriptor
  {
    public Descriptor(String tag, Attributes attrs,
                      com.jalmevan.xcalibur.xml.Node source,
                      com.jalmevan.xcalibur.xml.Document doc)
    { super(tag, attrs, source, doc); }

    //! Get the type.
    public Class getType()
    { return Dict.class; }

    /**
     * Builds a Dict from an object file given by href, or an empty DictBase without href. Word
     * children are then appended to it.
     */
    public Object buildObject(Vocab vocab, AbstractInstMap instMap,
                              boolean root)
      throws Throwable
    {
      Object o;
      String href = getAttribute("href");
      Dict dict;
      if (href != null) {
        Log.getInfo().write("<Dict href=\"" + href + "\"/>\n");
        String encoding = getAttribute("encoding", "xc");
        // Only the object format "xc" is accepted here; text dictionaries go through the DictBase
        // descriptor.
        if (! encoding.equals("xc"))
          throw new IllegalArgumentException("ERROR in xml-descriptor: Dict cannot read from ascii file, use DictBase!");
        String fileName = href2fileName(href);
        dict = Dict.loadObject(fileName, vocab, instMap);
      } else {
        dict = new DictBase(vocab, instMap);
      }
      // The dict is registered before its children are built. Word.Descriptor fetches it from this
      // descriptor via getObject(true).
      if (root)
        setObject(dict);

      // now process children
      NodeList childL = getChildNodes();
      int n = childL.getLength();
      for (int i = 0; i < n; i++) {
        com.jalmevan.xcalibur.xml.Node node = childL.item(i);
        // Children are built with the dict as context. Only Word results are appended; other
        // results are ignored.
        o = buildNode(node, dict, root);
        if (o instanceof Word) {
          Word w = (Word)o;
          w.appendTo(dict);
        }
      }
      return dict;
    }
  } // class Dict::Descriptor

  //===========================================================================
  //! Word descriptor.
  /**
  * Used intermediately, not for building objects.
  */

  public static class
  Word
  {
    //! Name of word.
    protected String name_ = null;
    //! List of phonetic variants respectively instance sequences of this word.
    protected Vector variantV_ = new Vector();
    //! Associated dictionary.
    protected Dict dict_ = null;
    //! Associated instmap.
    protected AbstractInstMap map_ = null;


    /**
     * The instmap is captured from the dict once. A later setInstMap on the dict does not change
     * map_.
     */
    public Word(String name, Dict dict)
    {
      name_ = name;
      dict_ = dict;
      map_ = dict.getInstMap();
    }


    /**
     * Each variant becomes a separate dictionary entry for the same word, in insertion order, each
     * with its own cost.
     */
    public void appendTo(Dict dict)
    {
      int size = variantV_.size();
      for (int i=0; i < size; i++) {
        Variant v = (Variant)variantV_.elementAt(i);
        float cost = v.getCost();
        int[] instances = v.getInstIndexArray();
        dict_.append(name_, instances, cost);
      }
    }


    public Dict getDict()
    { return dict_; }


    public AbstractInstMap getInstMap()
    { return map_; }

    public String getName()
    { return name_; }


    public void put(Variant v)
    { variantV_.addElement(v); }

    //===========================================================================
    //! Xml support for Word.

    public static class Descriptor extends com.jalmevan.xcalibur.xml.Descriptor
    {
      //! Constructor: attrs from .xml, source and doc for callback.
      public Descriptor(String tag, Attributes attr,
                        com.jalmevan.xcalibur.xml.Node source,
                        com.jalmevan.xcalibur.xml.Document doc)
      { super(tag, attr, source, doc); }

                                // factory method
      public Word buildObject(Dict dict, boolean root)
        throws Throwable
      {
        String name = getAttribute("name", true);
        Word w = new Word(name, dict);
        if (root)
          setObject(w);

        // build each variant of instance list.
        NodeList childL = getChildNodes();
        int n = childL.getLength();
        for (int i = 0; i < n; i++) {
          // Children are built with this word as context; only Variant results are kept.
          Object o = buildNode(childL.item(i), w, root);
          if (o instanceof Variant) {
            w.put((Variant)o);
          }
        }
        return w;
      }

                                //! Factory method for xml.
      public Word buildObject(boolean root)
        throws Throwable
      {
                                // get the dictionary, use it for the word
        Dict.Descriptor dictD = (Dict.Descriptor)getDescriptor(Dict.class);
        Dict dict = (Dict)dictD.getObject(true);
        return buildObject(dict, root);
      }

      public final Class getType()
      { return Word.class; }

    } // class Dict::Word::Descriptor

  } // class Dict::Word


  //===========================================================================
  //! Variant class.
  /**
  * Used intermediately, not for building objects.
  */

  public static class
  Variant
  {
    //! Cost of this variant compared with other variants of the same word.
    protected float cost_;

    //! Word.
    protected Word word_;

    //! Instance sequence of variant.
    protected Vector instV_;


    public Variant(Word word, float cost)
    {
      cost_ = cost;
      word_ = word;
      instV_ = new Vector();
    }


    /**
     * Instance indices are kept in insertion order, which is the order of the pronunciation.
     */
    public void append(int instIndex)
    { instV_.addElement(new Integer(instIndex)); }


    public float getCost()
    { return cost_; }


    /**
     * Returns a fresh array on each call, in insertion order; an empty variant gives a zero-length
     * array.
     */
    public int[] getInstIndexArray()
    {
      int size = instV_.size();
      int[] result = new int[size];
      for (int i = 0; i != size; i++) {
        result[i] = ((Integer)instV_.get(i)).intValue();
      }
      return result;
    }

    //===========================================================================
    //! Descriptor.

    public static class Descriptor extends com.jalmevan.xcalibur.xml.Descriptor
    {
      //! Constructor: attrs from .xml, source and doc for callback.
      public Descriptor(String tag, Attributes attr,
                        com.jalmevan.xcalibur.xml.Node source,
                        com.jalmevan.xcalibur.xml.Document doc)
      { super(tag, attr, source, doc); }

                                //! Factory method
      public Variant buildObject(Word word, boolean root)
        throws Throwable
      {
        // A variant without a cost attribute gets cost 0.
        float cost = getFloatAttribute("cost", 0);
        Variant v = new Variant(word, cost);
        if (root)
          setObject(v);

        // Child text and Inst elements are dispatched to buildText and buildDescriptor with this
        // variant as the object.
        buildNodes(v, false);
        return v;
      }

                                //! Factory method for xml.
      public Variant buildObject(boolean root)
        throws Throwable
      {
                                // get the word, use it for the variant
        Word.Descriptor wordD = (Word.Descriptor)getDescriptor(Word.class);
        Word word = (Word)wordD.getObject(true);
        return buildObject(word, root);
      }

      //! Method that accepts text or objects.
      //! Tokenize text and add corresponding instances to the instance sequence of this variant.
      public Object buildText(Text theText, Object object, boolean root)
      {
        Variant variant = (Variant)object;
        AbstractInstMap instMap = variant.word_.map_;
        // Tokens are split on space, newline and tab. Each must name an instance in the word's
        // instmap.
        StringTokenizer instSV = theText.getTokenizer(" \n\t");
        while (instSV.hasMoreTokens()) {
          String instName = instSV.nextToken();
          int instIndex = instMap.forDesc(instName);
          // An unknown instance name aborts with NoSuchElementException. Instances appended before
          // it stay in the variant.
          if (instMap.isNull(instIndex)) {
            throw new NoSuchElementException(Descriptor.class.getName() +
                                             ":: '" + instName +
                                             "' in AbstractInstMap.");
          } else {
            variant.append(instIndex);
          }
        }
        // Text contributes instances only, not a child object.
        return null;
      }

      //! Method that accepts text or objects.
      //! This method processes Inst elements.
      public Object buildDescriptor(com.jalmevan.xcalibur.xml.Descriptor descriptor, Object object, boolean root)
        throws Throwable
      {
        Object result = null;
        Variant variant = (Variant)object;
        if (descriptor instanceof Inst.Descriptor) {
          Inst.Descriptor instD = (Inst.Descriptor)descriptor;
          // The Inst is built against the word's map, which must be an InstMap, and must yield an
          // InstSymbol. Its index is then looked up by name.
          Inst inst = instD.buildObject((InstMap)variant.word_.map_, false);
          variant.append(variant.word_.map_.forDesc(((InstSymbol)inst).getName()));
        } else {
          result = descriptor.getObject(root);
        }
        if (root) removeChild(descriptor); // don't need to save this one.
        return result;
      }

      //! Required.
      public final Class getType()
      { return Variant.class; }

    } // class Dict::Variant::Descriptor

  } // class Dict::Variant

}
