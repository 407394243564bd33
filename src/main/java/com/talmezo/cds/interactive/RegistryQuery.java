/*
 * Native-backed query record holding regions, a client id, an author id, a client code version and
 * a recognizer descriptor. Each id can be read and written either as an ObjectId or as a string.
 * An instance is created empty or read from an ObjectInputStream, and write and writeObject both
 * take a stream and a CodeVersion.
 */
package com.talmezo.cds.interactive;

import com.jalmevan.xcalibur.base.ObjectInputStream;
import com.jalmevan.xcalibur.base.ObjectOutputStream;
import com.jalmevan.xcalibur.itf.RefObject;
import com.talmezo.cds.cdslib.CodeVersion;
import com.talmezo.cds.cdslib.ObjectId;

public class RegistryQuery extends RefObject
{
  public RegistryQuery() {
    super(RegistryQuery_());
  }

  /**
   * Private static factories; this overload makes an empty query, and the one below reads one from
   * a stream.
   */
  private native static long RegistryQuery_();

  protected RegistryQuery(long nativeHandle) {
    super(nativeHandle);
  }

  public native String[] getRegions();
  public native void setRegions(String[] regions);
  public native ObjectId getClientId();
  public native void setClientId(ObjectId clientId);
  public native String getClientIdAsString();
  public native void setClientIdFromString(String clientId);
  public native ObjectId getAuthorId();
  public native void setAuthorId(ObjectId authorId);
  public native String getAuthorIdAsString();
  public native void setAuthorIdFromString(String authorId);
  public native CodeVersion getClientCodeVersion();
  public native void setClientCodeVersion(CodeVersion version);
  public native RecognizerDesc getRecognizerDesc();
  public native void setRecognizerDesc(RecognizerDesc desc);
  public native void write(ObjectOutputStream stream, CodeVersion version);
  public native void writeObject(ObjectOutputStream stream, CodeVersion version);

  /**
   * Deserializing constructor; the stream is read by the native factory before the superclass
   * constructor runs.
   */
  public RegistryQuery(ObjectInputStream stream) {
    super(RegistryQuery_(stream));
  }
  private native static long RegistryQuery_(ObjectInputStream stream);
}
