package com.talmezo.fluencyflex.gui.feedback;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.atlassian.jconnect.droid.activity.InboxListAdapter;
import com.atlassian.jconnect.droid.jira.Comment;
import com.atlassian.jconnect.droid.jira.Issue;
import com.atlassian.jconnect.droid.service.RemoteFeedbackServiceBinderExtended;
import com.atlassian.jconnect.droid.service.RemoteFeedbackServiceBinderInterface;
import com.talmezo.fluencyflex.R;
import com.talmezo.fluencyflex.gui.HandleBackgroundingActivity;
import com.talmezo.fluencyflex.gui.common.GetFeedbackInboxList;

import java.util.ArrayList;
import java.util.List;

/**
 * The feedback inbox: the user's feedback issues fetched by GetFeedbackInboxList, newest reply
 * first in each row; a tapped issue shows its description and the whole reply thread, and a reply
 * typed there is posted to the issue through the feedback service.
 */
public class FeedbackInboxActivityExtended extends HandleBackgroundingActivity {

    private final InboxListAdapter adapter = new InboxListAdapter();
    private final List<Issue> issues = new ArrayList<>();
    private TextView emptyText;
    private RemoteFeedbackServiceBinderInterface feedbackServiceBinder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback_inbox);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.feedback_inbox_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
        emptyText = (TextView) findViewById(R.id.feedback_inbox_empty);
        emptyText.setText(R.string.feedback_inbox_loading);
        new GetFeedbackInboxList().execute(this);
        feedbackServiceBinder = new RemoteFeedbackServiceBinderExtended(this);
        feedbackServiceBinder.init();
    }

    @Override
    protected void onDestroy() {
        feedbackServiceBinder.destroy();
        super.onDestroy();
    }

    /**
     * Receives the fetched issues, or null when they could not be fetched.
     */
    public void setIssues(List<Issue> fetched) {
        if (isActivityDestroyed(this)) {
            return;
        }
        issues.clear();
        adapter.clear();
        if (fetched == null) {
            emptyText.setText(R.string.feedback_inbox_failed);
        } else {
            issues.addAll(fetched);
            adapter.setAttachmentData(new ArrayList<>(fetched));
            emptyText.setText(R.string.feedback_inbox_empty);
        }
        emptyText.setVisibility(issues.isEmpty() ? View.VISIBLE : View.GONE);
        adapter.notifyDataSetChanged();
    }

    public void ListItemClick(int position) {
        final Issue issue = issues.get(position);
        StringBuilder thread = new StringBuilder();
        if (issue.getDescription() != null) {
            thread.append(issue.getDescription());
        }
        if (issue.getComments() != null) {
            for (Comment comment : issue.getComments()) {
                thread.append("\n\n").append(comment.getText());
            }
        }
        final EditText reply = new EditText(this);
        reply.setHint(R.string.feedback_inbox_reply_hint);
        new AlertDialog.Builder(this)
                .setTitle(issue.getTitle())
                .setMessage(thread.toString())
                .setView(reply)
                .setPositiveButton(R.string.string_ok, null)
                .setNeutralButton(R.string.feedback_inbox_reply, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Empty text, or a service not bound yet, sends nothing.
                        if (reply.getText().length() > 0 && feedbackServiceBinder.getService() != null) {
                            feedbackServiceBinder.getService().reply(issue, reply.getText().toString(), null);
                        }
                    }
                })
                .show();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
