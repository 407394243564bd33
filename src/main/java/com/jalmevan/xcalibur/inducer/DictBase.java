package com.jalmevan.xcalibur.inducer;

import com.jalmevan.xcalibur.base.FileInputStream;
import com.jalmevan.xcalibur.base.Log;
import com.jalmevan.xcalibur.base.ObjectInputStream;
import com.jalmevan.xcalibur.word.Vocab;
import com.jalmevan.xcalibur.xml.Attributes;
import com.jalmevan.xcalibur.xml.NodeList;

/**
* <p>
* Dictionary without context: word -> pron [cost].<br>
* See class {@link Dict} for other dictionaries.<br>
* The dictionary constructor needs a vocabulary and an instmap.<br>
* </p>
*/

public class
DictBase
extends Dict
{
  /**
  * Constructor from native address.
  */

  protected DictBase(long cptr)
  {
    super(cptr);
  }

  /**
  * Constructor for vocabulary and instance mapping.
  * @param vocab vocabulary for dictionary.
  * @param instMap instance maping for dictionary.
  */

  public DictBase(Vocab vocab, AbstractInstMap instMap)
  {
    super (DictBase_ (vocab, instMap));
  }

  private static native long DictBase_ (Vocab vocab, AbstractInstMap instMap);

  //===========================================================================
  //! Xml support for Dict.
  public static class Descriptor extends Dict.Descriptor
  {
    //! Constructor: attrs from .xml, source and doc for callback.
    public Descriptor(String tag, Attributes attrs,
                      com.jalmevan.xcalibur.xml.Node source,
                      com.jalmevan.xcalibur.xml.Document doc)
    { super(tag, attrs, source, doc); }

    //! Get the type.
    public final Class getType()
    { return DictBase.class; }

    //! Factory method
    public Object buildObject(Vocab vocab, AbstractInstMap instMap, boolean root)
      throws Throwable
    {
      // Without an extension, -read and -written fields of text files are parsed but not stored.
      return buildObject(vocab, instMap, null, root);
    }

    //! Factory method
    public Object buildObject(Vocab vocab, AbstractInstMap instMap, DictExt ext, boolean root)
      throws Throwable
    {
      Dict dict;
      String href = getAttribute("href");
      // The encoding defaults to "xc", the object format.
      String encoding = getAttribute("encoding", "xc");
      if (href != null) {
        Log.getInfo().write("<DictBase href=\"" + href + "\"/>\n");
        // "xc" loads one object file. Any other value is taken as the text encoding of one or more
        // href files.
        if (encoding.equals("xc")) {
          String fileName = href2fileName(href);
          ObjectInputStream is = new ObjectInputStream(new FileInputStream(fileName));
          dict = new DictBase(vocab, instMap);
          try {
            dict.loadShallow(is);
          } finally {
            is.close();
          }
        } else {
          // Text files are read in attribute order into the same dictionary, so their entries
          // accumulate.
          String[] href_a = getStringArrayAttribute("href");
          dict = new DictBase(vocab, instMap);
          for (int i = 0; i < href_a.length; i++) {
            Log.getInfo().write(href_a[i]+"\n");
            java.io.Reader is = new com.jalmevan.xcalibur.base.TextReader(
              href2fileName(href_a[i]), encoding);
            // No file name is passed, so unparsable lines are logged and skipped instead of
            // aborting the load.
            try {
              dict.read(is, ext);
            } finally {
              is.close();
            }
          }
        }
      } else {
        dict = new DictBase(vocab, instMap);
      }
      // The dict is registered before children are built, so Word descriptors can fetch it from
      // this descriptor.
      if (root)
        setObject(dict);

      // now process children
      NodeList childL = getChildNodes();
      int n = childL.getLength();
      for (int i = 0; i < n; i++) {
        com.jalmevan.xcalibur.xml.Node node = childL.item(i);
        // Only Word results from children are appended to the dictionary.
        Object o = buildNode(node, dict, root);
        if (o instanceof Word) {
          Word word = (Word)o;
          word.appendTo(dict);
        }
      }
      return dict;
    }

  } // class DictBase::Descriptor

}
