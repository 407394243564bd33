package com.atlassian.jconnect.droid.jira;

import android.util.Log;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the issue reader of the Jira Mobile Connect library core, which no registry serves.
 * Reads one issue from the server's JSON: "key" (required), "summary", "description", "status",
 * "dateUpdated" and "comments" ("username", "text", "date"), times in epoch milliseconds.
 */
public class IssueParser {

    private final String logTag;

    public IssueParser(String logTag) {
        this.logTag = logTag;
    }

    public Issue parse(JSONObject json) throws JSONException {
        List<Comment> comments = new ArrayList<>();
        JSONArray jsonComments = json.optJSONArray("comments");
        for (int i = 0; jsonComments != null && i < jsonComments.length(); i++) {
            JSONObject comment = jsonComments.getJSONObject(i);
            comments.add(new Comment(comment.optString("username"), comment.optString("text"),
                    new Date(comment.optLong("date"))));
        }
        Issue issue = new Issue.Builder(json.getString("key"))
                .title(json.optString("summary", null))
                .description(json.optString("description", null))
                .status(json.optString("status", null))
                .dateUpdated(json.has("dateUpdated") ? new Date(json.getLong("dateUpdated")) : null)
                .comments(comments)
                .build();
        Log.d(logTag, "Parsed issue " + issue.getKey());
        return issue;
    }
}
