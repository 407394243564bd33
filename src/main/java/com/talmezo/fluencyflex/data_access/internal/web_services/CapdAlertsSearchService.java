/*
 * Calls two HTTP endpoints with Basic authentication built from the current user's settings. The
 * first is a one-shot markup endpoint: invokeSearchCapdAlerts posts a CDA XML document to it and
 * gets alert XML back. The second is an incremental endpoint for a session, which createSession
 * opens, sendNarrative updates with a PUT, getCapdAlerts reads and deleteSession closes. The
 * credentials live in static fields that only getUrlBytes and createSession assign, so one of
 * those must run in the process before the other session calls send usable credentials. Alert XML
 * becomes CapdAlertItem objects through parseAlerts, and most failures turn into null or empty
 * lists after being logged.
 */
package com.talmezo.fluencyflex.data_access.internal.web_services;

import android.util.Base64;

import com.talmezo.fluencyflex.DependencyInjectionDelegate;
import com.talmezo.fluencyflex.beans.CapdAlertItem;
import com.talmezo.fluencyflex.beans.User;
import com.talmezo.fluencyflex.beans.UserSetting;
import com.talmezo.fluencyflex.data_access.internal.web_services.util.CapdAlertParser;
import com.talmezo.fluencyflex.data_access.internal.web_services.util.URLUtil;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class CapdAlertsSearchService {
    private static final Logger logger = LoggerFactory.getLogger(CapdAlertsSearchService.class.getSimpleName());

    /**
     * Set by invokeSearchCapdAlerts and read by getUrlBytes as the POST body. Calling
     * getAlertsDataXml before any search makes cdaDoc.getBytes throw NullPointerException.
     */
    private String cdaDoc;
    private boolean alreadyTriedAuthenticating = false;

    @Inject
    CapdAlertsSearchService() {
    }

    /**
     * Refreshes the static credentials from the current user, POSTs cdaDoc as XML, and returns the
     * whole response body. It returns null if either setting is missing, if the status is not 200,
     * or if reading fails.
     */
    private byte[] getUrlBytes(String urlSpec) throws IOException {
        UserSetting cdsLocationSetting;
        UserSetting loginNameSetting;
        User user = DependencyInjectionDelegate.getDataAccessComponent().loginManager().getCurrentUser();
        cdsLocationSetting = user.getSettings().get("CDSLocation");
        loginNameSetting = user.getSettings().get("DirectLogin");
        // The password is assigned before the settings check. When the method then returns null,
        // password is updated but username keeps its previous value.
        password = user.getPassword();
        if (cdsLocationSetting != null && loginNameSetting != null) {
            String sULoc = loginNameSetting.getValue();
            String sPol = cdsLocationSetting.getValue();
            // For example, DirectLogin "abc" and CDSLocation "xyz" give the username "abc@xyz".
            username = String.format("%s@%s", sULoc, sPol);
        } else {
            return null;
        }

        URL url = new URL(urlSpec);
        // The body is encoded as UTF-8 here so that Content-Length gives the byte count rather
        // than the character count.
        byte[] postData = cdaDoc.getBytes(StandardCharsets.UTF_8);

        HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
        urlConnection.setDoOutput(true);
        urlConnection.setRequestMethod("POST");
        urlConnection.setRequestProperty("Content-Type", "application/xml");
        urlConnection.setRequestProperty("Accept", "application/xml");
        urlConnection.setRequestProperty("Content-Length", String.valueOf(postData.length));
        String userNPassword = username + ":" + password;
        // NO_WRAP keeps the encoded credentials on one line. Android's default Base64 flags would
        // add a line break, which cannot appear inside a header value.
        String authString = "Basic " + Base64.encodeToString(userNPassword.getBytes(), Base64.NO_WRAP);
        urlConnection.setRequestProperty("Authorization", authString);
        // Send POST output.
        urlConnection.getOutputStream().write(postData);

        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // For error statuses, HttpURLConnection throws from getInputStream, so those responses
            // go to the catch block rather than the status check below.
            InputStream in = urlConnection.getInputStream();
            byte[] buffer = new byte[1024];
            int bytesRead = 0;
            while ((bytesRead = in.read(buffer)) > 0) {
                out.write(buffer, 0, bytesRead);
            }
            // Only 200 counts as success; any other status that reached this point returns null.
            if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                out.close();
                return out.toByteArray();
            }
            return null;
        } catch (Exception e) {
            // getResponseCode can itself throw IOException here. That exception leaves the method
            // after the finally block runs.
            logger.info("Failed to get alert items-->:" + urlConnection.getResponseCode());
        } finally {
            urlConnection.disconnect();
        }
        return null;
    }

    /**
     * Never returns null. On an IO or XML error, it returns whatever CapdAlertParser had added to
     * the list before the exception. A null argument makes the StringReader constructor throw
     * NullPointerException, which is not caught here.
     */
    private ArrayList<CapdAlertItem> parseAlerts(String alertsXmlData) {
        ArrayList<CapdAlertItem> alertsList = new ArrayList<>();

        try {
            XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
            parser.setInput(new StringReader(alertsXmlData));
            CapdAlertParser.parseItems(alertsList, parser);
        } catch (IOException ioe) {
            logger.debug("exception occured while searching for capd alerts");
        } catch(XmlPullParserException xe) {
            logger.debug("Failed to parse items", xe);
        }
        return alertsList;
    }

    /**
     * Static, so every instance shares them, and every request method builds its Authorization
     * header from whatever they hold at that moment.
     */
    private static String username;
    private static String password;

    /**
     * Opens an incremental session by POSTing a JSON body with the quoted username. It returns the
     * sessionId field of a 201 response, or null if settings are missing, the status differs, or
     * the JSON cannot be read.
     */
    public String createSession() throws IOException {
        UserSetting cdsLocationSetting;
        UserSetting loginNameSetting;
        User user = DependencyInjectionDelegate.getDataAccessComponent().loginManager().getCurrentUser();
        cdsLocationSetting = user.getSettings().get("CDSLocation");
        loginNameSetting = user.getSettings().get("DirectLogin");
        password = user.getPassword();
        String sULoc;
        String sPol;
        if (cdsLocationSetting != null && loginNameSetting != null) {
            sULoc = loginNameSetting.getValue();
            sPol = cdsLocationSetting.getValue();
            username = String.format("%s@%s", sULoc, sPol);
        } else {
            return null;
        }
        // The same base URL serves every session call: deleteSession appends "/id", and
        // getCapdAlerts and sendNarrative append "/id/1".
        URL url = new URL(URLUtil.getIncrementalCdaMarkupUrl());

        String postDataFormat = "{\"associationId\": 0," +
                "\"userName\": %s, \"sessionNumber\": 0," +
                "\"cvId\":\"fluencyMobile\"}";

        String postData;
        // JSONObject.quote supplies the surrounding quotes and escaping, so the username "abc@xyz"
        // becomes "userName": "abc@xyz".
        postData = String.format(postDataFormat,  JSONObject.quote(username));

        HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
        urlConnection.setRequestProperty("Content-Type", "application/json");
        urlConnection.setRequestProperty("cache-control", "no-cache");
        urlConnection.setDoOutput(true);
        urlConnection.setRequestMethod("POST");
        String userNPassword = username + ":" + password;
        String authString = "Basic " + Base64.encodeToString(userNPassword.getBytes(), Base64.NO_WRAP);
        urlConnection.setRequestProperty("Authorization", authString);

        // A connect timeout is set only in this method, and no read timeout is set anywhere in the
        // class.
        urlConnection.setConnectTimeout(5000);

        OutputStream out = urlConnection.getOutputStream();
        out.write(postData.getBytes());
        out.flush();

        try {
            ByteArrayOutputStream outStream = new ByteArrayOutputStream();
            InputStream in = urlConnection.getInputStream();
            byte[] buffer = new byte[1024];
            int bytesRead = 0;
            while ((bytesRead = in.read(buffer)) > 0) {
                outStream.write(buffer, 0, bytesRead);
            }
            // Only 201 Created is accepted. Any other status that reached this point falls through
            // to return null.
            if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_CREATED) {
                outStream.close();
                byte[] bArray = outStream.toByteArray();
                if (bArray == null) {
                    return null;
                }
                String stringRet = new String(bArray);
                JSONObject jsobject = null;
                try {
                    jsobject = new JSONObject(stringRet);
                    logger.info(jsobject.toString());
                    // A missing key throws JSONException, and a non-string value throws
                    // ClassCastException. The Throwable catch turns both into null.
                    return (String) jsobject.get("sessionId");
                } catch (Throwable t) {
                    logger.error("Could not parse malformed JSON", t);
                    return null;
                }
            }
        } catch (Exception e) {
            // getResponseMessage can throw IOException inside this handler, and that exception
            // leaves the method.
            logger.info("Failed to create session-->:" + urlConnection.getResponseMessage()+e.getMessage());
        } finally {
            urlConnection.disconnect();
        }
        return null;
    }

    /**
     * Sends a DELETE with a JSON body to the session's URL. It always returns null, whatever the
     * outcome; a failure only shows in the log.
     */
    public String deleteSession(String sessionId) throws IOException {

        String urlStr = String.format(URLUtil.getIncrementalCdaMarkupUrl()+"/%s", sessionId);
        URL url = new URL(urlStr);

        String postDataFormat = "{\"associationId\": 0," +
                "\"userName\": \"%s\", \"sessionNumber\": 0," +
                "\"cvId\":\"fluencyMobile\"}";

        String postData;
        // Unlike createSession, the template itself supplies the quotes, and the username is
        // inserted without JSON escaping.
        postData = String.format(postDataFormat,  username);

        HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
        urlConnection.setRequestProperty("Content-Type", "application/json");
        urlConnection.setRequestProperty("cache-control", "no-cache");
        urlConnection.setDoOutput(true);
        urlConnection.setRequestMethod("DELETE");
        String userNPassword = username + ":" + password;
        String authString = "Basic " + Base64.encodeToString(userNPassword.getBytes(), Base64.NO_WRAP);
        urlConnection.setRequestProperty("Authorization", authString);

        OutputStream out = urlConnection.getOutputStream();
        out.write(postData.getBytes());
        out.flush();

        try {
            ByteArrayOutputStream outStream = new ByteArrayOutputStream();
            InputStream in = urlConnection.getInputStream();
            byte[] buffer = new byte[1024];
            int bytesRead = 0;
            while ((bytesRead = in.read(buffer)) > 0) {
                outStream.write(buffer, 0, bytesRead);
            }
            // A 204 only closes the buffer. No other status changes the result either.
            if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_NO_CONTENT) {
                outStream.close();
            }
        } catch (Exception e) {
            logger.info("Failed to delete session-->:" + urlConnection.getResponseMessage());
        } finally {
            urlConnection.disconnect();
        }
        return null;
    }

    /**
     * Decodes getUrlBytes' result with the platform default charset. It depends on cdaDoc having
     * been set, like getUrlBytes.
     */
    public String getAlertsDataXml(String urlSpec) throws IOException {
        byte[] bArray = getUrlBytes(urlSpec);
        if (bArray == null) {
            return null;
        }
        return new String(bArray);
    }

    /**
     * GETs the session's alerts from "/id/1" and returns items parsed from the XML string in the
     * JSON field "response". It rethrows the IOException only when the status is 424; every other
     * failure yields an empty list.
     */
    public ArrayList<CapdAlertItem> getCapdAlerts(String sessionId) throws IOException {
        String urlStr = String.format(URLUtil.getIncrementalCdaMarkupUrl()+"/%s/1", sessionId);
        URL url = new URL(urlStr);
        HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
        urlConnection.setRequestProperty("Content-Type", "application/json");
        urlConnection.setRequestProperty("cache-control", "no-cache");
        urlConnection.setRequestMethod("GET");
        String userNPassword = username + ":" + password;
        String authString = "Basic " + Base64.encodeToString(userNPassword.getBytes(), Base64.NO_WRAP);
        urlConnection.setRequestProperty("Authorization", authString);
        ArrayList<CapdAlertItem> alertsList = new ArrayList<>();
        try {
            ByteArrayOutputStream outStream = new ByteArrayOutputStream();
            InputStream in = urlConnection.getInputStream();
            byte[] buffer = new byte[1024];
            int bytesRead = 0;
            while ((bytesRead = in.read(buffer)) > 0) {
                outStream.write(buffer, 0, bytesRead);
            }
            if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                outStream.close();
                byte[] bArray = outStream.toByteArray();
                if (bArray == null) {
                    return alertsList;
                }
                String resString = "";
                JSONObject jsobject = null;
                try {
                    resString = new String(bArray);
                    jsobject = new JSONObject(resString);

                    logger.info(jsobject.toString());
                    // The field holds alert XML as a string, which goes to the same parser the
                    // one-shot search uses.
                    String capdData =(String)jsobject.get("response");
                    alertsList = parseAlerts(capdData);
                } catch (JSONException e) {
                    logger.error("failed to parse json response:"+e.getMessage());
                }
                urlConnection.disconnect();
                return  alertsList;
            }
        } catch (IOException ae) {
            logger.info("Failed to get alert items. error code::" + urlConnection.getResponseCode() + urlConnection.getResponseMessage());
            // 424 is the only status that lets the exception reach the caller. Any other error
            // status ends in an empty list.
            if(urlConnection.getResponseCode() == 424) {
                throw ae;
            }
        } finally {
            urlConnection.disconnect();
        }
        return alertsList;
    }

    /**
     * Stores the document for getUrlBytes, posts it to the one-shot markup URL, and parses the
     * reply. It never returns null, because every exception and every null reply becomes an empty
     * list.
     */
    public List<CapdAlertItem> invokeSearchCapdAlerts(String cdaXml) {
        ArrayList<CapdAlertItem> alertsList = new ArrayList<>();
        cdaDoc = cdaXml;
        try {
            // A null here means getUrlBytes found no settings, got a status other than 200, or
            // failed to read.
            String capdData =  getAlertsDataXml(URLUtil.getCdaMarkupUrl());
            logger.debug("capd data received : " + capdData);
            if (capdData == null) {
                return alertsList;
            }
            alertsList = parseAlerts(capdData);
        } catch (Exception e) {
            logger.error("exception occured while searching for capd alerts");
        } 
        return alertsList;
    }

    /**
     * PUTs the narrative to "/id/1", and on a 204 response fetches the updated alerts through
     * getCapdAlerts. For example, the narrative He said "hi" is sent as {"narrative": "He said
     * \"hi\""}.
     */
    public ArrayList<CapdAlertItem> sendNarrative(String sessionId, String narrative) throws IOException {

        String urlStr = String.format(URLUtil.getIncrementalCdaMarkupUrl()+"/%s/1", sessionId);
        URL url = new URL(urlStr);

        String postDataFormat = "{\"narrative\": %s}";

        String postData = String.format(postDataFormat,  JSONObject.quote(narrative));

        HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
        urlConnection.setRequestProperty("Content-Type", "application/json");
        urlConnection.setRequestProperty("cache-control", "no-cache");
        urlConnection.setDoOutput(true);
        urlConnection.setRequestMethod("PUT");
        String userNPassword = username + ":" + password;
        String authString = "Basic " + Base64.encodeToString(userNPassword.getBytes(), Base64.NO_WRAP);
        urlConnection.setRequestProperty("Authorization", authString);

        OutputStream out = urlConnection.getOutputStream();
        out.write(postData.getBytes());
        out.flush();

        ArrayList<CapdAlertItem> emptyList = new ArrayList<>();
        try {
            ByteArrayOutputStream outStream = new ByteArrayOutputStream();
            InputStream in = urlConnection.getInputStream();
            byte[] buffer = new byte[1024];
            int bytesRead = 0;
            while ((bytesRead = in.read(buffer)) > 0) {
                outStream.write(buffer, 0, bytesRead);
            }
            if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_NO_CONTENT) {
                outStream.close();
                byte[] bArray = outStream.toByteArray();
                if(bArray == null) {
                    return emptyList;
                }
                alreadyTriedAuthenticating = false;
                // Any IOException thrown by getCapdAlerts, including its 424 case, is caught just
                // below. It leaves this method only if it is a FileNotFoundException.
                return getCapdAlerts(sessionId);
            }
        } catch (Exception e) {
            logger.info("Failed to send narrative-->:" + urlConnection.getResponseMessage());
            // FileNotFoundException is the only exception rethrown from the response phase. Every
            // other exception ends in the empty list.
            if(e instanceof FileNotFoundException) {
                throw (FileNotFoundException)e;
            }
        } finally {
            urlConnection.disconnect();
        }
        return emptyList;

    }

}
