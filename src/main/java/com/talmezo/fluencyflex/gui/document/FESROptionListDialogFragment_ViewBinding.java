/*
 * Binds the option dialog's three buttons to the fragment's fields and routes each button's
 * debounced clicks to its tap method. unbind nulls the three fields and detaches the three
 * listeners, and throws IllegalStateException if the bindings were already cleared.
 */
package com.talmezo.fluencyflex.gui.document;

import android.view.View;
import android.widget.Button;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.talmezo.fluencyflex.R;

public class FESROptionListDialogFragment_ViewBinding implements Unbinder
{
    /**
     * Set to null by unbind; a null value marks the bindings as cleared.
     */
    private FESROptionListDialogFragment target;

    /**
     * These three fields keep the views that got click listeners, so unbind can detach them.
     */
    private View viewHelpButton;

    private View viewAddJobNoteButton;

    private View viewPatientInfoButton;

    public FESROptionListDialogFragment_ViewBinding(final FESROptionListDialogFragment target, View source)
    {
        this.target = target;

        View view;
        // Each button is both a field and a click target, so it is found once, cast for the field,
        // then given a listener.
        view = Utils.findRequiredView(source, R.id.fesr_option_dialog_help, "field 'helpButton' and method 'helpTapped'");
        target.helpButton = Utils.castView(view, R.id.fesr_option_dialog_help, "field 'helpButton'", Button.class);
        viewHelpButton = view;
        // ButterKnife's debouncing listener drops repeated clicks that arrive before the first one
        // is handled, so a quick double tap calls helpTapped once.
        view.setOnClickListener(new DebouncingOnClickListener()
        {
            @Override
            public void doClick(View p0)
            {
                target.helpTapped();
            }
        });
        view = Utils.findRequiredView(source, R.id.fesr_option_dialog_add_job_note, "field 'addJobNoteButton' and method 'jobNoteTapped'");
        target.addJobNoteButton = Utils.castView(view, R.id.fesr_option_dialog_add_job_note, "field 'addJobNoteButton'", Button.class);
        viewAddJobNoteButton = view;
        view.setOnClickListener(new DebouncingOnClickListener()
        {
            @Override
            public void doClick(View p0)
            {
                target.jobNoteTapped();
            }
        });
        view = Utils.findRequiredView(source, R.id.fesr_option_dialog_patient_info, "field 'patientInfoButton' and method 'patientInfoTapped'");
        target.patientInfoButton = Utils.castView(view, R.id.fesr_option_dialog_patient_info, "field 'patientInfoButton'", Button.class);
        viewPatientInfoButton = view;
        view.setOnClickListener(new DebouncingOnClickListener()
        {
            @Override
            public void doClick(View p0)
            {
                target.patientInfoTapped();
            }
        });
    }

    @Override
    public void unbind()
    {
        FESROptionListDialogFragment target = this.target;
        // Guards against unbinding twice.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.helpButton = null;
        target.addJobNoteButton = null;
        target.patientInfoButton = null;

        // The anonymous listeners capture the fragment, so each one is removed to drop that
        // reference.
        viewHelpButton.setOnClickListener(null);
        viewHelpButton = null;
        viewAddJobNoteButton.setOnClickListener(null);
        viewAddJobNoteButton = null;
        viewPatientInfoButton.setOnClickListener(null);
        viewPatientInfoButton = null;
    }
}
