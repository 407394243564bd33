/*
 * Checked exception for this package's failures, carrying a message and an optional cause, with a
 * debug toString.
 */
package com.talmezo.mobile;

public class  MMException extends Exception 
{

  public MMException(String msg){
    super(msg);
  }

  public MMException(String detailMessage, Throwable throwable) {
    super(detailMessage, throwable);
  }
  
  @Override
  
  public String toString() {
      return MMException.class.getName() + "@" + Integer.toHexString(hashCode()) + ":  localizedMessage=" + this.getLocalizedMessage();    
  }

}
