package com.atlassian.jconnect.droid.activity;

import android.os.Bundle;
import android.view.View;

import com.talmezo.fluencyflex.DependencyInjectionDelegate;
import com.talmezo.fluencyflex.R;
import com.talmezo.fluencyflex.gui.HandleBackgroundingActivity;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Feedback screen that Api.createFeedbackIntent opens: the feedback form, with the attachment list
 * reporting long-pressed attachments here.
 */
public class FeedbackActivity1 extends HandleBackgroundingActivity {

    private static final Logger logger = LoggerFactory.getLogger(FeedbackActivity1.class.getSimpleName());

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DependencyInjectionDelegate.getGuiComponent().inject(this);
        setContentView(R.layout.jconnect_droid_feedback);
    }

    public void onLongPress(View view, String filePath) {
        logger.debug("attachment selected:" + filePath);
    }
}
