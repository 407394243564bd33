/*
 * Cancellable dialog that lists Capd alerts in a vertical RecyclerView, each row showing a title
 * and a detail text. setAlertItems turns the items into title and message pairs and refreshes the
 * list. The tap listener from setTapListner is attached to rows when they are created, so it
 * reaches only rows inflated after it is set. Detail text containing a less-than sign is rendered
 * as HTML; otherwise words marked with double asterisks are shown bold and the asterisks are
 * removed.
 */
package com.talmezo.fluencyflex.gui.document;

import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.util.Pair;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.talmezo.fluencyflex.R;
import com.talmezo.fluencyflex.beans.CapdAlertItem;
import com.talmezo.fluencyflex.gui.BaseDialogFragment;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CapdListDialogFragment extends BaseDialogFragment {

    private static final Logger logger = LoggerFactory.getLogger(FESRNormalsListDialogFragment.class.getSimpleName());

    @BindView(R.id.capd_alerts_listView) RecyclerView recyclerView;
    private View.OnClickListener itemTapListener = null;
    /**
     * Created along with the fragment, so setAlertItems can be called before onCreateView has run.
     */
    private CapdListAdapter adapter = new CapdListAdapter();

    public CapdListDialogFragment(){
        this.setCancelable(true);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.capd_alert_dialog_list, container, false);
        // Binds the @BindView field, so recyclerView is usable only after this call.
        ButterKnife.bind(this,view);

        // Tells the RecyclerView that its size does not depend on adapter contents, letting it
        // skip a relayout on data changes.
        recyclerView.setHasFixedSize(true);

        LinearLayoutManager linerLayoutManager = new LinearLayoutManager(getActivity());
        linerLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(linerLayoutManager);
        recyclerView.setAdapter(adapter);
        this.setCancelable(true);

        return view;
    }

    public void setAlertItems(List<CapdAlertItem> items){
        adapter.setAlerts(items);
    }

    public void setTapListner(View.OnClickListener listner){

        this.itemTapListener = listner;
    }

     class CapdListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private List<Pair<String,String>> pairs = new ArrayList<>();

        public CapdListAdapter(){

            this.setHasStableIds(false);
        }

        private void populate(List<CapdAlertItem> items){

            // Each populate call replaces all pairs, and the pairs follow the order of items.
            pairs.clear();

            for (int i = 0; i < items.size(); i++){

                CapdAlertItem item = items.get(i);

                Pair<String,String> pair = Pair.create(item.getAlertTitle(),item.getAlertMessageText());
                pairs.add(pair);
            }

            notifyDataSetChanged();
        }

        public void setAlerts(List<CapdAlertItem> items){

            populate(items);
        }

        @Override
        public long getItemId(int position) {
            // Position is returned as id, but stable ids are turned off in the constructor.
            return position;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.capd_search_result_item, parent, false);

            // The listener is fixed when a holder is created, and recycled holders keep whatever
            // listener was set at that time.
            if(itemTapListener != null)
                view.setOnClickListener(itemTapListener);

            return new CapdListItemHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

            // Title and detail come from the pair built in populate, in item order.
            Pair<String,String> pair = pairs.get(position);

            ((CapdListItemHolder)holder).textView.setText(pair.first);

            // Plain text gets words marked with "**" shown bold; anything else is rendered as HTML
            if(!pair.second.contains("<"))
            {
                SpannableStringBuilder str = null;
                // Splits on runs of whitespace so each marked word is checked on its own.
                String[] wordList = pair.second.split("\\s+");

                str = new SpannableStringBuilder(pair.second);
                for (String word : wordList) {
                    try
                    {
                        if(word.contains("**"))
                        {
                            // The span runs from the first occurrence of the word in the text,
                            // asterisks included, and stays aligned because the asterisks are
                            // removed only after all spans are set. For example, in "take **two**
                            // daily" the span runs from 5 to 12.
                            str.setSpan(new StyleSpan(Typeface.BOLD), pair.second.indexOf(word), pair.second.indexOf(word) + word.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                        }
                    }
                    catch (Exception e)
                    {
                        logger.error("exception while applying bold format", e.getCause());
                    }
                }
                // Strip the asterisk markers
                for (int i = 1; i<str.length(); i++) {
                    try {
                        // Deleting each "**" pair through the SpannableStringBuilder shifts the
                        // spans along with the text, so the bold still covers the word.
                        if (str.charAt(i - 1) == '*' && str.charAt(i) == '*') {
                            str.replace(i - 1, i + 1, "");
                        }
                    }
                    catch (Exception e) {
                        logger.error("exception while replacing asterisk", e.getCause());
                    }
                }
                ((CapdListItemHolder) holder).detailTextView.setText(str);
            }
            else
            ((CapdListItemHolder)holder).detailTextView.setText(Html.fromHtml(pair.second));
        }

        @Override
        public int getItemCount() {
            return pairs.size();
        }

        class CapdListItemHolder extends RecyclerView.ViewHolder{


            @BindView(R.id.capd_message_text_view_item) TextView textView;
            @BindView(R.id.capd_message_text_view_item_detail) TextView detailTextView;

            public CapdListItemHolder(View view){
                super(view);
                ButterKnife.bind(this,view);
            }
        }
    }
}
