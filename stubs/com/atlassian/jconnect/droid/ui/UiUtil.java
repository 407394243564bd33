package com.atlassian.jconnect.droid.ui;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

/**
 * Stand-in for the UI helpers of the Jira Mobile Connect library core, which no registry serves:
 * short toasts and text-view look-ups.
 */
public final class UiUtil {

    private UiUtil() {
    }

    public static void alert(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public static void alert(Context context, int messageId) {
        alert(context, context.getString(messageId));
    }

    public static TextView findTextView(View view, int id) {
        return (TextView) view.findViewById(id);
    }

    public static String getTextFromView(Activity activity, int id) {
        return findTextView(activity.getWindow().getDecorView(), id).getText().toString();
    }
}
