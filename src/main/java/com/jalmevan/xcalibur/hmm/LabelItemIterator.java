/*
 * Java handle on a natively implemented iterator over label items that exposes frame, word,
 * instance, state and model data. Every method except the constructor, setInst(Inst) and
 * markLabelWord is native, and those two Java methods only combine native calls. setInst(Inst)
 * turns an instance object into an index through the instance map, and markLabelWord rewrites the
 * instances of the current word by looking up combined instance descriptions.
 */
package com.jalmevan.xcalibur.hmm;

import com.jalmevan.xcalibur.base.IndexIterator;
import com.jalmevan.xcalibur.feature.FeatureFrame;
import com.jalmevan.xcalibur.inducer.AbstractInstMap;
import com.jalmevan.xcalibur.inducer.Context;
import com.jalmevan.xcalibur.inducer.ContextSegment;
import com.jalmevan.xcalibur.inducer.Inducer;
import com.jalmevan.xcalibur.inducer.Inst;
import com.jalmevan.xcalibur.inducer.InstMap;
import com.jalmevan.xcalibur.itf.RefObject;
import com.jalmevan.xcalibur.modeler.Modeler;

public class LabelItemIterator extends RefObject implements IndexIterator {
  /**
   * Protected, so instances are created only within the package or by subclasses, each wrapping
   * the long key handed to RefObject.
   */
  protected LabelItemIterator(long key) {
    super(key);
  }

  public final native boolean isNull();

  public final native boolean hasElements();

  public final native int getSize();

  public native String getName();

  public native int getFrame();

  public native int setFrame(int frame);

  public native short getState();

  public native int getStateLength();

  public native boolean isWordBoundary();

  public native boolean isInstBoundary();

  public native boolean isStateBoundary();

  public native int getWord();

  public native Label getLabel();

  public native short getMaxLeft();

  public native void setMaxLeft(short maxLeft);

  public native short getMaxRight();

  public native void setMaxRight(short maxRight);

  public native ContextSegment contextSegment(int offset, short leftContextSize, short rightContextSize);

  public native ContextSegment contextSegment(short leftContextSize, short rightContextSize);

  public native Context getContext(Inducer inducer);

  public native float modelAccu(FeatureFrame featureFrame);

  public native HmmMap getHmmMap();

  public final native int getHmm();

  public final native int getModel();

  // This Method returns the Instance Mapping for the current iterator
  public native AbstractInstMap getInstMap();

  public native int getInst();

  public native String getInstName();

  public final native boolean nextInst();

  public final native boolean next();

  public final native boolean nextState();

  public final native boolean nextModel();

  public native boolean nextFrame();

  public final native boolean nextWord();

  public final native int getIndex();

  public native Context getContext();
  
  public native boolean setInst(int inst);
  
  /**
   * Throws ClassCastException when the iterator's instance map is not an InstMap, because the cast
   * runs before the index lookup.
   */
  public boolean setInst(Inst inst)
  {
    return setInst(((InstMap)getInstMap()).getIndex(inst));
  }

  public native boolean hasHmmMap();
  
  public native boolean hasModeler();
  
  public native Modeler getModeler();
  
  /**
   * Precondition: the iterator is non-null and sits on a word boundary. The do-while handles the
   * boundary item first, then advances with nextInst until the next word boundary or the end, so
   * only the current word's items are visited. Each gets the instance described as its instance
   * name, a colon and the word; for example, instance "a1" with word "cat" is looked up as
   * "a1:cat".
   */
  public void markLabelWord(String word)
  {
    if (isNull()) throw new IllegalStateException("markLabelWord : iterator is null");
    if (!isWordBoundary()) throw new IllegalStateException("markLabelWord : iterator must be positioned at word boundary to mark");
    do {
      int instIdx = getInstMap().forDesc(getInstName() + ":" + word);
      // A description with no entry stops the loop with an exception after earlier items have
      // already been passed to setInst.
      if (getInstMap().isNull(instIdx)) {
        throw new IllegalStateException("Bad instance combination: \""+ getInstName() + "\"+ \"" + word);
      }
      setInst(instIdx);
    } while (nextInst() && !isWordBoundary());
  }
  
}
