package com.talmezo.fluencyflex.gui.common;

import android.content.Context;

import com.talmezo.fluencyflex.DependencyInjectionDelegate;
import com.talmezo.fluencyflex.R;

/**
 * The EULA the app shows and the version a user's acceptance is stored under. The version is
 * raised whenever the text changes, so every user is asked to accept the new text.
 */
public class EULAHelper {

    private final Context context = DependencyInjectionDelegate.getDataAccessComponent().applicationContext();

    public Integer getVersion() {
        return context.getResources().getInteger(R.integer.eula_version);
    }

    public String getText() {
        return context.getString(R.string.eula_text);
    }
}
