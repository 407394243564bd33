package com.talmezo.mobile;

import android.view.View;

/**
 * MMToolbarProtocol
 *
 * MMInteractive displays a toolbar containing information. This protocol describes the delegate events of that toolbar.
 */
public interface MMToolbarProtocol {

    /**
     * showMessage
     *
     * The toolbar has been req'ed to show a message. This is the wrapping view element.
     *
     * @param view The view that has been shown on the toolbar.
     */
    void showMessage(View view);

    /**
     * hideMessage
     *
     * The toolbar has been req'ed to hidden. This is the wrapping view element.
     *
     * @param view The view that has been hidden on the toolbar.
     */
    void hideMessage(View view);
}
