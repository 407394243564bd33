/*
 * Logs a user into a flex session over SOAP and turns the reply into a LoginResponse.
 * invokeAuthenticateRequest() builds a flexLoginRequest with the company, login name, optional old
 * cookie, password, a systemEnvironment block and the logout-other-sessions flag, then sends it
 * with the timeout set to 5000. It reads the success, change-password and force-logout flags from
 * the reply. Two static helpers feed the environment block: getAppUUID() keeps a per-install UUID
 * in shared preferences, and getOSVersion() caches a text description of the device OS.
 */
package com.talmezo.fluencyflex.data_access.internal.web_services;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import com.talmezo.fluencyflex.BuildConfig;
import com.talmezo.fluencyflex.DependencyInjectionDelegate;
import com.talmezo.fluencyflex.beans.HTTPAuth;
import com.talmezo.fluencyflex.beans.LoginResponse;
import com.talmezo.fluencyflex.beans.Physician;
import com.talmezo.fluencyflex.data_access.internal.web_services.util.SoapMessageCreator;
import com.talmezo.fluencyflex.data_access.internal.web_services.util.SoapMessageElement;
import com.talmezo.fluencyflex.data_access.internal.web_services.util.SoapPhysicianParserHelper;
import com.talmezo.fluencyflex.data_access.internal.web_services.util.Unauthenticated;
import com.talmezo.fluencyflex.data_access.internal.web_services.util.WebServiceCommand;
import com.talmezo.fluencyflex.data_access.internal.web_services.util.WebServiceException;
import com.talmezo.fluencyflex.data_access.internal.web_services.util.WebServiceRequest;

import java.lang.reflect.Field;
import java.util.UUID;

