/*
 * Java wrapper for a native n-gram model, created either by deserializing from an
 * ObjectInputStream or by reading from an IReader. The stream form without a vocabulary builds its
 * own VocabBase(true). sanityCheck(int) walks histories of length order-1 with the unigram and
 * n-gram iterators. For each one it asks native code for the probability mass of the next words
 * and reports sums far from 1 on stderr. The Descriptor loads the model from its href file,
 * optionally into a given vocabulary.
 */
package com.jalmevan.xcalibur.lm;

import com.jalmevan.xcalibur.base.FileInputStream;
import com.jalmevan.xcalibur.base.IReader;
import com.jalmevan.xcalibur.base.IWriter;
import com.jalmevan.xcalibur.base.Log;
import com.jalmevan.xcalibur.base.ObjectInputStream;
import com.jalmevan.xcalibur.word.Vocab;
import com.jalmevan.xcalibur.word.VocabBase;
import com.jalmevan.xcalibur.xml.Attributes;
import com.jalmevan.xcalibur.xml.Document;
import com.jalmevan.xcalibur.xml.Node;

public class LmNgram extends LanguageModel {

  protected LmNgram(long handle) {
    super(handle);
  }

  private static native long LmNgram_(ObjectInputStream is, Vocab vocab,
      LanguageModel[] delegateLmA);

  public LmNgram(ObjectInputStream is, Vocab vocab) {
    super(LmNgram_(is, vocab, new LanguageModel[0]));
  }

  public LmNgram(ObjectInputStream is) {
    super(LmNgram_(is, new VocabBase(true), new LanguageModel[0]));
  }

  private static native long LmNgram_(IReader is);

  private static native long LmNgram_(IReader is, Vocab vocab);

  public LmNgram(IReader is) {
    super(LmNgram_(is));
  }

  public LmNgram(IReader is, Vocab vocab) {
    super(LmNgram_(is, vocab));
  }

  /**
   * Returns the probability mass summed over next words for the first length ids of history; the
   * caller flags values outside 0.99 to 1.01.
   */
  public native double sanityCheck(int[] history, int length);

  /**
   * For order 2 each unigram is a one-word history. For higher orders, each unigram's subtree is
   * walked root-first down to depth order-1, and only nodes at exactly that depth are checked;
   * with order 3 the histories are bigrams.
   */
  public void sanityCheck(int order) {
    LmUnigramIterator uit = new LmUnigramIterator(this, 0);
    int[] history = new int[order-1];
    float avrgSum = 0.0F;
    double sum;
    // Starting at 1 and dividing by ngramsN-1 makes the divisor equal to the number of histories
    // checked; after 9 histories ngramsN is 10, and the average is avrgSum/9.
    int ngramsN = 1;
    while (uit.hasElements()) {
      if (order > 2) {
        LmNgramIterator nit = uit.getNgrams();
        nit.initRootFirstTree(order-1);
        while (nit.hasElements()) {
          if (nit.getOrder() == order-1) {
            // Copies exactly order-1 ids from the tuple, so the history length matches what the
            // native check is given.
            System.arraycopy(nit.getWordXTuple(), 0, history, 0, order-1);
            sum = sanityCheck(history, order-1);
            if (sum > 1.01 || sum < 0.99) {
              System.err.println(nit.toString() + "  prob sum (should be ~1) " + sum);
            }
            ngramsN++;
            avrgSum += sum;
          }
          // Advances the walk for every node, including those above the checked depth.
          nit.treeNext();
        }
      } else {
        history[0] = uit.getIndex();
        sum = sanityCheck(history, order-1);
        if (sum > 1.01 || sum < 0.99) {
          System.err.println(uit.getWord() + "  prob sum (should be ~1) " + sum);
        }
        ngramsN++;
        avrgSum += sum;
      }
      // Progress prints when ngramsN reaches 10, 20, 30 and so on, that is after 9, 19, 29
      // histories.
      if (ngramsN % 10 == 0)
        System.err.println(ngramsN + " average prob-mass:" + (avrgSum / (ngramsN-1)));
      uit.next();
    }
    System.err.println("Total average prob-mass:" + (avrgSum / (ngramsN-1)));
  }

  public native int getN();

  public native int getNgramN(int order);

  @Override
  public native void save(IWriter os);

  public static native float getZeroLprob();

  public static class Descriptor extends LanguageModel.Descriptor {
    public Descriptor(String name, Attributes attrs, Node node, Document doc) {
      super(name, attrs, node, doc);
    }

    @Override
    public final Class getType() {
      return LmNgram.class;
    }

    @Override
    public Object buildObject(boolean register) throws Throwable {
      Object object = null;

      String fileName = getAttribute("href", true);
      if (fileName != null) {
        (Log.getInfo()).writeln("<LmNgram href=\"" + fileName + "\"/>");
        LmNgram lmNgram;
        try (ObjectInputStream in = new ObjectInputStream(
            new FileInputStream(href2fileName(fileName)))) {
          lmNgram = new LmNgram(in);
        }
        object = lmNgram;
      }
      if (register) setObject(object);
      buildNodes(object, register);
      return object;
    }

    /**
     * Same as buildObject(boolean), but the model is deserialized into the caller's vocabulary
     * instead of a fresh one.
     */
    public Object buildObject(Vocab vocab, boolean register) throws Throwable {
      Object object = null;

      String fileName = getAttribute("href", true);
      if (fileName != null) {
        (Log.getInfo()).writeln("<LmNgram href=\"" + fileName + "\"/>");
        LmNgram lmNgram;
        try (ObjectInputStream in = new ObjectInputStream(
            new FileInputStream(href2fileName(fileName)))) {
          lmNgram = new LmNgram(in, vocab);
        }
        object = lmNgram;
      }
      if (register) setObject(object);
      buildNodes(object, register);
      return object;
    }
  }
}
