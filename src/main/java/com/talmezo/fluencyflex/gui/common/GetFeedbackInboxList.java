/*
 * Fetches the current user's feedback issues from a Jira search endpoint on a background thread
 * and hands them to the screen that started the task. doInBackground takes the Activity as its
 * first parameter. It builds a JQL query filtered by the saved username, posts it as JSON with a
 * Basic authorization header that getSecret picks from the current connection setting, and maps
 * each returned issue into an Issue. onPostExecute then runs on the main thread and passes the
 * list, or null when the request failed or threw, to that Activity cast to
 * FeedbackInboxActivityExtended.
 */
package com.talmezo.fluencyflex.gui.common;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;

import com.atlassian.jconnect.droid.jira.Issue;
import com.google.gson.Gson;
import com.google.gson.internal.LinkedTreeMap;
import com.talmezo.fluencyflex.DependencyInjectionDelegate;
import com.talmezo.fluencyflex.R;
import com.talmezo.fluencyflex.data_access.internal.web_services.util.URLUtil;
import com.talmezo.fluencyflex.gui.feedback.FeedbackInboxActivityExtended;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GetFeedbackInboxList extends AsyncTask<Object, Void, List<Issue>> {

    private static final Logger logger = LoggerFactory.getLogger(GetFeedbackInboxList.class.getSimpleName());

    /**
     * Set from params[0] in doInBackground and read in onPostExecute, so it only holds a value
     * after the background step has run.
     */
    Activity ctx;

    /**
     * Chooses the authorization value from the string form of the current connection value: the QA
     * secret resource for DEV or QA, and the USA one for any other non-empty name.
     */
    private String getSecret() {
        String secret = "";

        Context applicationContext = DependencyInjectionDelegate.getDataAccessComponent().applicationContext();
        final Object currentEndpointEnumValue = DependencyInjectionDelegate.getDataAccessComponent().preferenceManager().getCurrentConnectionValue();

        String endpoint = currentEndpointEnumValue.toString();
        // An empty name skips the switch, and the method returns the empty initial value.
        if(!endpoint.isEmpty()){
            switch (endpoint) {
                case "DEV":
                    secret = applicationContext.getString(R.string.servicedesk_config_server_secret_qa); // DEV uses the QA secret
                    break;
                case "QA":
                    secret = applicationContext.getString(R.string.servicedesk_config_server_secret_qa);
                    break;

                default:
                    secret = applicationContext.getString(R.string.servicedesk_config_server_secret_usa);
                    break;
            }
        }

        return secret;

    }

    /**
     * Wraps the value in double quotes for use as a JQL string literal and puts a backslash before
     * each double quote and backslash. Null is treated as empty and gives just a pair of quotes.
     * Example: a"b\c becomes "a\"b\\c".
     */
    private static String quoteJqlString(String value) {
        StringBuilder quoted = new StringBuilder("\"");
        String text = value == null ? "" : value;
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == '"' || c == '\\') {
                quoted.append('\\');
            }
            quoted.append(c);
        }
        return quoted.append('"').toString();
    }

    @Override
    protected List<Issue> doInBackground(Object... params) {
        // Builds a new client on every run, with 30 s connect and read timeouts, a 600 s write
        // timeout and retry on connection failure.
        OkHttpClient.Builder builder = new OkHttpClient().newBuilder();
        builder.connectTimeout(30, TimeUnit.SECONDS);
        builder.readTimeout(30, TimeUnit.SECONDS);
        builder.writeTimeout(600, TimeUnit.SECONDS);
        builder.retryOnConnectionFailure(true);
        OkHttpClient client = builder.build();
        // Callers pass the Activity as the first argument, and it is kept for onPostExecute.
        ctx = (Activity)params[0];

        MediaType mediaType = MediaType.parse("application/json");
        DependencyInjectionDelegate.getDataAccessComponent().preferenceManager();
        // The saved username goes through quoteJqlString, so a quote or backslash in it cannot end
        // the literal early. Results are ordered by updated and then by key descending.
        String jql = "project = FMANDROID  and customer1 ~ " + quoteJqlString(DependencyInjectionDelegate.getDataAccessComponent().preferenceManager().getSavedUsername()) + " ORDER BY updated, key DESC";
        // LinkedHashMap keeps insertion order, so Gson writes jql, startAt, maxResults and fields
        // in that order. Only the first 100 matches are requested, starting at 0, with five fields
        // each.
        LinkedHashMap<String, Object> payloadMap = new LinkedHashMap<String, Object>();
        payloadMap.put("jql", jql);
        payloadMap.put("startAt", 0);
        payloadMap.put("maxResults", 100);
        payloadMap.put("fields", Arrays.asList("id", "key", "summary", "description", "updated"));
        String payload = new Gson().toJson(payloadMap);

        logger.debug("payload:"+payload);

        RequestBody body = RequestBody.create(mediaType, payload);

        logger.debug("request for feedback inbox:"+body);

        Request.Builder requestBuilder = new Request.Builder();
        requestBuilder.url(URLUtil.getJIRAEndpoint()+"/search");
        requestBuilder.post(body);
        requestBuilder.header("Content-Type", "application/json");
        // The secret follows "Basic " as it is, with no encoding applied here.
        requestBuilder.header("Authorization", "Basic " + getSecret());
        requestBuilder.header("Cache-Control", "no-cache");


        Request request = requestBuilder.build();

        try{

            logger.debug("request object:"+request.body().toString());

            // execute() blocks, which is allowed because this runs on the AsyncTask worker thread.
            // Network errors throw and are handled by the catch below.
            Response response = client.newCall(request).execute();

            logger.debug("response:"+response);

            logger.debug("response status:"+response.code());
            logger.debug("response string:"+response.message());


            if (response.isSuccessful()) {

                String lResponseJsonStr = response.body().string();
                logger.info("response from jira issue:" + lResponseJsonStr);

                Gson gson = new Gson();

                // Gson parses into untyped maps, so JSON numbers come back as Double and objects
                // as LinkedTreeMap, which is why the casts below use those types.
                LinkedHashMap<String, Object> lResponseMap = gson.fromJson(lResponseJsonStr, LinkedHashMap.class);

                Double total =  (Double)lResponseMap.get("total");

                // If the body has no issues array this is null and size() throws; the catch turns
                // that into a null result.
                List<LinkedTreeMap> jsonIssues = (List<LinkedTreeMap>) lResponseMap.get("issues");

                List<Issue> issues = new ArrayList<Issue>();

                for(int i=0;i<jsonIssues.size();i++){

                    LinkedTreeMap eachIssue = jsonIssues.get(i);

                    logger.debug("eachIssue:"+eachIssue);

                    String id = (String)eachIssue.get("id");
                    String key = (String)eachIssue.get("key");
                    LinkedTreeMap fields = (LinkedTreeMap)eachIssue.get("fields");

                    String summary = (String)fields.get("summary");
                    String description = (String)fields.get("description");
                    String updateDate = (String)fields.get("updated");
                    // parse reads only the leading yyyy-MM-dd part, so a timestamp with a T and a
                    // time after the date yields midnight of that day in the default time zone. A
                    // value that fails to parse throws ParseException and discards the whole list.
                    SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
                    Date updateDateFromString = formatter.parse(updateDate);

                    // Each Issue is keyed by the Jira key and carries the summary, the description
                    // and the parsed day.
                    issues.add(new Issue.Builder(key).title(summary).description(description)
                            .dateUpdated(updateDateFromString).build());

                }

                return issues;
            } else {
                // A non-success status logs the body and yields null rather than an empty list.
                logger.info("error in getting the issue:" + response.body().string()) ;
                return null;
            }
        }
        catch(Exception exception){
            // Any failure from the call, the parsing or the casts ends here, and the method falls
            // through to return null.
            logger.error("Error in getting the issue:", exception);
        }
        return null;
    }

    /**
     * Runs on the main thread with whatever doInBackground returned, including null. ctx must be a
     * FeedbackInboxActivityExtended or the cast throws.
     */
    @Override
    protected void onPostExecute(List<Issue> issues) {
        ((FeedbackInboxActivityExtended)ctx).setIssues(issues);
    }
}
