package com.talmezo.fluencyflex.gui.startup;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The searchable spinner of the region step; it picks from the region list like any
 * SearchableSpinner.
 */
public class CustomSearchableSpinner extends SearchableSpinner {

    public CustomSearchableSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
