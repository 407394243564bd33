/*
 * Collects free-text feedback. onCreate injects dependencies, sets the layout and starts binding
 * the feedback service. The submit button reads the text and, once the service is connected,
 * creates feedback with no attachments and closes the screen. onDestroy releases the binding.
 */
package com.atlassian.jconnect.droid.activity;

import android.os.Bundle;
import android.view.View;

import com.atlassian.jconnect.droid.service.FeedbackAttachment;
import com.atlassian.jconnect.droid.service.RemoteFeedbackServiceBinderExtended;
import com.atlassian.jconnect.droid.service.RemoteFeedbackServiceBinderInterface;
import com.atlassian.jconnect.droid.ui.UiUtil;
import com.talmezo.fluencyflex.DependencyInjectionDelegate;
import com.talmezo.fluencyflex.R;
import com.talmezo.fluencyflex.gui.HandleBackgroundingActivity;

import java.util.Collections;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Feedback screen that Api.createFeedbackIntent opens: the feedback text is sent through the
 * feedback service, and the attachment list reports long-pressed attachments here.
 */
public class FeedbackActivity1 extends HandleBackgroundingActivity {

    private static final Logger logger = LoggerFactory.getLogger(FeedbackActivity1.class.getSimpleName());
    /**
     * Created and bound in onCreate and released in onDestroy; its service stays null until the
     * connection completes, so each use checks it for null first.
     */
    private RemoteFeedbackServiceBinderInterface feedbackServiceBinder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DependencyInjectionDelegate.getGuiComponent().inject(this);
        setContentView(R.layout.jconnect_droid_feedback);
        feedbackServiceBinder = new RemoteFeedbackServiceBinderExtended(this);
        // init only starts the bind and the service arrives later, so a tap right after the screen
        // opens can still find it null.
        feedbackServiceBinder.init();
        findViewById(R.id.submit_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Empty text, or a service not bound yet, sends nothing and keeps the screen open.
                final String feedback = UiUtil.getTextFromView(FeedbackActivity1.this, R.id.feedback_text);
                if (!feedback.isEmpty() && feedbackServiceBinder.getService() != null) {
                    feedbackServiceBinder.getService().createFeedback(feedback, Collections.<FeedbackAttachment>emptyList());
                    finish();
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Releases the binding made in onCreate before the activity goes away; the binder also
        // drops its service reference.
        feedbackServiceBinder.destroy();
        super.onDestroy();
    }

    /**
     * Only logs the chosen path; nothing is attached to the feedback.
     */
    public void onLongPress(View view, String filePath) {
        logger.debug("attachment selected:" + filePath);
    }
}
