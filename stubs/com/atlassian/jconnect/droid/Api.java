package com.atlassian.jconnect.droid;

import android.content.Context;
import android.content.Intent;

/**
 * Stand-in for the entry point of the Jira Mobile Connect library core, which no registry serves:
 * opens the app's feedback screen.
 */
public final class Api {

    private static final String FEEDBACK_ACTIVITY = "com.atlassian.jconnect.droid.activity.FeedbackActivity1";

    private Api() {
    }

    public static Intent createFeedbackIntent(Context context) {
        return new Intent().setClassName(context, FEEDBACK_ACTIVITY);
    }
}
