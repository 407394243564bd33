/*
 * Lets dialog fragments trace their lifecycle. Every overridden callback writes one info log line
 * and then delegates to the DialogFragment implementation unchanged. Subclasses get the tracing
 * without code of their own, as long as their own overrides still call super.
 */
package com.talmezo.fluencyflex.gui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.fragment.app.DialogFragment;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BaseDialogFragment extends DialogFragment {

    private static final Logger logger = LoggerFactory.getLogger(BaseDialogFragment.class.getSimpleName());

    /**
     * getClass() gives the runtime subclass and identityHashCode tells instances apart. For
     * example, a MyDialog with hash 305419896 logs "LifecycleTrace: MyDialog@12345678 - Fragment
     * pausing", so two copies of one dialog can be followed separately.
     */
    private void logTraceMessage(String message) {
        logger.info("LifecycleTrace: " + getClass().getSimpleName() + "@" + Integer.toHexString(System.identityHashCode(this)) +
                " - " + message);
    }

    public void onActivityCreated (Bundle savedInstanceState) {
        // Each callback logs before calling super, so the trace line is written even if the
        // framework call then throws.
        logTraceMessage("Associated with Containging activity");
        super.onActivityCreated(savedInstanceState);
    }

    public void onActivityResult (int requestCode, int resultCode, Intent data) {
        logTraceMessage("Fragment activity result received");
        super.onActivityResult(requestCode, resultCode, data);
    }

    public void onAttach (Context context) {
        logTraceMessage("Fragment attached to activity");
        super.onAttach(context);
    }

    public void onCreate (Bundle savedInstanceState) {
        logTraceMessage("Fragment creating");
        super.onCreate(savedInstanceState);
    }

    public void onDestroy () {
        logTraceMessage("Fragment destroying");
        super.onDestroy();
    }

    public void onDestroyOptionsMenu () {
        logTraceMessage("Fragment destroying menu option");
        super.onDestroyOptionsMenu();
    }

    public void onDestroyView () {
        logTraceMessage("Fragment view destroying");
        super.onDestroyView();
    }

    public void onDetach () {
        logTraceMessage("Fragment detaching from activity");
        super.onDetach();
    }

    public boolean onOptionsItemSelected (MenuItem item) {

        logTraceMessage("Fragment option menu selected");

        // Returns the base result, so the tracing never changes whether a menu item counts as
        // handled.
        return super.onOptionsItemSelected(item);
    }

    public void onOptionsMenuClosed (Menu menu) {

        logTraceMessage("Fragment option menu closed");

        super.onOptionsMenuClosed(menu);
    }

    public void onPause () {
        logTraceMessage("Fragment pausing");
        super.onPause();
    }

    public void onPrepareOptionsMenu (Menu menu) {
        logTraceMessage("Fragment preparing options menu");
        super.onPrepareOptionsMenu(menu);
    }

    public void onResume () {
        logTraceMessage("Fragment resuming");
        super.onResume();
    }

    public void onStart () {
        logTraceMessage("Fragment starting");
        super.onStart();
    }

    public void onStop () {
        logTraceMessage("Fragment stopping");
        super.onStop();
    }
}
