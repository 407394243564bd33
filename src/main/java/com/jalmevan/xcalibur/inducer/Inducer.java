package com.jalmevan.xcalibur.inducer;

import com.jalmevan.xcalibur.itf.RefObject;
import com.jalmevan.xcalibur.modeler.Modeler;

/**
 * Java handle on a native inducer. Its only constructor is protected, so instances come from
 * derived classes.
 */
public class Inducer extends RefObject
{
  /**
  * Construct a Inducer from a native allocation (by a derived class).
  */
  protected Inducer(long cptr)
  {
    super(cptr);
  }


  /**
  * Invalid value in induced model.
  */

  public static native int getNull();


  /**
  * Invalid value in induced model.
  * @return true if model index is null
  */

  public static native boolean isNull(int index);

  //---------------------------------------------------------------------------
  /**
  * Induce model for a context.
  * @param context context to get the model for.
  * @return index of new model root node.
  */

  public native int getModel(Context context);


  /**
   * The plain left and right context limits are read-only here; only the XW limits have setters.
   */
  public native short getMaxLeftContext();


  public native short getMaxRightContext();


  public native void setMaxLeftXWContext(short left);


  public native void setMaxRightXWContext(short right);


  public native short getMaxLeftXWContext();


  public native short getMaxRightXWContext();


  /**
   * The modeler is held natively; getModeler returns the one set here.
   */
  public native void setModeler(Modeler modeler);


  public native Modeler getModeler();


  public native AbstractInstMap getInstMap();

}
