/*
 * Wraps a native class map bound to a modeler feature, and nearly every operation runs in native
 * code on the object whose address is handed to ModelerFeature. Class names and indices are looked
 * up or added with put, and mapped per after-feature. Accumulators are cleared, fed with frame
 * ranges weighted by a posterior in modelAccu, saved or loaded, and read out as a matrix by lda.
 * The file-name overloads of loadAccus and saveAccus open a stream, delegate to the native stream
 * overload and close the stream in finally. The nested Descriptor reports the type for XML
 * descriptors but refuses to build an instance.
 */
package com.jalmevan.xcalibur.modeler;

import com.jalmevan.xcalibur.base.FileInputStream;
import com.jalmevan.xcalibur.base.FileOutputStream;
import com.jalmevan.xcalibur.base.MatrixFloat;
import com.jalmevan.xcalibur.base.ObjectInputStream;
import com.jalmevan.xcalibur.base.ObjectOutputStream;
import com.jalmevan.xcalibur.feature.FeatureFrame;
import com.jalmevan.xcalibur.xml.Attributes;
import com.jalmevan.xcalibur.xml.Document;
import com.jalmevan.xcalibur.xml.Node;

public class LdaClassMap extends ModelerFeature {

  protected LdaClassMap(long address) {
    super(address);
  }
/**
  * Construct LdaClassMap from existing Modeler Feature.
  */
  public LdaClassMap(ModelerFeature theModelerFeature, int afterFeature) {
    // The native factory builds the native object from the given feature and after-feature index
    // and returns its address, which goes straight to the ModelerFeature constructor, so the
    // factory must run before any Java state exists.
    super(LdaClassMap_(theModelerFeature, afterFeature));
  }

  private static native long LdaClassMap_(
    ModelerFeature theModelerFeature, int afterFeature);

  public native int map(int theAfterFeature , int theClass );

  public native int map(int theAfterFeature , String theClassName ); 

  public native int indexOf(String theClassName );
  
  public native boolean hasNames();

  public native String nameOf(int theClass );

  public native int put(String theClassName );

  public native void clearAccus();

  /**
   * The frame range runs from theBeginIndex to theEndIndex of theSourceFrame, and thePosteriori is
   * the weight given to that range.
   */
  public native void modelAccu(
    FeatureFrame theSourceFrame ,
    int theBeginIndex ,
    int theEndIndex ,
    double thePosteriori );
 
  public native MatrixFloat lda();

  public native void loadAccus(ObjectInputStream theObjectInputStream);
  /**
   * The stream is closed in finally, so the file is released whether the native load succeeds or
   * throws. Any exception from loadAccus still reaches the caller after the close.
   */
  public void loadAccus(String theModelerFeatureFileName) {
    ObjectInputStream aObjectInputStream = 
	  new ObjectInputStream(new FileInputStream(theModelerFeatureFileName));
	try {
	  loadAccus(aObjectInputStream);
	} finally {
	  aObjectInputStream.close();
	}
  }  

  public native int getIndex(String theClassName );

  public native int getModelN();

  public native int getSize();

  public native void saveAccus(ObjectOutputStream theObjectOutputStream);
  /**
   * Same shape as the file-name loadAccus: open, delegate to the native stream overload, close in
   * finally even if the write throws.
   */
  public void saveAccus(String theModelerFeatureFileName) {
    ObjectOutputStream aObjectOutputStream = 
	  new ObjectOutputStream(new FileOutputStream(theModelerFeatureFileName));
	try {
	  saveAccus(aObjectOutputStream);
	} finally {
	  aObjectOutputStream.close();
	}
  }
  
  public native String toString();

  public static class Descriptor extends com.jalmevan.xcalibur.xml.Descriptor {
    public Descriptor(String theTag,
		      Attributes theAttributes,
		      Node theParent,
		      Document theDocument) {
      super(theTag, theAttributes, theParent, theDocument);
    }

    // Building an LdaClassMap from a descriptor is not supported.
    public Object buildObject(ModelerFeature theModelerFeature, boolean shallSetObject)
      throws Exception {
      // Building from XML always throws, so an LdaClassMap has to be made in code, for example
      // through the public constructor from an existing ModelerFeature.
      throw new Exception("LdaClassMap.buildObject");
    }
    
    public final Class getType() {
      return LdaClassMap.class;
    }

  } // class Descriptor

} // class LdaClassMap
