/*
 * A RecyclerView adapter that shows feedback issues as rows, each with a title, the latest comment
 * text and the update date. onCreateViewHolder inflates each row and also stores the parent's
 * context and the no-response text. onBindViewHolder and formatDateUpdated rely on both, so
 * binding works only after a holder has been created. setAttachmentData appends issues and redraws
 * the whole list, and a row click passes its position to the hosting activity.
 */
package com.atlassian.jconnect.droid.activity;

import android.content.Context;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.atlassian.jconnect.droid.jira.Issue;
import com.google.common.collect.Iterables;
import com.talmezo.fluencyflex.R;
import com.talmezo.fluencyflex.gui.feedback.FeedbackInboxActivityExtended;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class InboxListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public Context mContext;
    List<Issue> issues;
    private String noResponse;
    private static final Logger logger = LoggerFactory.getLogger(InboxListAdapter.class.getSimpleName());

    public InboxListAdapter() {


        if (issues == null) {
            issues = new ArrayList<>();
        }

    }

    /**
     * Returns an empty string for a null date; otherwise it uses the device's locale-aware short
     * date format from mContext.
     */
    private String formatDateUpdated(final Date date) {
        if (date == null) {
            return "";
        }

        return DateFormat.getDateFormat(mContext).format(date);
    }

    public void clear() {
        issues.clear();
    }

    @Override
    public int getItemCount() {
        // A null list is reported as zero rows rather than failing.
        if (issues != null) {
            logger.debug("attachment data size" + issues.size());
            return issues.size();
        } else {
            logger.error("attachment data is null");
            return 0;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final ItemViewHolder viewHolder = (ItemViewHolder) holder;
        final Issue issue = issues.get(position);
        logger.debug("issue:" + issue.getDescription() + "," + issue.getTitle() + "," + (issue.getComments().isEmpty() ? "Empty" : issue.getComments().get(0)));
        // The last element of the comment list is taken as the most recent comment; a null or
        // empty list yields an empty string.
        String lastComment = (issue.getComments() != null && issue.getComments().size() >= 1) ? Iterables.getLast(issue.getComments()).getText() : "";
        viewHolder.title.setText(issue.getTitle());
        // Rows without comments show the localized no-response text loaded in onCreateViewHolder.
        if (!Iterables.isEmpty(issue.getComments())) {
            viewHolder.comment.setText(lastComment);
        } else {
            viewHolder.comment.setText(noResponse);
        }

        viewHolder.dateUpdated.setText(formatDateUpdated(issue.getDateUpdated()));

        // The listener captures the bound position, so tapping the row bound at position 2 calls
        // ListItemClick(2). mContext must be a FeedbackInboxActivityExtended for the cast to
        // succeed.
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((FeedbackInboxActivityExtended) mContext).ListItemClick(position);
            }
        });
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The parent's context is stored again each time a holder is created, and it is reused for
        // date formatting and click dispatch.
        mContext = parent.getContext();
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.jconnect_droid_feedback_list_item, parent, false);
        this.noResponse = mContext.getString(R.string.jconnect_droid_no_response);
        return new ItemViewHolder(itemView);
    }

    /**
     * Appends rather than replaces: passing 3 issues when 2 are held gives 5 rows. Call clear()
     * first to replace the contents.
     */
    public void setAttachmentData(ArrayList<Issue> issueList) {

        if (issues == null) {
            issues = new ArrayList<>();
        }

        issues.addAll(issueList);
        notifyDataSetChanged();
        logger.debug("setting the attachment" + issues.size());

    }


    /**
     * Keeps the three TextViews found once per inflated row, so binding does not look them up
     * again.
     */
    public static class ItemViewHolder extends RecyclerView.ViewHolder {
        public TextView title;
        public TextView comment;
        public TextView dateUpdated;

        public ItemViewHolder(View itemView) {
            super(itemView);

            title = (TextView) itemView.findViewById(R.id.jconnect_droid_feedbackinbox_issuesummary);
            comment = (TextView) itemView.findViewById(R.id.jconnect_droid_feedbackinbox_last_comment_ellipsis);
            dateUpdated = (TextView) itemView.findViewById(R.id.jconnect_droid_feedbackinbox_update_date);

        }
    }
}
