/*
 * Sends a JWT to a SOAP login service and turns the reply into a LoginResponse. exchangeToken
 * builds a request with the token, an optional old cookie, a device-environment block and the
 * logout flag. It sends the request through the injected webServiceRequest, then reads the reply's
 * flags, HTTP credentials, and optional physician and hint. Two static synchronized helpers supply
 * the device details: a per-install random ID kept in shared preferences, and an OS description
 * cached for the process. webServiceRequest must be injected before exchangeToken is called.
 */
package com.talmezo.fluencyflex.openId;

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
import com.talmezo.fluencyflex.data_access.internal.web_services.util.WebServiceRequestImpl;

import java.lang.reflect.Field;
import java.util.UUID;

import org.ksoap2.serialization.SoapObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FFTOauthTokenExchangeRequest extends WebServiceRequestImpl {
    private static final Logger logger = LoggerFactory.getLogger(FFTOauthTokenExchangeRequest.class.getSimpleName());
    /**
     * Filled by field injection; it is package-private so the generated injector can assign it,
     * and it stays null on an instance built without injection.
     */
    @Unauthenticated
    WebServiceRequest webServiceRequest;
    /**
     * Nothing in this class changes it, so every LoginResponse built here carries 0 as its company
     * ID.
     */
    private Long companyId = 0L;
    /**
     * Kept on the instance rather than per call: once a successful reply sets a hint, later
     * responses from the same object repeat it, even failed ones, until a new hint replaces it.
     */
    private String passwordHintMessage = "";
    private static String OS_VERSION = null;

    /**
     * The random ID is created once and stored under APP_UUID, where an empty stored value counts
     * as missing; synchronized so two threads in one process cannot each create a different ID.
     */
    private static synchronized String getAppUUID() {
        SharedPreferences prefs = DependencyInjectionDelegate.getDataAccessComponent().applicationContext()
                .getSharedPreferences("FluencyFlexUUID", Context.MODE_PRIVATE);
        String appID = prefs.getString("APP_UUID", "");
        if (appID.equals("")) {
            appID = UUID.randomUUID().toString();
            SharedPreferences.Editor edit = prefs.edit();
            edit.putString("APP_UUID", appID);
            // apply writes asynchronously, but the method returns the new ID at once.
            edit.apply();
        }
        return appID;
    }

    /**
     * Builds e.g. "Android11,SDK:30,R" from release, level and matching codename; the null check
     * under synchronization means it is built once per process.
     */
    private static synchronized String getOSVersion() {
        if (OS_VERSION == null) {
            StringBuilder sb = new StringBuilder("Android");

            sb.append(Build.VERSION.RELEASE);
            sb.append(",SDK:");
            sb.append(Build.VERSION.SDK_INT);

            // append the codename whose constant matches the running SDK level
            for (Field field : Build.VERSION_CODES.class.getFields()) {
                int sdkInt = -1;
                try {
                    // The fields are static, so the object argument is ignored; an access failure
                    // leaves -1, which matches no level.
                    sdkInt = field.getInt(new Object());
                } catch (IllegalAccessException e) {
                }
                if (Build.VERSION.SDK_INT == sdkInt) {
                    sb.append(",");
                    sb.append(field.getName());
                    // If several constants held the same level, the first one returned by
                    // getFields, whose order is unspecified, would be used.
                    break;
                }
            }
            OS_VERSION = sb.toString();
        }
        return OS_VERSION;
    }

    /**
     * Returns null if the call throws a WebServiceException; token must not be null, while a null
     * or empty oldCookie just omits that element.
     */
    public LoginResponse exchangeToken(String token, boolean logoutOtherSessions, String oldCookie) {
        SoapMessageElement soapMessageElement = new SoapMessageElement(true, "flexJWTLoginRequest",
                "http://www.vendor.example/services/v1/flex");
        if (!TextUtils.isEmpty(oldCookie)) {
            soapMessageElement.addChildElement(new SoapMessageElement("oldCookie", oldCookie));
        }
        // Strips CR and LF so a wrapped token goes out on one line, e.g. "ab\r\ncd" becomes
        // "abcd".
        String tokenString = token.replace("\n", "").replace("\r", "");
        soapMessageElement.addChildElement(new SoapMessageElement("jwtToken", tokenString));
        SoapMessageElement systemElement = new SoapMessageElement(true, "systemEnvironment");
        systemElement.addChildElement(new SoapMessageElement("clientVersion", BuildConfig.VERSION_NAME));
        // machineId joins the platform ANDROID_ID and the stored app UUID with a dot, so it
        // changes if the stored UUID is lost.
        String devDescription = Settings.Secure.getString(DependencyInjectionDelegate.getDataAccessComponent()
                .applicationContext().getContentResolver(), Settings.Secure.ANDROID_ID) + "." + getAppUUID();
        systemElement.addChildElement(new SoapMessageElement("machineId", devDescription));
        // Despite the element name, this carries the Android device and OS description: "Device:"
        // plus manufacturer, brand and model, then "_OS:" and getOSVersion().
        String windowsVersion = "Device:" + android.os.Build.MANUFACTURER + "-" + android.os.Build.BRAND + "-" + android.os.Build.MODEL + "_OS:" + getOSVersion();
        systemElement.addChildElement(new SoapMessageElement("windowsVersion", windowsVersion));
        soapMessageElement.addChildElement(systemElement);
        soapMessageElement.addChildElement(new SoapMessageElement("logoutOtherSessions", Boolean.valueOf(logoutOtherSessions)));
        LoginResponse loginResponse = null;
        try {
            webServiceRequest.setTimeout(5000);
            WebServiceCommand command = new WebServiceCommand(getClass(),
                    SoapMessageCreator.createSoapMessage(soapMessageElement), false);
            final SoapObject responseObj = webServiceRequest.makeWebServiceCall(command);
            // Boolean.valueOf(String) yields true only for "true" in any letter case; any other
            // text, or null, reads as false.
            Boolean success = Boolean.valueOf(responseObj.getPropertyAsString("loginSuccessFlag"));
            Boolean changePassword = Boolean.valueOf(responseObj.getPropertyAsString("changePassword"));
            Boolean showForceLogout = Boolean.valueOf(responseObj.getPropertyAsString("showForceLogout"));
            String clientErrorMessage = "";
            Physician loggedInPhysician = null;
            HTTPAuth httpAuth = null;
            if (success) {
                // authKey is only read on success and supplies the HTTP username and password; on
                // failure httpAuth stays null.
                SoapObject httpObject = (SoapObject) responseObj.getProperty("authKey");
                String httpUsername = httpObject.getPropertyAsString("httpUsername");
                String httpPassword = httpObject.getPropertyAsString("httpPassword");
                httpAuth = new HTTPAuth(httpUsername, httpPassword);
                // Physician and hint are optional: when absent, the physician stays null and the
                // hint keeps its earlier value.
                if (responseObj.hasProperty("loggedInPhysician")) {
                    loggedInPhysician = SoapPhysicianParserHelper.parsePhysician(
                            (SoapObject) responseObj.getPropertySafely("loggedInPhysician"));
                }
                if (responseObj.hasProperty("passwordHintMessage")) {
                    passwordHintMessage = responseObj.getPropertyAsString("passwordHintMessage");
                }
            } else {
                clientErrorMessage = responseObj.getPropertyAsString("clientErrorMessage");
            }
            loginResponse = new LoginResponse(success, clientErrorMessage, changePassword, showForceLogout, httpAuth,
                    companyId, loggedInPhysician, passwordHintMessage);
            logger.info("Login Response:" + loginResponse);
        } catch (WebServiceException e) {
            // The result is discarded, so any WebServiceException ends here and the method returns
            // null.
            e.isSoapFault();
        }
        return loginResponse;
    }
}
