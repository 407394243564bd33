package com.talmezo.fluencyflex.gui.secured_message;

import androidx.fragment.app.Fragment;

import com.talmezo.fluencyflex.gui.common.ActionModeDisplayer;

/**
 * Fragment to display details of a message
 */
public class MessageDetailsFragment extends Fragment implements ActionModeDisplayer {

    /**
     * No action mode is started here, so there is nothing to finish.
     */
    @Override
    public void finishActionMode() {

    }

}
