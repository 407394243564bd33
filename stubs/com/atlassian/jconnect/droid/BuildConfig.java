package com.atlassian.jconnect.droid;

/**
 * Stand-in for the build constants of the Jira Mobile Connect library core, which no registry
 * serves: a release build of the library.
 */
public final class BuildConfig {
    public static final boolean DEBUG = false;
}
