package com.talmezo.fluencyflex.gui.schedule;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;

import com.talmezo.fluencyflex.R;
import com.talmezo.fluencyflex.gui.BaseDialogFragment;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * Dialog that edits the date held in its arguments under EXTRA_DATE. On OK it sends the chosen
 * date to the target fragment.
 */
public class DatePickerFragment extends BaseDialogFragment {

    public static final String EXTRA_DATE =
            "com.talmezo.fluencyflex.schedule.date";
    DatePicker datePicker;
    /**
     * Helper method to check if we have a target fragment.  Send result back to original fragment.
     */
    private void sendResult(int resultCode) {
        // Without a target fragment nothing is sent. The picked date then stays only in the
        // arguments.
        if (getTargetFragment() == null) {
            return;
        }
        Intent i = new Intent();
        // Reads the picker itself, so the sent date matches what is shown even if no change
        // callback fired. The picker's month is zero-based like GregorianCalendar's, so month 0 is
        // January. The result is midnight in the default time zone.
        if (datePicker != null) {
            mDate = new GregorianCalendar(datePicker.getYear(),
                    datePicker.getMonth(),
                    datePicker.getDayOfMonth()).getTime();
        }

        i.putExtra(EXTRA_DATE, mDate);

        getTargetFragment()
                .onActivityResult(getTargetRequestCode(),
                        resultCode,
                        i);
    }
    private Date mDate;
    // Lifecycle method that inflates and initializes the DatePicker dialog containing the date
    // picker
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Get the date set for this fragment
        mDate = (Date) getArguments().getSerializable(EXTRA_DATE);

        // The arguments must hold a non-null Date under EXTRA_DATE, because setTime reads it.
        Calendar calendar = Calendar.getInstance();
        // Set the Calendar's time to the value from the date
        calendar.setTime(mDate);
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);

        // Inflate the custom layout for the dialog
        View v = getActivity().getLayoutInflater()
                .inflate(R.layout.fragment_datepicker, null);

        datePicker = (DatePicker) v.findViewById(R.id.dialog_date_datePicker);
        datePicker.init(year, month, day,
                new DatePicker.OnDateChangedListener() {
                    @Override
                    public void onDateChanged(DatePicker view,
                                              int year,
                                              int monthOfYear,
                                              int dayOfMonth) {
                        // Translate the year, month and day into a Date object,
                        // and put the result back into the fragment arguments
                        mDate = new GregorianCalendar(year, monthOfYear, dayOfMonth).getTime();
                        // Writing the date back into the arguments lets a recreated dialog reopen
                        // on the last picked day.
                        getArguments().putSerializable(EXTRA_DATE, mDate);
                    }
                });

        // Only the OK button sends a result. Dismissing the dialog any other way sends nothing.
        return new AlertDialog.Builder(getActivity())
                .setView(v)
                .setTitle(R.string.date_picker_title)
                .setPositiveButton(android.R.string.ok,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int item) {
                                sendResult(Activity.RESULT_OK);
                            }
                        })
                .create();
    }

}
