/*
 * Helpers for adapter views: fetch the layout inflater from a context, and either reuse a recycled
 * view or inflate a new one from a layout resource.
 */
package com.atlassian.jconnect.droid.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public final class ViewAdapterUtils {

    private ViewAdapterUtils() {
        throw new AssertionError("Don't instantiate me");
    }

    public static LayoutInflater getInflater(Context context) {
        return (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public static View getOrInflate(Context context, int layoutId, View convertView, ViewGroup parent) {
        if (convertView != null) {
            return convertView;
        }
        // Passing false means parent only supplies layout parameters, so the returned view is not
        // yet attached to it.
        return getInflater(context).inflate(layoutId, parent, false);
    }
}
