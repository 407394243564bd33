package com.talmezo.fluencyflex.gui.handoff_report;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * The scroll view around the hand-off report viewer.
 */
public class MyScroll extends ScrollView {

    public MyScroll(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
