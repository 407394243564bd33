/*
 * Displays a list of help entries supplied by HelpListAdapter, whose content depends on a mode
 * passed in the launching intent. Tapping a row either reopens this same activity in the
 * abbreviations or commands mode, or opens MMHelpDetailActivity for an ordinary entry that has a
 * description. The action bar's up arrow closes the screen.
 */
package com.talmezo.mobile;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

public class MMHelpActivity extends AppCompatActivity
{
    /**
     * Intent extra keys: the two detail keys carry a title and a body to MMHelpDetailActivity, and
     * EXTRA_MODE carries one of the three mode values below to a new instance of this activity.
     */
    static final String EXTRA_DETAILED_TITLE = "mm_extra_detailed_title";
    static final String EXTRA_DETAILED_TEXT = "mm_extra_detailed_text";
    static final String EXTRA_MODE = "mm_extra_mode";
    static final String EXTRA_MODE_ALL = "mm_extra_mode_all";
    static final String EXTRA_MODE_ABBREVIATIONS = "mm_extra_mode_abbreviations";
    static final String EXTRA_MODE_COMMANDS = "mm_extra_mode_commands";

    private ListView mListView;

    private HelpListAdapter mHelpAdapter;


    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mm_activity_help);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);

        // Without any extras the full list is shown; when extras exist, whatever EXTRA_MODE holds
        // replaces this default, null included.
        String mode = EXTRA_MODE_ALL;
        Bundle extras = getIntent().getExtras();
        if (extras != null)
        {
            mode = extras.getString(EXTRA_MODE);
        }
        mHelpAdapter = new HelpListAdapter(this, mode);

        mListView = (ListView) this.findViewById(R.id.mm_help_list);
        mListView.setAdapter(mHelpAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id)
            {
                selected(position);
            }
        });
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // The up arrow enabled in onCreate arrives as android.R.id.home; finishing returns to the
        // previous screen, and the item is still passed to the superclass.
        if (item.getItemId() == android.R.id.home)
        {
            finish();
        }

        return super.onOptionsItemSelected(item);
    }


    void selected(int position)
    {
        if (mHelpAdapter.isAbbreviationsPosition(position))
        {
            // Started from the shared application context rather than this activity, so
            // FLAG_ACTIVITY_NEW_TASK is added, as Android requires when an activity is started
            // from a non-activity context.
            Intent intent = new Intent(MMMobile.context, MMHelpActivity.class);
            intent.putExtra(EXTRA_MODE, EXTRA_MODE_ABBREVIATIONS);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            MMMobile.context.startActivity(intent);
        }
        else if (mHelpAdapter.isInsertionsPosition(position))
        {
            Intent intent = new Intent(MMMobile.context, MMHelpActivity.class);
            intent.putExtra(EXTRA_MODE, EXTRA_MODE_COMMANDS);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            MMMobile.context.startActivity(intent);
        }
        else
        {
            MMHelpEntry entry = (MMHelpEntry) mHelpAdapter.getItem(position);
            // Entries with a null or empty description are not opened, so tapping them does
            // nothing.
            if (entry.mHelpDescription != null && entry.mHelpDescription.length() > 0)
            {
                Intent intent = new Intent(MMMobile.context, MMHelpDetailActivity.class);
                intent.putExtra(EXTRA_DETAILED_TITLE, entry.mHelpText);
                intent.putExtra(EXTRA_DETAILED_TEXT, entry.mHelpDescription);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                MMMobile.context.startActivity(intent);
            }
        }
    }
}
