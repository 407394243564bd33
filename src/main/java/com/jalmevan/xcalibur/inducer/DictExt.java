package com.jalmevan.xcalibur.inducer;

import com.jalmevan.xcalibur.base.FileInputStream;
import com.jalmevan.xcalibur.base.FileOutputStream;
import com.jalmevan.xcalibur.base.Log;
import com.jalmevan.xcalibur.base.ObjectInputStream;
import com.jalmevan.xcalibur.base.ObjectOutputStream;
import com.jalmevan.xcalibur.itf.RefObject;
import com.jalmevan.xcalibur.word.Vocab;
import com.jalmevan.xcalibur.word.WordInfo;
import com.jalmevan.xcalibur.xml.Attributes;
import com.talmezo.recognition.IWord;

/**
 * <p>Language specific text form extensions (written and spoken) of a phonetic dictionary.<br>
 * The initial object is a Dict with phonetic entries.<br>
* The spoken form specifies the word form that should be recognized.<br>
* The written form is the text form that will be displayed.<br>
* Text dictionary format:<br>
* <CODE>word pron [-read spoken] [-written written]</CODE></p>
*/

public class DictExt extends RefObject
{
  /**
  * Construct a dictionary extension from a native allocation (by a derived class).
  */
  protected DictExt(long cptr)
  {
    super(cptr);
  }


  /**
  * Construct a dictionary extension from a file.
  */
  public DictExt(ObjectInputStream is, Dict dict)
  {
    // The native call reads the extension from the stream and binds it to the given dict, whose
    // indices it refers to.
    super(DictExt_(is, dict));
  }


  private static native long DictExt_(ObjectInputStream is, Dict dict);


  /**
  * Load a DictExt from an object file.
  * @param fileName name of file to read.
  */

  public static DictExt loadObject(String fileName, Dict dict)
  {
    // The dict must be the one the extension was saved against, since entries are keyed by
    // dictionary index.
    ObjectInputStream is = new ObjectInputStream(new FileInputStream(fileName));
    DictExt dictExt = new DictExt(is, dict);
    is.close();
    return dictExt;
  }

  //===========================================================================
  /**
  * Construct an empty dictionary extension.
  */

  public DictExt(Dict dict)
  {
    // Creates an extension with no forms stored, bound to the given dict.
    super(DictExt_(dict));
  }


  private static native long DictExt_(Dict dict);


  public native Dict getDict();


  /**
   * The vocab is always the one of the attached dict.
   */
  public Vocab getVocab()
  { return getDict().getVocab(); }

  /**
  * Get the internal forms associated with an LM word.
  * @param word LM word.
  * @return array of strings representing internal forms.
  */
  public native String[] getInternalForms(IWord word);

  /**
  * Get spoken form for a dictionary word.
  *
  * @return spoken form of a dictionary entry (word).
  *
  */
  public native String getSpokenForm(int index);
  
  /**
  * Get written form for a dictionary word.
  *
  * @return written form of a dictionary entry (word).
  *
  */
  public native String getWrittenForm(int index);
  
  /**
  * Get word parts for dictionary word.
  *
  * @return WordInfo, word parts and their spoken expansions.
  *
  */
  public native WordInfo getWordPartial(int index);
    
  /**
  * Add/update an entry and set to spoken and written forms <i>rform</i> & <i>wform</i>.
  *
  * @return index of extension entry in the DictExt-object.
  *
  */                
  public native int put(String word, String rform, String wform, int[] iforms);


  /**
  * Update an entry and set to spoken and written forms <i>rform</i> & <i>wform</i>.
  */

  public native void put(int index, String rform, String wform);

  /**
  * Update an entry from an LM word.
  */

  public native void put(int index, IWord w);

  /**
  * Save an extension dictionary to a stream as an object.
  */

  public native void saveObject(ObjectOutputStream os);

  /**
  * Save an extension dictionary to a file as an object.
  * @param fileName name of file to write.
  */

  public void saveObject(String fileName)
  {
    ObjectOutputStream os = new ObjectOutputStream(new FileOutputStream(fileName));
    saveObject(os);
    os.close();
  }


  // =========================================================================
  static public class Descriptor extends com.jalmevan.xcalibur.xml.Descriptor
  {
    public Descriptor(String tag,
                      Attributes attr,
                      com.jalmevan.xcalibur.xml.Node source,
                      com.jalmevan.xcalibur.xml.Document doc)
    {
      super(tag, attr, source, doc);
    }


    public Class getType()
    {
      return DictExt.class;
    }


    public Object buildObject(Dict dict, boolean root)
      throws Throwable
    {
      DictExt dictExt;
      String href = getAttribute("href");
      if (href != null) {
        // As in DictBase, the encoding defaults to "xc", the object format.
        String encoding = getAttribute("encoding", "xc");
        Log.getInfo().write("<DictExt href=\"" + href + "\" encoding=\"" + encoding + "\"/>\n");
        // "xc" loads a serialized extension for the given dict. Otherwise each href names a text
        // dictionary.
        if ("xc".equals(encoding)) {
          String fileName = href2fileName(href);
          ObjectInputStream is = new ObjectInputStream(new FileInputStream(fileName));
          dictExt = new DictExt(is, dict);
          is.close();
        } else {
          String[] href_a = getStringArrayAttribute("href");
          dictExt = new DictExt(dict);
          for (int i = 0; i < href_a.length; i++) {
            Log.getInfo().write(href_a[i]+"\n");
            java.io.Reader is = new com.jalmevan.xcalibur.base.TextReader(
              href2fileName(href_a[i]), encoding);
            // Reading text appends entries to the given dict itself and stores their
            // spoken/written forms here. The file name makes any bad line abort the load with
            // file(line).
            dict.read(is, dictExt, href2fileName(href_a[i]));
            is.close();
          }
        }
      } else {
        dictExt = new DictExt(dict);
      }
      if (root)
        setObject(dictExt);
      // Children are built with the extension as context.
      buildNodes(dictExt, root);
      return dictExt;
    } // build object

  } // Descriptor
}
