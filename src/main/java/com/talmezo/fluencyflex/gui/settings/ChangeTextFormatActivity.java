/*
 * Screen for choosing the editor's text format from three fixed presets. onCreate runs injection
 * and fills the preset list. onResume inflates the list into the content view the first time only
 * and hands the presets to the injected adapter. The adapter's touch callback records the tapped
 * preset. Leaving via the back key or the home/up item writes the recorded preset to
 * PreferenceManager and finishes. If no row was tapped, the stored value is null.
 */
package com.talmezo.fluencyflex.gui.settings;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.talmezo.fluencyflex.DependencyInjectionDelegate;
import com.talmezo.fluencyflex.R;
import com.talmezo.fluencyflex.beans.TextFormat;
import com.talmezo.fluencyflex.data_access.PreferenceManager;
import com.talmezo.fluencyflex.gui.HandleBackgroundingActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Change text format of something
 */
public class ChangeTextFormatActivity extends HandleBackgroundingActivity {

    private static final Logger logger = LoggerFactory.getLogger(ChangeTextFormatActivity.class.getSimpleName());

    private RecyclerView mRecyclerView;
    /**
     * Created in onCreate before populateFormats runs; it is shared with the adapter through
     * setFormats.
     */
    private List<TextFormat> mTextFormats;

    @Inject TextFormatListAdapter mTextFormatListAdapter;
    @Inject PreferenceManager mPreferenceManager;

    /**
     * Written only by the adapter's formatSelected callback and read when the screen is left.
     */
    private TextFormat selectedTextFormat;


    /**
     * Appends the three presets. All three use size 12.0f and the same font name. They differ in
     * their two colour arguments and their final int argument.
     */
    private void populateFormats() {
        mTextFormats.addAll(Arrays.asList(
                new TextFormat(12.0f, Color.BLACK, "Helvetica Neue", Color.WHITE, 1),
                new TextFormat(12.0f, Color.parseColor("#6F7179"), "Helvetica Neue", Color.parseColor("#E6E6E6"), 2),
                new TextFormat(12.0f, Color.WHITE, "Helvetica Neue", Color.BLACK, 3)));

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DependencyInjectionDelegate.getGuiComponent().inject(this);
        // The list must exist before populateFormats, which calls addAll on it.
        mTextFormats = new ArrayList<>();
        populateFormats();
    }

    @Override
    public boolean onKeyDown(int keycode, KeyEvent e) {
        switch (keycode) {
            case KeyEvent.KEYCODE_BACK:
                // Back is handled here rather than passed on, so the selection is saved before
                // finish. Returning true stops the default back handling.
                mPreferenceManager.setEditorTextFormat(selectedTextFormat);
                finish();
                return true;
        }

        return super.onKeyDown(keycode, e);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        // The toolbar home/up item follows the same save-then-finish path as the back key.
        if (id == android.R.id.home) {
            mPreferenceManager.setEditorTextFormat(selectedTextFormat);
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // onResume runs every time the activity returns to the foreground. The null check keeps
        // the layout from being inflated into the content view again, which would add a second
        // list.
        if (mRecyclerView == null) {
            // inflate the format list into the content view
            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            ViewGroup bodyContainer = (ViewGroup) findViewById(android.R.id.content);
            // With attachToRoot true, inflate returns the root container rather than the new
            // layout, so customView is the content frame and the lookup below searches inside it.
            View customView = inflater.inflate(R.layout.activity_change_text_format, bodyContainer, true);
            RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(this);
            ((LinearLayoutManager) mLayoutManager).setOrientation(LinearLayoutManager.VERTICAL);

            mRecyclerView = (RecyclerView) customView.findViewById(R.id.text_format_list_view);
            mRecyclerView.setHasFixedSize(true);
            mRecyclerView.setLayoutManager(mLayoutManager);

            // The selection listener is installed before the adapter is attached, so the first
            // visible rows already report taps.
            mTextFormatListAdapter.setFormatListOnTouchListener(new TextFormatListOnTouchListener() {
                @Override
                public void formatSelected(TextFormat selected) {
                    // save it in our class attribute when selected
                    selectedTextFormat = selected;
                }
            });

            mTextFormatListAdapter.setFormats(mTextFormats);
            mRecyclerView.setAdapter(mTextFormatListAdapter);
        }

    }
}
