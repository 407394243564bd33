/*
 * Sends a SOAP XML body by HTTP POST to a URL on an AsyncTask background thread and returns the
 * response body as text. doInBackground takes the URL and then the XML, and yields null when
 * either is missing or the call throws. The request goes through a shared OkHttp client obtained
 * from an imported utility.
 */
package android.mmnet.mmodal.com.activeauthentication;

import android.os.AsyncTask;
import android.util.Log;

import com.talmezo.fluencyflex.data_access.internal.web_services.util.MhaWebServiceUtility;

import java.net.HttpURLConnection;

import okhttp3.MediaType;
import okhttp3.RequestBody;

public class WebServiceCaller extends AsyncTask<String, String, String> {

    private String getResponseByXML(String wsdlUrl, String wsdlXml) {

        okhttp3.Response response = null;

        try {

            Log.i("URL Received ", wsdlUrl);

            // SOAP 1.2 content type; the action header names the WS-Trust Issue request.
            MediaType mediaType = MediaType.parse("application/soap+xml;charset=UTF-8");
            RequestBody requestBody = RequestBody.create(mediaType, wsdlXml);
            okhttp3.Request.Builder requestBuilder = new okhttp3.Request.Builder();

            requestBuilder.url(wsdlUrl);
            requestBuilder.addHeader("Content-Type", "application/soap+xml;charset=UTF-8");
            requestBuilder.addHeader("action", "http://docs.oasis-open.org/ws-sx/ws-trust/200512/RST/Issue");
            requestBuilder.post(requestBody);

            okhttp3.Request request = requestBuilder.build();

            response = MhaWebServiceUtility.getOkHttpClient().newCall(request).execute();
            int respCode = response.code();

            Log.i("RESPONSE CODE ", "" + respCode);

            // Codes other than 200 and 500 are only logged and the body is still returned; 500 is
            // left out of the log because SOAP faults arrive with that status.
            if (respCode != HttpURLConnection.HTTP_OK && respCode != HttpURLConnection.HTTP_INTERNAL_ERROR) {
                Log.i("RESPONSE ", "Got SOAP response code " + respCode +
                        " " + response.message());
            }

            //return the response string
            return response.body().string();

        } catch (Exception ex) {
            ex.printStackTrace();
            Log.e("ERROR REQUESTING SERVER", ex.getMessage());
            // After a failure the body is closed if a response was obtained, and close errors are
            // ignored so the method still returns null.
            if (response != null) {
                try {
                    response.body().close();
                } catch (Exception ignore) {
                }
            }
        }

        return null;
    }

    @Override
    protected String doInBackground(String... params) {

        // Needs at least two arguments: params[0] is the URL and params[1] the XML body; any extra
        // arguments are ignored.
        if (params.length > 1) {
            try {
                return getResponseByXML(params[0], params[1]);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        return null;
    }


}