import org.ksoap2.serialization.SoapObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FlexLoginService {
  private static final Logger logger = LoggerFactory.getLogger(FlexLoginService.class.getSimpleName());
  /**
   * Cached result of getOSVersion(); it is null until the first call and is guarded by that
   * method's class lock.
   */
  private static String OS_VERSION = null;

  /**
   * Returns the id stored under APP_UUID, creating and saving a random UUID when the stored value
   * is empty. It is synchronized so that two concurrent first calls cannot produce two ids, and
   * apply() updates the in-memory preferences at once even though the disk write is asynchronous.
   */
  private static synchronized String getAppUUID() {
    SharedPreferences sharedPref = DependencyInjectionDelegate.getDataAccessComponent().applicationContext().getSharedPreferences("FluencyFlexUUID", Context.MODE_PRIVATE);
    String appUUID = sharedPref.getString("APP_UUID", "");
    if(appUUID.equals("")) {
      appUUID = UUID.randomUUID().toString();
      SharedPreferences.Editor editor = sharedPref.edit();
      editor.putString("APP_UUID", appUUID);
      editor.apply();
    }
    return appUUID;
  }

  /**
   * Builds a value such as "Android13,SDK:33,TIRAMISU": the release string, the SDK level, then
   * the name of a Build.VERSION_CODES constant equal to SDK_INT. If no constant matches, the name
   * part is omitted.
   */
  private static synchronized String getOSVersion() {
    if (OS_VERSION == null) {
      StringBuilder versionBuilder = new StringBuilder("Android");
      versionBuilder.append(Build.VERSION.RELEASE);
      versionBuilder.append(",SDK:");
      versionBuilder.append(Build.VERSION.SDK_INT);
      for (Field field: Build.VERSION_CODES.class.getFields()) {
        int versionInt = -1;
        try{
          // The VERSION_CODES fields are static, so the object passed to getInt is ignored. If the
          // read fails, versionInt stays -1, which cannot equal SDK_INT.
          versionInt = field.getInt(new Object());
        }catch (IllegalAccessException iae){

        }
        if (Build.VERSION.SDK_INT == versionInt) {
          versionBuilder.append(",");
          versionBuilder.append(field.getName());
          break;
        }
      }
      OS_VERSION = versionBuilder.toString();
    }
    return OS_VERSION;
  }

  /**
   * Set only when a successful response carries passwordHintMessage; otherwise it keeps any value
   * an earlier call on this instance stored, and that value goes into later LoginResponses.
   */
  private String passwordHintMessage;

  public FlexLoginService() {
    super();
  }

  @Unauthenticated
  WebServiceRequest webServiceRequest;

  /**
   * Starts a flex session
   */
  public LoginResponse invokeAuthenticateRequest(String userId, String password, Long companyId, Boolean forceLogout, String oldCookie) {
    SoapMessageElement soapMessageElement = new SoapMessageElement(true,"flexLoginRequest","http://www.medquist.com/services/v1/flex");
    soapMessageElement.addChildElement(new SoapMessageElement("companyId", companyId));
    soapMessageElement.addChildElement(new SoapMessageElement("loginName", userId));
    // oldCookie is sent only when it is neither null nor empty, since TextUtils.isEmpty covers
    // both cases.
    if (!TextUtils.isEmpty(oldCookie)) {
      soapMessageElement.addChildElement(new SoapMessageElement("oldCookie", oldCookie));
    }
    soapMessageElement.addChildElement(new SoapMessageElement("password", password));

    SoapMessageElement envDetailsElement = new SoapMessageElement(true, "systemEnvironment");
    envDetailsElement.addChildElement(new SoapMessageElement("clientVersion", BuildConfig.VERSION_NAME));
    // machineId joins ANDROID_ID and the per-install UUID with a dot, as "<androidId>.<uuid>", so
    // it changes if the preferences holding the UUID are cleared.
    envDetailsElement.addChildElement(new SoapMessageElement("machineId",
        Settings.Secure.getString(DependencyInjectionDelegate.getDataAccessComponent().applicationContext().getContentResolver(), Settings.Secure.ANDROID_ID) + "." + getAppUUID()));
    envDetailsElement.addChildElement(new SoapMessageElement("windowsVersion",
        "Device:" + Build.MANUFACTURER + "-" + Build.BRAND + "-" + Build.MODEL + "_OS:" + getOSVersion()));
    soapMessageElement.addChildElement(envDetailsElement);

    soapMessageElement.addChildElement(new SoapMessageElement("logoutOtherSessions", forceLogout));

    LoginResponse loginResponse = null;
    try {
      webServiceRequest.setTimeout(5000);
      SoapObject soapResponse = webServiceRequest.makeWebServiceCall(new WebServiceCommand(this.getClass(), SoapMessageCreator.createSoapMessage(soapMessageElement), false));
      // Boolean.valueOf(String) yields true only for "true" in any case; any other text, or null,
      // gives false.
      Boolean loginSuccessFlag = Boolean.valueOf(soapResponse.getPropertyAsString("loginSuccessFlag"));
      Boolean changePassword = Boolean.valueOf(soapResponse.getPropertyAsString("changePassword"));
      Boolean showForceLogout = Boolean.valueOf(soapResponse.getPropertyAsString("showForceLogout"));
      String errorMessage = "";
      HTTPAuth httpAuth = null;
      Physician physician = null;
      if (loginSuccessFlag) {
        // authKey is read only on success and becomes the HTTPAuth in the result; on failure
        // httpAuth and physician stay null.
        SoapObject authKey = (SoapObject) soapResponse.getProperty("authKey");
        String httpUserName = authKey.getPropertyAsString("httpUsername");
        String httpPassword = authKey.getPropertyAsString("httpPassword");
        httpAuth = new HTTPAuth(httpUserName, httpPassword);
        if (soapResponse.hasProperty("loggedInPhysician")) {
          physician = SoapPhysicianParserHelper.parsePhysician((SoapObject) soapResponse.getPropertySafely("loggedInPhysician"));
        }
        if(soapResponse.hasProperty("passwordHintMessage")){
          this.passwordHintMessage = soapResponse.getPropertyAsString("passwordHintMessage");
        }
      } else {
        // On failure the server's clientErrorMessage becomes the error text; on success
        // errorMessage stays empty.
        errorMessage = soapResponse.getPropertyAsString("clientErrorMessage");
      }
      loginResponse = new LoginResponse(
          loginSuccessFlag,
          errorMessage,
          changePassword,
          showForceLogout,
          httpAuth,
          companyId,
          physician, passwordHintMessage);
      logger.info("Login Response:"+loginResponse);
    } catch (WebServiceException wse) {
      // Any WebServiceException, SOAP fault or not, is logged and the method returns null.
      logger.error("Login request failed, soapFault=" + wse.isSoapFault(), wse);
    }
    return loginResponse;
  }
}
