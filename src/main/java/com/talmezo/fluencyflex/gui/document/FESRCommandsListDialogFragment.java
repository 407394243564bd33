/*
 * A dialog lists FESR commands grouped under headings, all read from string-array resources. The
 * adapter reads the fesr_commands_headings array and, for each heading index i, the arrays named
 * fesr_command_text_i and fesr_command_detail_i. It flattens them into one list of (type, index)
 * pairs. The RecyclerView shows that list with two view types, headings and two-line command rows,
 * and the left button dismisses the dialog.
 */
package com.talmezo.fluencyflex.gui.document;

import androidx.core.util.Pair;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.talmezo.fluencyflex.R;
import com.talmezo.fluencyflex.gui.BaseDialogFragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@SuppressWarnings("unused")
public class FESRCommandsListDialogFragment extends BaseDialogFragment {

    /**
     * Cancelable, so the back key can close the dialog as well as the left button.
     */
    public FESRCommandsListDialogFragment() {
        setCancelable(true);
    }

    @BindView(R.id.commands_list_view)
    RecyclerView recyclerView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_fesr_commands_list, container, false);

        ButterKnife.bind(this, view);

        // The list is loaded once in the adapter constructor and does not change afterwards.
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        // The adapter reads resources through the fragment in its constructor, so it must be built
        // while the fragment is attached, as it is in onCreateView.
        CommandsListAdapter adapter = new CommandsListAdapter();
        recyclerView.setAdapter(adapter);

        return view;
    }

    @OnClick(R.id.btn_left)
    void cancelTapped() {
        dismiss();
    }

    class CommandsListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        /**
         * These values serve both as the first element of each items pair and as the RecyclerView
         * view types.
         */
        private final static int ITEM_TYPE_HEADING = 0;
        private final static int ITEM_TYPE_ITEM = 1;

        private List<String> headings;

        private List<String> texts;
        private List<String> detailTexts;

        // Pairs of (item type, index into headings or texts)
        private List<Pair<Integer, Integer>> items;

        public CommandsListAdapter() {
            // Ids come from getItemId, which hashes the row's text.
            setHasStableIds(true);

            this.texts = new ArrayList<>();
            this.detailTexts = new ArrayList<>();
            this.items = new ArrayList<>();

            loadItems();
        }

        private void loadItems() {
            // Package and type name are taken from the headings array, so the per-heading arrays
            // are looked up as the same kind of resource in the same package.
            String packageName = getResources().getResourcePackageName(R.array.fesr_commands_headings);
            String resourceType = getResources().getResourceTypeName(R.array.fesr_commands_headings);

            this.texts.clear();
            this.detailTexts.clear();
            this.items.clear();

            String[] texts;
            String[] detailTexts;

            this.headings = Arrays.asList(getResources().getStringArray(R.array.fesr_commands_headings));

            // Example: headings [A, B], with text_0 holding two entries and text_1 one, give items
            // (H,0) (I,0) (I,1) (H,1) (I,2); item indices run on across all headings.
            for (int i = 0; i < this.headings.size(); i++) {
                this.items.add(Pair.create(ITEM_TYPE_HEADING, i));

                // Get items
                texts = getResources().getStringArray(getResources().getIdentifier("fesr_command_text_" + i, resourceType, packageName));
                // getIdentifier returns 0 for a missing name and getStringArray then throws
                // Resources.NotFoundException, so every heading index needs both arrays.
                detailTexts = getResources().getStringArray(getResources().getIdentifier("fesr_command_detail_" + i, resourceType, packageName));

                // The detail array must have at least as many entries as the text array; extra
                // detail entries are ignored.
                for (int surrogate = 0; surrogate < texts.length; surrogate++) {
                    this.items.add(Pair.create(ITEM_TYPE_ITEM, this.texts.size()));
                    this.texts.add(texts[surrogate]);
                    this.detailTexts.add(detailTexts[surrogate]);
                }
            }

            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            return this.items.size();
        }

        @Override
        public long getItemId(int position) {
            Pair<Integer, Integer> item = this.items.get(position);
            // The id is the hash of the displayed string, so two rows showing the same string
            // share an id.
            return item.first == ITEM_TYPE_HEADING ? this.headings.get(item.second).hashCode() : this.texts.get(item.second).hashCode();
        }

        @Override
        public int getItemViewType(int position) {
            return this.items.get(position).first;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            Pair<Integer, Integer> item = this.items.get(position);
            // The holder type follows from getItemViewType, so these casts match what
            // onCreateViewHolder built.
            if (item.first == ITEM_TYPE_HEADING) {
                HeadingHolder headingHolder = (HeadingHolder) holder;
                // The heading layout's root view must be a TextView, as this cast requires.
                TextView headingTextView = (TextView) headingHolder.itemView;
                headingTextView.setText(this.headings.get(item.second));
            } else {
                CommandsListItemHolder viewHolder = (CommandsListItemHolder) holder;
                viewHolder.textView.setText(this.texts.get(item.second));
                viewHolder.detailTextView.setText(this.detailTexts.get(item.second));
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == ITEM_TYPE_HEADING) {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.dialog_list_group_heading, parent, false);
                return new HeadingHolder(view);
            } else {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.dialog_list_item_with_details, parent, false);
                return new CommandsListItemHolder(view);
            }
        }

        class HeadingHolder extends RecyclerView.ViewHolder {
            public HeadingHolder(View itemView) {
                super(itemView);
            }
        }

        /**
         * Its two fields are filled by ButterKnife.bind in the constructor, through the generated
         * view binding.
         */
        class CommandsListItemHolder extends RecyclerView.ViewHolder {
            @BindView(R.id.dialog_list_item_with_details_text)
            TextView textView;

            @BindView(R.id.dialog_list_item_with_details_detail_text)
            TextView detailTextView;

            public CommandsListItemHolder(View itemView) {
                super(itemView);

                ButterKnife.bind(this, itemView);
            }

        }
    }

}
