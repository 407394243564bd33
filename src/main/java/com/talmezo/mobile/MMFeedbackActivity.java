/*
 * Hosts the feedback screen: on first creation it adds an MMFeedbackFragment to the container,
 * sets the action bar title and up button, and treats the up button like back.
 */
package com.talmezo.mobile;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentTransaction;

import com.talmezo.mobile.ui.mmfeedback.MMFeedbackFragment;

public class MMFeedbackActivity extends AppCompatActivity {

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mmfeedback_activity);
        // Only on first creation; after recreation the fragment manager restores the fragment, so
        // adding it again would duplicate it.
        if (savedInstanceState == null) {
            final FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.add(R.id.container, MMFeedbackFragment.newInstance());
            transaction.commit();
        }

        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(getString(R.string.feedback_title));
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        final int id = item.getItemId();
        if (id == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }
}
