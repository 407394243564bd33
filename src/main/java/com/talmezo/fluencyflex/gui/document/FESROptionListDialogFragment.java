/*
 * Shows a dialog of three option buttons. A tap passes the handler a string resource id that names
 * the chosen option, then dismisses the dialog. The flags set before display decide in onResume
 * whether the job-note and patient-info buttons appear; help is always shown. The handler must be
 * set before any button can be tapped, because the tap methods call it directly.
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

public class FESROptionListDialogFragment extends BaseDialogFragment
{
    @BindView(R.id.fesr_option_dialog_help)
    Button helpButton;
    @BindView(R.id.fesr_option_dialog_add_job_note)
    Button addJobNoteButton;
    @BindView(R.id.fesr_option_dialog_patient_info)
    Button patientInfoButton;

    public interface OptionSelectAction
    {
        /**
         * option is one of the three dialog_fesr_*_option_title string resource ids, so receivers
         * compare it against those R.string constants.
         */
        void selectedOption(int option);
    }

    private OptionSelectAction optionSelectActionHandler;

    /**
     * Both default to true, so both buttons show unless turned off before the dialog resumes.
     */
    private boolean showPatientInfoButton = true;
    private boolean showJobNoteButton = true;

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      View rootView = inflater.inflate(R.layout.dialog_fesr_options_list, container, false);
        ButterKnife.bind(this, rootView);
        return rootView;
    }

    public void setOptionSelectActionHandler(OptionSelectAction optionSelectActionHandler)
    {
        this.optionSelectActionHandler = optionSelectActionHandler;
    }

    public void setShowPatientInfoButton(boolean showPatientInfoButton)
    {
        this.showPatientInfoButton = showPatientInfoButton;
    }

    public void setShowJobNoteButton(boolean showJobNoteButton)
    {
        this.showJobNoteButton = showJobNoteButton;
    }

    @OnClick(R.id.fesr_option_dialog_help)
    public void helpTapped()
    {
        // The title's resource id doubles as the option key passed to the handler.
        optionSelectActionHandler.selectedOption(R.string.dialog_fesr_help_option_title);
        dismiss();
    }

    @OnClick(R.id.fesr_option_dialog_add_job_note)
    public void jobNoteTapped()
    {
        optionSelectActionHandler.selectedOption(R.string.dialog_fesr_job_note_option_title);
        dismiss();
    }

    @OnClick(R.id.fesr_option_dialog_patient_info)
    public void patientInfoTapped()
    {
        optionSelectActionHandler.selectedOption(R.string.dialog_fesr_patient_info_option_title);
        dismiss();
    }

    @Override
    public void onResume()
    {
        // Applied in onResume, after onCreateView has bound the buttons, so setters called before
        // showing take effect; a change made while the dialog is resumed waits for the next
        // resume.
        addJobNoteButton.setVisibility(showJobNoteButton ? View.VISIBLE : View.GONE);
        patientInfoButton.setVisibility(showPatientInfoButton ? View.VISIBLE : View.GONE);
        super.onResume();
    }
}
