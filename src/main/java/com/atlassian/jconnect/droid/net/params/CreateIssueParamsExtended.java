/*
 * Holds the parameters of an issue-creation request and turns them into a multipart HTTP body; it
 * adds two extra string values and a list of file attachments to the inherited fields. A caller
 * fills the nested Builder, whose build() checks the required ids and copies the builder's state
 * into an instance. toMultipartEntity() then writes the issue fields and the two extra values as
 * separate UTF-8 JSON parts, followed by one file part per attachment whose file exists.
 */
package com.atlassian.jconnect.droid.net.params;

import android.os.Build;
import android.util.Log;

import com.atlassian.jconnect.droid.service.FeedbackAttachment;
import com.google.common.collect.ImmutableList;

import cz.msebera.android.httpclient.entity.mime.MultipartEntityBuilder;
import cz.msebera.android.httpclient.entity.mime.content.FileBody;
import cz.msebera.android.httpclient.entity.mime.content.StringBody;

import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.Iterator;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import static com.google.common.base.Preconditions.checkNotNull;

public class CreateIssueParamsExtended extends CreateIssueParams {

    private final static String TAG = CreateIssueParamsExtended.class.getCanonicalName();

    private static final String ANDROID_OS = "Android OS";

    /**
     * Fixed when the builder builds, in the order the attachments were added.
     */
    public final Iterable<FeedbackAttachment> attachments;
    private final String Customer1;
    private final String Customer2;

    protected CreateIssueParamsExtended(Builder builder) {
        super(builder);
        this.Customer1 = builder.Customer1;
        this.Customer2 = builder.Customer2;
        // The builder's list is materialised here, so attachments added to the builder after
        // build() do not reach this instance.
        this.attachments = builder.attachments.build();


    }

    /**
     * @return custom fields
     * @throws JSONException
     * @see com.atlassian.jconnect.droid.net.params.CreateIssueParams#generateJSONfromParams()
     */
    private JSONObject generateCustomJSONfromParams() throws JSONException {
        // Carries only the two extra values, each sent as an empty string when unset, so both keys
        // are always present; the same pair also appears in the main issue JSON.
        final JSONObject marshalledParams = new JSONObject();
        marshalledParams.put("Customer1", (Customer1 == null) ? "" : Customer1);
        marshalledParams.put("Customer2", (Customer2 == null) ? "" : Customer2);
        return marshalledParams;
    }

    @Override
    protected JSONObject generateJSONfromParams() throws JSONException {
        // Device details come from android.os.Build, and the language is the display name of the
        // default locale, e.g. "English", so these values reflect the running device rather than
        // anything set on the builder.
        final JSONObject marshalledParams = new JSONObject();
        marshalledParams.put("uuid", uuid);
        marshalledParams.put("udid", udid);
        marshalledParams.put("devName", Build.DEVICE);
        marshalledParams.put("systemName", ANDROID_OS);
        marshalledParams.put("systemVersion", Build.VERSION.RELEASE);
        marshalledParams.put("model", Build.MODEL);
        marshalledParams.put("appVersion", appVersion);
        marshalledParams.put("appName", project);
        marshalledParams.put("appId", appPackageName);
        marshalledParams.put("language", Locale.getDefault().getDisplayLanguage());
        marshalledParams.put("description", description);
        marshalledParams.put("summary", summary);
        // An unset crash flag is sent as false rather than left out.
        marshalledParams.put("isCrash", (isCrash == null) ? Boolean.FALSE : isCrash);
        marshalledParams.put("Customer1", (Customer1 == null) ? "" : Customer1);
        marshalledParams.put("Customer2", (Customer2 == null) ? "" : Customer2);
        // The type key is written only when an issue type was set.
        if (issueType != null) {
            marshalledParams.put("type", issueType);
        }
        return marshalledParams;
    }
    private final static Logger logger = LoggerFactory.getLogger(CreateIssueParamsExtended.class.getSimpleName());
    @Override
    public MultipartEntityBuilder toMultipartEntity() {
        final MultipartEntityBuilder multipartEntity = MultipartEntityBuilder.create();
        try {
            System.out.println("Writing json object");
            // Part order is the issue JSON, then the extra-values JSON, then the attachments; each
            // attachment part is named by the attachment's own name, so two attachments with the
            // same name give two parts under that name.
            JSONObject issueJson=generateJSONfromParams();
            JSONObject customFieldsJson=generateCustomJSONfromParams();

            System.out.println(issueJson.toString());
            System.out.println(customFieldsJson.toString());
            StringBody issuePart =new StringBody(issueJson.toString(), "application/json", Charset.forName("UTF-8"));
            StringBody customFieldsPart =new StringBody(customFieldsJson.toString(), "application/json", Charset.forName("UTF-8"));
            //data
            multipartEntity.addPart("issue",issuePart);
            multipartEntity.addPart("customfields",customFieldsPart);
            Iterator attachmentEntries = attachments.iterator();
            logger.debug("Attachments:"+attachments);
            while (attachmentEntries.hasNext()) {
                FeedbackAttachment attachmentEntry = (FeedbackAttachment) attachmentEntries.next();
                logger.debug("Attachment entry:" + attachmentEntry.getName());
                // An attachment whose file is missing is skipped with a debug log instead of
                // failing the whole request.
                if (attachmentEntry.exists()) {
                    multipartEntity.addPart(attachmentEntry.getName(),new FileBody(attachmentEntry.getSource()));
                }
                else
                {
                    logger.debug("Attachment entry:" + attachmentEntry.getName()+ " does not exits");
                }
            }
        } catch (JSONException e) {
            // Returns null rather than a partial body on either failure, so callers must check for
            // null before sending.
            Log.e(TAG, "Failed to marshal JSON", e);
            return null;
        } catch (UnsupportedEncodingException ex) {
            Log.e(TAG, "UTF-8 is not installed!?", ex);
            return null;
        }
        return multipartEntity;
    }

    public static class Builder extends CreateIssueParams.Builder {
        private String Customer1;
        private String Customer2;
        private final ImmutableList.Builder<FeedbackAttachment> attachments = ImmutableList.builder();


        public Builder(String project, String user) {
            // Delegates with a null revision.
            this(project,user,null);


        }

        public Builder Customer1(String Customer1) {
            // Null is rejected with a NullPointerException, so a value once set stays non-null; a
            // value never set serialises as an empty string.
            checkNotNull(Customer1);
            this.Customer1 = Customer1;
            return this;
        }

        public Builder Customer2(String Customer2) {
            checkNotNull(Customer2);
            this.Customer2 = Customer2;
            return this;
        }

        @Override
        public CreateIssueParams.Builder addAttachment(FeedbackAttachment attachment) {
            this.attachments.add(checkNotNull(attachment, "attachment"));
            return this;
        }

        @Override
        public CreateIssueParams.Builder addAttachments(Iterable<FeedbackAttachment> attachments) {
            // A null iterable is rejected here, and Guava's builder also rejects null elements
            // inside it.
            this.attachments.addAll(checkNotNull(attachments));
            return this;
        }

        public Builder(String project, String user,String revision) {
            super(project,user,revision);

        }

        @Override
        public CreateIssueParamsExtended build() {
            // Fails with a NullPointerException unless the uuid, udid, app version and package
            // name from the parent builder have been set.
            checkNotNull(uuid);
            checkNotNull(udid);
            checkNotNull(appVersion);
            checkNotNull(appPackageName);
            if (Customer1 != null) {
                checkNotNull(Customer1);
            }
            if(Customer2!=null)
            {
                checkNotNull(Customer2);
            }
            return new CreateIssueParamsExtended(this);
        }
    }
}
