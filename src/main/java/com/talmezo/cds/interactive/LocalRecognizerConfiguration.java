/*
 * Recognizer configuration built on AudioConfiguration, whose native handle comes either from a
 * static native factory or from the caller. Credentials, mode name and several endpoints are read
 * and written through native getters and setters. Static createDefaultConfig overloads build a
 * configuration from credentials and an IStorageManager.
 */
package com.talmezo.cds.interactive;

public class LocalRecognizerConfiguration extends AudioConfiguration
{
  /**
   * The handle is created by the static native factory while the super(...) argument is evaluated,
   * because Java requires the superclass constructor call to come first.
   */
  public LocalRecognizerConfiguration() {
    super(LocalRecognizerConfiguration_());
  }

  public native static long LocalRecognizerConfiguration_();

  protected LocalRecognizerConfiguration(long nativeHandle) {
    super(nativeHandle);
  }

  public native String getUserName();
  public native String getPassword();
  public native String getAccount();
  public native String getModeName();
  public native String getInteractiveEndpoint();
  public native String getBaseEndpoint();
  public native String getRecognizerResourcesEndpoint();
  public native String getProxyEndpoint();
  public native void setUserName(String userName);
  public native void setPassword(String password);
  public native void setAccount(String account);
  public native void setModeName(String modeName);
  public native void setInteractiveEndpoint(String endpoint);
  public native void setBaseEndpoint(String endpoint);
  public native void setRecognizerResourcesEndpoint(String endpoint);
  public native void setProxyEndpoint(String endpoint);

  /**
   * The argument order differs between overloads. This one takes (userName, password, account,
   * sm), while the others take (userName, sm, account, pwd, ...). Because the strings are not
   * type-checked against each other, swapped values compile without error.
   */
  public static native LocalRecognizerConfiguration createDefaultConfig(
      String userName, String password, String account, 
      IStorageManager sm);
  public static native LocalRecognizerConfiguration createDefaultConfig(
      String userName, IStorageManager sm, String account,
      String pwd, String recognizerModeName);
  public static native LocalRecognizerConfiguration createDefaultConfig(
      String userName, IStorageManager sm, String account,
      String pwd, String recognizerModeName,
      String proxyEndpoint);
}
