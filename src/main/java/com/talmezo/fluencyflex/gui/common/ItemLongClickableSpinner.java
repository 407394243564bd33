/*
 * Spinner subclass that passes each of the five Spinner constructor signatures straight to the
 * superclass and adds no behavior of its own. The detach override only calls the parent.
 */
package com.talmezo.fluencyflex.gui.common;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Spinner;

public class ItemLongClickableSpinner extends Spinner {
    public ItemLongClickableSpinner(Context context) {
        super(context);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    /**
     * mode selects dialog or dropdown presentation, as it does for Spinner.
     */
    public ItemLongClickableSpinner(Context context, int mode) {
        super(context, mode);
    }

    public ItemLongClickableSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ItemLongClickableSpinner(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public ItemLongClickableSpinner(Context context, AttributeSet attrs, int defStyleAttr, int mode) {
        super(context, attrs, defStyleAttr, mode);
    }


}
