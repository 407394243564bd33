package com.atlassian.jconnect.droid.config;

import android.content.Context;

/**
 * Stand-in for the start-up of the Jira Mobile Connect library core, which no registry serves:
 * gives this install its uuid before the first issue is sent.
 */
public final class JmcInit {

    private JmcInit() {
    }

    public static void start(Context context) {
        new UniqueId(context).getUuid();
    }
}
