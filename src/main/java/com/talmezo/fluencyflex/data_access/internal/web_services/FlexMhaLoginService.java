/*
 * Performs a SAML-token login over the unauthenticated web service request and turns the SOAP
 * reply into a LoginResponse. invokeRequest builds a flexSAMLLoginRequest from an optional old
 * cookie, the token without line breaks, a systemEnvironment block describing client version,
 * device id and OS, and the logoutOtherSessions flag. It then reads flags, credentials, physician,
 * hint message, and purchaser departments and locations from the result. Two static helpers supply
 * the environment values: getAppUUID keeps a random id in shared preferences, and getOSVersion
 * builds its string once per process. A WebServiceException makes invokeRequest return null.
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
import com.talmezo.fluencyflex.beans.PurchaserDepartment;
import com.talmezo.fluencyflex.beans.PurchaserLocation;
import com.talmezo.fluencyflex.data_access.internal.web_services.util.SoapMessageCreator;
import com.talmezo.fluencyflex.data_access.internal.web_services.util.SoapMessageElement;
import com.talmezo.fluencyflex.data_access.internal.web_services.util.SoapObjectParserHelper;
import com.talmezo.fluencyflex.data_access.internal.web_services.util.SoapPhysicianParserHelper;
import com.talmezo.fluencyflex.data_access.internal.web_services.util.Unauthenticated;
import com.talmezo.fluencyflex.data_access.internal.web_services.util.WebServiceCommand;
import com.talmezo.fluencyflex.data_access.internal.web_services.util.WebServiceException;
import com.talmezo.fluencyflex.data_access.internal.web_services.util.WebServiceRequest;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FlexMhaLoginService {

    private static final Logger logger = LoggerFactory.getLogger(FlexMhaLoginService.class.getSimpleName());
    /**
     * Kept on the instance rather than as a local and set only when a reply carries
     * passwordHintMessage. A later call on the same object whose reply lacks that element
     * therefore passes the earlier hint into its LoginResponse.
     */
    private String passwordHintMessage;
    /**
     * Process-wide cache filled by the first getOSVersion call; null means it has not been built
     * yet.
     */
    private static String OS_VERSION = null;

    @Unauthenticated
    WebServiceRequest webServiceRequest;

    public FlexMhaLoginService() {
    }

    //the uuid will be the same after the first login
    private static synchronized String getAppUUID(){

        // The class-level lock stops two concurrent first calls from both finding no stored id and
        // saving different ones. apply updates the in-memory preferences at once, so the next
        // caller reads the saved id even before the disk write finishes.
        Context context = DependencyInjectionDelegate.getDataAccessComponent().applicationContext();
        SharedPreferences preferences = context.getSharedPreferences("FluencyFlexUUID", Context.MODE_PRIVATE);
        String uuid = preferences.getString("APP_UUID","");

        if(uuid.equals("")){
            //generate uuid
            uuid = UUID.randomUUID().toString();

            //save uuid
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString("APP_UUID", uuid);
            editor.apply();
        }

        return uuid;
    }

    private static synchronized String getOSVersion(){

        // Checked and assigned under the class lock, so the string is built at most once per
        // process.
        if(OS_VERSION == null){
            StringBuilder versionInfo = new StringBuilder();
            versionInfo.append("Android");
            versionInfo.append(Build.VERSION.RELEASE);
            versionInfo.append(",SDK:");
            versionInfo.append(Build.VERSION.SDK_INT);
            // Scans the public constants of Build.VERSION_CODES for one equal to the running SDK
            // level and appends its name; because of the break, the first matching field wins. For
            // example, RELEASE 11 and SDK_INT 30 with R = 30 give Android11,SDK:30,R.
            final Field[] fields = Build.VERSION_CODES.class.getFields();
            for (final Field field : fields) {

                // Stays -1 for a field that cannot be read as an int, and no real SDK_INT equals
                // -1, so that field is passed over. The Object argument is ignored when the field
                // is static.
                int fieldValue = -1;

                try {
                    fieldValue = field.getInt(new Object());
                } catch (IllegalAccessException | IllegalArgumentException e) {
                    // ignored: a field that is not an int is skipped
                }

                if (Build.VERSION.SDK_INT == fieldValue) {
                    versionInfo.append(",");
                    versionInfo.append(field.getName());
                    break;
                }
            }
            OS_VERSION = versionInfo.toString();
        }

        return OS_VERSION;
    }

    /**
     * Returns null only when the call throws WebServiceException. Otherwise it returns a
     * LoginResponse whose HTTPAuth and physician are null and whose facility id is 0 when
     * loginSuccessFlag is not true.
     */
    public LoginResponse invokeRequest(String encodedToken, IdpAuthenticationResponse idpAuthenticationResponse, Boolean logoutOtherSessions, String oldcookie) {

        LoginResponse loginResponse = null;
        Boolean loginSuccess = false, changePassword,showForceLogout;
        String clientErrorMessage = "";
        Long clientFacilityId = new Long(0);
        HTTPAuth httpAuth = null;
        Physician physician = null;
        List<PurchaserDepartment> departments;
        List<PurchaserLocation> locations;

        SoapMessageElement flexSAMLLoginMessage = new SoapMessageElement(true, "flexSAMLLoginRequest", "http://www.vendor.example/services/v1/flex");

        // TextUtils.isEmpty treats null and empty alike, so oldCookie is sent only when it has a
        // value.
        if(!TextUtils.isEmpty(oldcookie)){
            flexSAMLLoginMessage.addChildElement(new SoapMessageElement("oldCookie", oldcookie));
        }

        // the encoded token needs to have line breaks scrubbed out
        String sanitizedEncodedToken = encodedToken.replace("\n", "").replace("\r", "");

        flexSAMLLoginMessage.addChildElement(new SoapMessageElement("samlToken", sanitizedEncodedToken));

        SoapMessageElement clientSystemEnvironment = new SoapMessageElement(true, "systemEnvironment");
        clientSystemEnvironment.addChildElement(new SoapMessageElement("clientVersion", BuildConfig.VERSION_NAME));

        Context context = DependencyInjectionDelegate.getDataAccessComponent().applicationContext();
        String androidID = Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID);
        // machineId joins the Android ID and the stored app UUID with a dot, so it repeats across
        // logins as long as the stored UUID stays in the preferences.
        clientSystemEnvironment.addChildElement(new SoapMessageElement("machineId", androidID + "." + FlexMhaLoginService.getAppUUID()));

        String os = "Device:"+ Build.MANUFACTURER + "-" + Build.BRAND + "-"+Build.MODEL+"_OS:"+FlexMhaLoginService.getOSVersion();
        // The device and OS text travels in the element named windowsVersion, shaped as
        // Device:MANUFACTURER-BRAND-MODEL_OS: followed by the cached getOSVersion string.
        clientSystemEnvironment.addChildElement(new SoapMessageElement("windowsVersion", os));

        flexSAMLLoginMessage.addChildElement(clientSystemEnvironment);
        flexSAMLLoginMessage.addChildElement(new SoapMessageElement("logoutOtherSessions", logoutOtherSessions));
        try {
            webServiceRequest.setTimeout(5000);
            SoapObject result = webServiceRequest.makeWebServiceCall(
                    new WebServiceCommand(
                            getClass(),
                            SoapMessageCreator.createSoapMessage(
                                    flexSAMLLoginMessage),false));

            // Boolean.valueOf(String) is true only for the text true in any letter case, and false
            // for anything else including null. So each flag reads as false unless the server
            // sends exactly that word.
            loginSuccess = Boolean.valueOf(result.getPropertyAsString("loginSuccessFlag"));
            changePassword = Boolean.valueOf(result.getPropertyAsString("changePassword"));
            showForceLogout = Boolean.valueOf(result.getPropertyAsString("showForceLogout"));

            if (loginSuccess) {
                // authKey, the credentials, the facility id and idpAuthenticationResponse are
                // touched only on success, so a null idpAuthenticationResponse causes no error
                // when the login fails.
                SoapObject authKey = (SoapObject) result.getProperty("authKey");
                String httpUserName = authKey.getPropertyAsString("httpUsername");
                String httpPassword = authKey.getPropertyAsString("httpPassword");

                clientFacilityId = SoapObjectParserHelper.parseAsLong(authKey, "clientFacilityId");

                httpAuth = new HTTPAuth(httpUserName, httpPassword);
                httpAuth.setIdpBinarySecret(idpAuthenticationResponse.getBinarySecret());
                httpAuth.setIdpKeyIdentifier(idpAuthenticationResponse.getKeyIdentifier());
                logger.debug("setting idptoken");
                httpAuth.setIdpToken(idpAuthenticationResponse.getToken());

                // The physician and hint are optional in the reply and are read only when present;
                // the physician otherwise stays null.
                if(result.hasProperty("loggedInPhysician")){
                    physician = SoapPhysicianParserHelper.parsePhysician((SoapObject)result.getPropertySafely("loggedInPhysician"));
                }
                if(result.hasProperty("passwordHintMessage")){
                    this.passwordHintMessage = result.getPropertyAsString("passwordHintMessage");
                }

            } else {
              // Read only on failure; on success clientErrorMessage stays the empty string it
              // started with.
              clientErrorMessage = result.getPropertyAsString("clientErrorMessage");
            }

            // Departments and locations are collected whether or not the login succeeded.
            departments = new ArrayList<>();
            locations = new ArrayList<>();

            // Walks every top-level property by index, because a repeated element shows up once
            // per entry. Names match case-insensitively, and other names are skipped. For example,
            // a reply with two userPurchaserDepartment elements and one userPurchaserLocation
            // gives lists of size 2 and 1.
            for (int i = 0; i < result.getPropertyCount(); i++) {
                PropertyInfo propertyInfo = new PropertyInfo();
                result.getPropertyInfo(i, propertyInfo);
                if (propertyInfo.getName().equalsIgnoreCase("userPurchaserDepartment")) {
                    SoapObject departmentSoapObject = (SoapObject) result.getProperty(i);
                    int id = SoapObjectParserHelper.parseAsInteger(departmentSoapObject, "id");
                    String code = departmentSoapObject.getPrimitivePropertyAsString("code");
                    String name = departmentSoapObject.getPrimitivePropertyAsString("name");
                    departments.add(new PurchaserDepartment(id, code, name));
                } else if (propertyInfo.getName().equalsIgnoreCase("userPurchaserLocation")) {
                    SoapObject locationSoapObject = (SoapObject) result.getProperty(i);
                    int id = SoapObjectParserHelper.parseAsInteger(locationSoapObject, "id");
                    String code = locationSoapObject.getPrimitivePropertyAsString("code");
                    String name = locationSoapObject.getPrimitivePropertyAsString("name");
                    locations.add(new PurchaserLocation(id, code, name));
                }
            }

            loginResponse = new LoginResponse(loginSuccess, clientErrorMessage, changePassword, showForceLogout,
                httpAuth, clientFacilityId, "", physician, departments, locations, passwordHintMessage);
            // Logs the whole response at info level, in whatever form LoginResponse.toString
            // produces, including its HTTPAuth field.
            logger.info("Login Response:" + loginResponse);

        } catch (WebServiceException serviceException) {
            // The exception is not rethrown and loginResponse is still null. Callers must
            // therefore treat null as a failed call, as distinct from a login the server rejected.
            serviceException.isSoapFault();
        }

        return loginResponse;
    }
}
