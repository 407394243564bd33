/*
 * Wraps a native language model that maps a key word of its own vocabulary to a sequence of word
 * ids in the vocabulary of a delegated model. Each public constructor gets a handle from a native
 * factory and passes it to LanguageModel. read fills the map from a text file: each entry line
 * goes through setMap(String, String[]), which resolves the words to ids and then calls the native
 * setMap(int, int[]). The Descriptor builds the model from XML attributes. While the href file is
 * read, it turns on vocabulary auto-add so that unknown key words can be added, and afterwards it
 * restores the earlier setting.
 */
package com.jalmevan.xcalibur.lm;

import com.jalmevan.xcalibur.base.IWriter;
import com.jalmevan.xcalibur.base.IllegalFormatException;
import com.jalmevan.xcalibur.base.Log;
import com.jalmevan.xcalibur.base.ObjectInputStream;
import com.jalmevan.xcalibur.base.TextReader;
import com.jalmevan.xcalibur.word.Vocab;
import com.jalmevan.xcalibur.xml.Attributes;
import com.jalmevan.xcalibur.xml.Document;
import com.jalmevan.xcalibur.xml.Node;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;

public class LmMultiwordMap extends LanguageModel{

     /**
      * Adopts a handle whose native object already exists; nothing new is created natively here.
      */
     protected LmMultiwordMap(long handle) {
       super(handle);
     }

    /**
     * The delegate array holds zero or one model; the two public stream constructors below fill
     * it.
     */
    private static native long LmMultiwordMap_(ObjectInputStream is,
                                               Vocab vocab, 
                                               LanguageModel[] delegateLmA);

    public LmMultiwordMap(ObjectInputStream is,
                          Vocab vocab) {
      super(LmMultiwordMap_(is, vocab, new LanguageModel[0]));
    }    
    public LmMultiwordMap(ObjectInputStream is,
                          Vocab vocab, LanguageModel delegatedLm) {
      super(LmMultiwordMap_(is, vocab, new LanguageModel[]{ delegatedLm }));
    }    

    /**
     * Builds an empty map on top of lm; the weight and penalty go straight to native code (the
     * Descriptor defaults are 30 and 8).
     */
    private static native long LmMultiwordMap_(Vocab vocab,
                                        LanguageModel lm,
                                        float lmWeight,
                                        float lmPenalty);
  
    public  LmMultiwordMap(Vocab vocab,
                           LanguageModel lm,
                           float lmWeight,
                           float lmPenalty) {
      super(LmMultiwordMap_(vocab, lm, lmWeight, lmPenalty));
    }

   
    public native LanguageModel getLm();
    public native int[] getMap(int word);

    /**
     * Skips lines until one starts with "\map:", then treats each line before "\end\" as a key
     * followed by its replacements; for example, "new_york new york" maps new_york to two words.
     * Blank lines are ignored, and a line with one token throws IllegalFormatException. The reader
     * is closed in finally, even when an entry fails.
     */
    public void read(String filename) throws IllegalFormatException, IOException {
      BufferedReader bf = new TextReader(filename);    
      try {
      String nextLine = bf.readLine();      
      // wait until we reach the beginning of the map entries
      while (!nextLine.startsWith("\\map:"))
        nextLine = bf.readLine();
      // Moves past the "\map:" header itself so it is not parsed as an entry.
      nextLine = bf.readLine();
      
      while (!nextLine.startsWith("\\end\\")) {
        StringTokenizer st = new StringTokenizer(nextLine);
        int size = st.countTokens();
        if (size == 0) {
         // nothing to do
          
        } else if (size == 1) {
          throw new IllegalFormatException("Words can't map to nothing: " + nextLine);
          
        } else {
          // One slot fewer than the token count, because the first token is the key.
          String[] parts = new String[size-1];      
          String key = st.nextToken();
          int idx = 0;
          while (st.hasMoreElements()) {
            parts[idx] = st.nextToken();
            idx++;
          }
         setMap(key, parts);
        }
        nextLine = bf.readLine();      
      }
      } finally {
        bf.close();
      }
    }

    
    public native void setMap(int search_id, int[] replace_ids);

    /**
     * The key is looked up in this model's vocabulary and is added if absent. Every replacement
     * must already exist in the delegated model's vocabulary. The native map changes only after
     * all words resolve, so a failing word leaves the map as it was.
     */
    public void setMap(String search_w, String[] replace_wA) {
      // add it to the vocab if it is not in there
      int search_id = getVocab().getIndex(search_w);
        if (getVocab().isNull(search_id)) {
          search_id = getVocab().agetIndex(search_w); // add word to vocab
          // A null index after agetIndex means the vocabulary refused to add the word, for example
          // when auto-add is off.
          if (getVocab().isNull(search_id)) {
            throw new NoSuchElementException("Word '" + search_w + "' not defined in vocabulary.");
          }
        }
        
      int[] replace_ids = new int[replace_wA.length];
      // Replacements resolve against the delegated model's vocabulary, not against the vocabulary
      // of this map.
      Vocab delegatedLmVocab = getLm().getVocab();
      for (int i = 0; i < replace_wA.length; i++) {
        replace_ids[i] = delegatedLmVocab.getIndex(replace_wA[i]);
        if (delegatedLmVocab.isNull(replace_ids[i])) {
          throw new NoSuchElementException("Word '" + replace_wA[i] + "' not defined in vocabulary of lm.");
        }
      }

      setMap(search_id, replace_ids);
    }

    @Override
    public void save(IWriter os) {
      System.err.println("NOT YET IMPLEMEENTED");
    }
    public native void setLmPenalty(float val);
    public native void setLmWeight(float val);

    public static class Descriptor extends LanguageModel.Descriptor {
        public Descriptor(String name, Attributes attrs, Node node, Document doc) {
            super(name, attrs, node, doc);
        }

        @Override
        public final Class getType() {
            return LmMultiwordMap.class;
        }

        /**
         * The new model shares the delegated model's vocabulary object. Auto-add is saved, enabled
         * for read so that new key words get ids, and restored in finally, so the vocabulary
         * setting survives a failed read. Without an href the map stays empty.
         */
        public Object buildObject(LanguageModel delegatedLm, boolean register) throws Throwable {
          float lmWeight = getFloatAttribute("lmWeight", 30f);
          float lmPenalty = getFloatAttribute("lmPenalty", 8f);
          LmMultiwordMap lmMultiwordMap = new LmMultiwordMap(delegatedLm.getVocab(), delegatedLm, lmWeight,lmPenalty);

          boolean autoAdd = lmMultiwordMap.getVocab().isAutoAdd();
          lmMultiwordMap.getVocab().setAutoAdd(true);
          try {
          
          String href = getAttribute("href");
          if (href != null) {
              (Log.getInfo()).write("<LmMultiwordMap href=\"" + href + "\"/>\n");
              lmMultiwordMap.read(href2fileName(href));
          }
          } finally {
            lmMultiwordMap.getVocab().setAutoAdd(autoAdd);
          }

          // Registration happens before child nodes are built, so they can already find this
          // object.
          if (register) setObject(lmMultiwordMap);
          buildNodes(lmMultiwordMap, register);
          return lmMultiwordMap;
        }
    }

}
