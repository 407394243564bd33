/*
 * Settings screen with a single Right/Left spinner. On open, it loads the author's settings and
 * selects Right when the flag is enabled and Left when it is not. Each selection builds a new
 * FlagHolder, stores it on the author and switches the current toolbar layout. The action bar's
 * home button closes the screen.
 */
package com.talmezo.mobile;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.List;

public class MMSettingsActivity extends AppCompatActivity implements AdapterView.OnItemSelectedListener {

    Spinner mRightLeftSpinner;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mm_activity_settings);

        // A default FlagHolder stays in place if the settings lookup throws, so the spinner still
        // gets an initial selection.
        FlagHolder settings = new FlagHolder();
        try {
            settings = MMInteractive.getInstance().getAuthor().getAuthorSettings();
        } catch (Exception e) {
            MMMobile.logMessage(e.getMessage());
        }
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        mRightLeftSpinner = (Spinner) findViewById(R.id.mm_toolbar_select_right_spinner);
        mRightLeftSpinner.setOnItemSelectedListener(this);
        List<String> list = new ArrayList<String>();
        // The list order is tied to the flag: position 0 (Right) means enabled and position 1
        // (Left) means disabled, both here and in onItemSelected.
        list.add("Right");
        list.add("Left");
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, list);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mRightLeftSpinner.setAdapter(dataAdapter);
        if (settings.enabled) {
            mRightLeftSpinner.setSelection(0);
        } else {
            mRightLeftSpinner.setSelection(1);
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
        // The new holder carries only the enabled flag from this choice, and it replaces whatever
        // settings the author had.
        FlagHolder settings = new FlagHolder();
        if (position == 0) {
           settings.enabled = true;
        } else if (position == 1) {
            settings.enabled = false;
        }
        MMInteractive.getInstance().getAuthor().setAuthorSettings(settings);
        // The negated flag is passed, so choosing Left (enabled false) calls
        // switchToolbarLayout(true).
        MMInteractive.getInstance().mCurrentToolbar.switchToolbarLayout(!settings.enabled);
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {

            case android.R.id.home:
                this.finish();
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

}
