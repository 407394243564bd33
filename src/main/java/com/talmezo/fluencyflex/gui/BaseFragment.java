/*
 * Base for app fragments. It traces each lifecycle callback in the same log format as
 * BaseDialogFragment and routes runtime permission results to an injected PermissionChecker. The
 * permissionChecker field must be filled by the members injector before any permission result
 * arrives.
 */
package com.talmezo.fluencyflex.gui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.fragment.app.Fragment;

import com.talmezo.fluencyflex.gui.common.PermissionChecker;

import javax.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class BaseFragment extends Fragment {

    private static final Logger logger = LoggerFactory.getLogger(BaseFragment.class.getSimpleName());

    /**
     * The message shape is "LifecycleTrace: <runtime class>@<identity hash in hex> - <text>", so
     * subclasses are logged under their own names.
     */
    private void logTraceMessage(String message) {
        logger.info("LifecycleTrace: " + getClass().getSimpleName() + "@" + Integer.toHexString(System.identityHashCode(this)) +
                " - " + message);
    }

    /**
     * Protected so the members injector in this package can set it. It stays null until injection
     * runs.
     */
    @Inject protected PermissionChecker permissionChecker;

    public void onActivityCreated (Bundle savedInstanceState) {
        logTraceMessage("Associated with Containging activity");
        super.onActivityCreated(savedInstanceState);
    }

    public void onActivityResult (int requestCode, int resultCode, Intent data) {
        logTraceMessage("Fragment activity result received");
        // Logged before super, so the trace appears even when the base handling throws.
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

    /**
     * Unlike the other callbacks, this neither logs nor calls super. Every result goes only to
     * permissionChecker, and a null field throws NullPointerException here.
     */
    public void onRequestPermissionsResult (int requestCode, String[] permissions, int[] grantResults) {

        permissionChecker.onRequestPermissionsResult(requestCode, permissions, grantResults);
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
