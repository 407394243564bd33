/*
 * Shows the dialog for leaving dictation, with save, delete, discard and cancel buttons, and
 * passes the chosen button on to a DictationExitAction callback. The caller sets the callback and
 * the showSave and showDiscard flags before the dialog appears. onCreateView inflates the layout
 * and binds the buttons through ButterKnife, and onResume turns the flags into visibility. Each
 * tap calls the callback once, clears it and dismisses the dialog.
 */
package com.talmezo.fluencyflex.gui.document;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.talmezo.fluencyflex.R;
import com.talmezo.fluencyflex.gui.BaseDialogFragment;

public class DictationExitDialogFragment extends BaseDialogFragment {

    @BindView(R.id.dialog_dictation_exit_save) Button saveButton;
    @BindView(R.id.dialog_dictation_exit_delete) Button deleteButton;
    @BindView(R.id.dialog_dictation_exit_discard) Button discardButton;

    private DictationExitAction dictationExitActionHandler;

    /**
     * Both flags default to true. The delete and cancel buttons have no flag, so they always show.
     */
    private boolean showSave = true;
    private boolean showDiscard = true;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.dialog_dictation_exit, container, false);
        ButterKnife.bind(this, v);
        return v;
    }

    /**
     * Visibility is applied on every resume, so the buttons must already be bound by onCreateView.
     * A flag changed while the dialog is showing takes effect at the next resume.
     */
    @Override
    public void onResume() {
        discardButton.setVisibility(showDiscard ? View.VISIBLE : View.GONE);

        saveButton.setVisibility(showSave ? View.VISIBLE : View.GONE);

        super.onResume();
    }


    /**
     * Must be set before any button is tapped, because every tap handler calls it directly.
     */
    public void setDictationExitActionHandler(DictationExitAction dictationExitActionHandler) {
        this.dictationExitActionHandler = dictationExitActionHandler;
    }

    public void setShowSave(boolean showSave) {
        this.showSave = showSave;
    }

    public void setShowDiscard(boolean showDiscard) {
        this.showDiscard = showDiscard;
    }

    @OnClick(R.id.dialog_dictation_exit_save)
    public void saveTapped() {
        dictationExitActionHandler.saveTapped();
        // Drops the reference to the caller once its choice has been delivered, so the dismissed
        // dialog no longer holds it.
        dictationExitActionHandler = null;
        dismiss();
    }

    @OnClick(R.id.dialog_dictation_exit_delete)
    public void deleteTapped() {
        dictationExitActionHandler.deleteTapped();
        dictationExitActionHandler = null;
        dismiss();
    }

    @OnClick(R.id.dialog_dictation_exit_discard)
    public void discardTapped() {
        dictationExitActionHandler.discardTapped();
        dictationExitActionHandler = null;
        dismiss();
    }

    @OnClick(R.id.dialog_dictation_exit_cancel)
    public void cancelTapped() {
        dictationExitActionHandler.cancelTapped();
        dictationExitActionHandler = null;
        dismiss();
    }

    public interface DictationExitAction {
        void saveTapped();
        void deleteTapped();
        void discardTapped();
        void cancelTapped();
    }
}
