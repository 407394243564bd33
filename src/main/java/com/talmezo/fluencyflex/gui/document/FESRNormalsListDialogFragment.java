/*
 * Shows a dialog listing Normal items grouped into up to three titled sections, and reports the
 * tapped item to a handler. setNormals hands the list to the inner adapter. The adapter splits the
 * items by type, sorts each group by name, and builds a flat row table in which each row points at
 * either a heading or an item. The RecyclerView reads that table for counts, ids, view types and
 * binding. A tap on an item calls the handler from setNormalSelectionHandler, if one is set, then
 * closes the dialog, which also drops the handler.
 */
package com.talmezo.fluencyflex.gui.document;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.util.Pair;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.talmezo.fluencyflex.DependencyInjectionDelegate;
import com.talmezo.fluencyflex.R;
import com.talmezo.fluencyflex.beans.Normal;
import com.talmezo.fluencyflex.gui.BaseDialogFragment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FESRNormalsListDialogFragment extends BaseDialogFragment {
    private static final Logger logger = LoggerFactory.getLogger(com.talmezo.fluencyflex.gui.document.FESRNormalsListDialogFragment.class.getSimpleName());

    /**
     * Created with the fragment, so setNormals works even before onCreateView; the RecyclerView
     * attaches to this same instance later.
     */
    private NormalsAdapter adapter = new NormalsAdapter();

    //injected members
    private Context appContext;

    //UI members
    @BindView(R.id.normals_list_view)
    RecyclerView recyclerView;
    private NormalSelectionHandler normalSelectionHandler;

    public FESRNormalsListDialogFragment() {
        this.setCancelable(true);
        // Application context from the dependency component; the adapter uses it to look up the
        // section title strings without needing an attached activity.
        this.appContext = DependencyInjectionDelegate.getDataAccessComponent().applicationContext();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View fragmentView = inflater.inflate(R.layout.dialog_normals_list, container, false);
        ButterKnife.bind(this,fragmentView);
        // Tells RecyclerView that adapter changes do not alter its own size, so it can skip
        // relayout of itself on content changes.
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setAdapter(adapter);
        return fragmentView;
    }

    @OnClick(R.id.normals_list_cancel_button)
    void cancelTapped(){
        closeDialog();
    }

    private void closeDialog() {
        // Drops the handler so the dialog does not keep the caller alive after dismissal; a reused
        // dialog needs the handler set again.
        this.normalSelectionHandler = null;
        this.dismiss();
    }

    public void setNormalSelectionHandler(NormalSelectionHandler normalSelectionHandler) {
        this.normalSelectionHandler = normalSelectionHandler;
    }

    public void setNormals(List<Normal> normals) {
        this.adapter.setNormals(normals);
    }

    /**
     * Flattens headings and items into one list. Each row in rowIndexes is a pair (kind, index):
     * kind 0 is a heading indexing sectionTitles, kind 1 is an item indexing normalItems.
     */
    class NormalsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private List<String> sectionTitles = new ArrayList<>();
        private List<Normal> normalItems = new ArrayList<>();
        /**
         * For example, rows [(0,0),(1,0),(1,1),(0,1),(1,2)] mean heading 0, items 0 and 1, heading
         * 1, item 2.
         */
        private List<Pair<Integer,Integer>> rowIndexes = new ArrayList<>();

        public NormalsAdapter() {
            super();
            this.setHasStableIds(true);
        }

        /**
         * Rebuilds all three lists from scratch each call. For example, input [B mine, A mine, C
         * company] gives titles [mine, location], items [A, B, C] and rows
         * (0,0),(1,0),(1,1),(0,1),(1,2), so five rows. An empty input leaves zero rows. A type
         * matched by none of the three cases is left out.
         */
        public void setNormals(List<Normal> normals) {
            logger.info("Setting normals: " + normals);
            this.sectionTitles.clear();
            this.normalItems.clear();
            this.rowIndexes.clear();

            List<Normal> myNormals = new ArrayList<>();
            List<Normal> globalNormals = new ArrayList<>();
            List<Normal> locationNormals = new ArrayList<>();

            for (Normal normal : normals) {
                switch (normal.getType()) {
                    case DICTATOR:
                        myNormals.add(normal);
                        break;
                    case WORKTYPE:
                        globalNormals.add(normal);
                        break;
                    case COMPANY:
                        locationNormals.add(normal);
                        break;
                }
            }
            Comparator<Normal> normalComparator = new Comparator<Normal>() {
                @Override
                public int compare(Normal o1, Normal o2) {
                    // Natural String order, case-sensitive, so "Zeta" sorts before "alpha".
                    return o1.getName().compareTo(o2.getName());
                }
            };
            Collections.sort(myNormals, normalComparator);
            Collections.sort(globalNormals, normalComparator);
            Collections.sort(locationNormals, normalComparator);

            //prepare array of objects needed by this recycler view.
            if(myNormals.size() > 0) {
                rowIndexes.add(Pair.create(0,sectionTitles.size()));//heading in row indexes refers to indexOf section title
                sectionTitles.add(appContext.getString(R.string.string_mine));
                for (Normal normal : myNormals) {
                    rowIndexes.add(Pair.create(1,normalItems.size()));//list item in row indexes refers to indexOf normal
                    normalItems.add(normal);
                }
            }
            if(globalNormals.size() > 0) {
                rowIndexes.add(Pair.create(0,sectionTitles.size()));
                sectionTitles.add(appContext.getString(R.string.string_doc_type));
                for (Normal normal : globalNormals) {
                    rowIndexes.add(Pair.create(1,normalItems.size()));//list item in row indexes refers to indexOf normal
                    normalItems.add(normal);
                }
            }
            if(locationNormals.size() > 0) {
                rowIndexes.add(Pair.create(0,sectionTitles.size()));
                sectionTitles.add(appContext.getString(R.string.string_loc_normal));
                for (Normal normal : locationNormals) {
                    rowIndexes.add(Pair.create(1,normalItems.size()));//list item in row indexes refers to indexOf normal
                    normalItems.add(normal);
                }
            }

            // Full refresh; with stable ids the RecyclerView can still match rows that kept their
            // id.
            this.notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            return rowIndexes.size();
        }

        @Override
        public long getItemId(int position) {
            // A heading's id is its title's hash and an item's id is the Normal's hash, matching
            // the stable-id mode set in the constructor.
            Pair<Integer, Integer> rowIndex = rowIndexes.get(position);
            int type = rowIndex.first;
            if (type == 0) {
                //its a header, get the title from the sectionTitle and use its hash code.
                return sectionTitles.get(rowIndex.second).hashCode();
            } else {
                //Use the normal's hash code as the ID.
                return normalItems.get(rowIndex.second).hashCode();
            }
        }

        @Override
        public int getItemViewType(int position) {
            // Returns 0 for a heading and 1 for an item; onCreateViewHolder chooses the layout
            // from these same values.
            return rowIndexes.get(position).first;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            Pair<Integer,Integer> rowIndex = rowIndexes.get(position);
            if(rowIndex.first == 0) {
                //its a header, get the title from the sectionTitle
                HeadingViewHolder headingViewHolder = (HeadingViewHolder)holder;
                ((TextView) headingViewHolder.itemView).setText(sectionTitles.get(rowIndex.second));
            } else {
                //Get the normal and place its name in the cell.
                ItemViewHolder viewHolder = (ItemViewHolder) holder;
                final Normal normal = normalItems.get(rowIndex.second);
                ((TextView)viewHolder.itemView).setText(normal.getName());
                // Set on every bind because holders are reused across positions; the captured
                // final normal is the one for this position.
                viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The handler may be null if it was never set or was already cleared; the
                        // dialog closes either way.
                        if(normalSelectionHandler != null) {
                            normalSelectionHandler.normalSelected(normal);
                        }
                        closeDialog();
                    }
                });
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Any type other than 0 gets an item holder.
            if(viewType == 0) {
                //if it is a heading, return that.
                View headerView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.dialog_list_group_heading, parent, false);
                return new HeadingViewHolder(headerView);
            } else {
                //assuming item view type = 1, return a list item holder.
                View itemView = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.dialog_list_item, parent, false);
                return new ItemViewHolder(itemView);
            }
        }

        class HeadingViewHolder extends RecyclerView.ViewHolder {

            public HeadingViewHolder(View itemView) {
                super(itemView);
            }
        }
        class ItemViewHolder extends RecyclerView.ViewHolder {

            public ItemViewHolder(View itemView) {
                super(itemView);
            }
        }
    }

    /**
     * Receives the tapped Normal once per tap, before the dialog is dismissed.
     */
    public interface NormalSelectionHandler {
        void normalSelected(Normal normal);
    }
}
