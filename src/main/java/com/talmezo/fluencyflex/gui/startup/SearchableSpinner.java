/*
 * A spinner that, when tapped and an adapter is set, opens a dialog with a search field above a
 * list of the adapter's items as text; typing filters the list and tapping a row selects that
 * item. The lists labels and positions run in parallel and are shared by filter, the text watcher
 * and the click listener, so that a filtered row can be mapped back to its adapter index.
 */
package com.talmezo.fluencyflex.gui.startup;

import android.app.AlertDialog;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SpinnerAdapter;

import androidx.appcompat.widget.AppCompatSpinner;

import java.util.ArrayList;
import java.util.List;

/**
 * A spinner whose tap opens a titled dialog listing its items with a search field; typing
 * narrows the list and a tapped item becomes the selection.
 */
public class SearchableSpinner extends AppCompatSpinner {

    /**
     * Null until setTitle is called, which then gives an untitled dialog.
     */
    private String title;

    public SearchableSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public boolean performClick() {
        final SpinnerAdapter adapter = getAdapter();
        // With no adapter, the spinner's own popup runs instead.
        if (adapter == null) {
            return super.performClick();
        }
        final List<String> labels = new ArrayList<>();
        // Entry k holds the adapter index of visible row k.
        final List<Integer> positions = new ArrayList<>();
        // The adapter shows this labels list itself, so filter changes its rows in place.
        final ArrayAdapter<String> listAdapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, labels);
        final EditText search = new EditText(getContext());
        search.setSingleLine(true);
        ListView list = new ListView(getContext());
        list.setAdapter(listAdapter);
        LinearLayout content = new LinearLayout(getContext());
        content.setOrientation(LinearLayout.VERTICAL);
        content.addView(search);
        content.addView(list);
        // An empty query matches every item, because contains("") is true.
        filter(adapter, "", labels, positions);

        final AlertDialog dialog = new AlertDialog.Builder(getContext()).setTitle(title).setView(content).create();
        search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                filter(adapter, s.toString(), labels, positions);
                // Without this call, the ListView keeps drawing the old rows.
                listAdapter.notifyDataSetChanged();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, android.view.View view, int position, long id) {
                // With items Apple, Banana and Cherry, the query "an" leaves positions [1], so
                // tapping row 0 selects Banana at index 1.
                setSelection(positions.get(position));
                dialog.dismiss();
            }
        });
        dialog.show();
        // super is skipped, so the default dropdown never opens.
        return true;
    }

    private static void filter(SpinnerAdapter adapter, String query, List<String> labels, List<Integer> positions) {
        labels.clear();
        positions.clear();
        String lowerQuery = query.toLowerCase();
        for (int i = 0; i < adapter.getCount(); i++) {
            // A null item becomes the label "null".
            String label = String.valueOf(adapter.getItem(i));
            if (label.toLowerCase().contains(lowerQuery)) {
                labels.add(label);
                positions.add(i);
            }
        }
    }
}
