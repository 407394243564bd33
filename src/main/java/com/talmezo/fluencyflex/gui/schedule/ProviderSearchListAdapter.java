/*
 * Shows a list of physicians with two heading rows, one for recent searches and one for search
 * results, and sends taps on physician rows back to whichever of two activities hosts the list.
 * The kind of each row is chosen from its position alone: position 0 and position
 * cachedProviders.size()+1 are headings, and every other position is a physician row read from
 * providers at that same position. The host replaces data through addAll, addCachedProviders and
 * clearAll, and each of these refreshes the list. The cached list's size only decides where the
 * second heading falls.
 */
package com.talmezo.fluencyflex.gui.schedule;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.talmezo.fluencyflex.R;
import com.talmezo.fluencyflex.beans.Physician;
import com.talmezo.fluencyflex.gui.document.AddRemoveCCActivity;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.text.WordUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ProviderSearchListAdapter extends BaseAdapter {

    private static final Logger logger = LoggerFactory.getLogger(ProviderSearchListAdapter.class.getSimpleName());
    private static final int TYPE_CACHE_HEADER = 0;
    private static final int TYPE_SEARCH_RESULT_HEADER = 1;
    private static final int TYPE_ITEM = 2;
    /**
     * Once the constructor runs, both lists are the caller's own list objects, so the clear calls
     * below also empty the caller's lists.
     */
    List<Physician> providers = new ArrayList<>();
    List<Physician> cachedProviders = new ArrayList<>();
    Context context;
    LayoutInflater inflater;
    Boolean isResident = false;

    public ProviderSearchListAdapter(Context context, List<Physician> providers, List<Physician> cachedProviders,Boolean isResident) {
        this.providers = providers;
        this.context = context;
        this.inflater = LayoutInflater.from(this.context);
        this.cachedProviders = cachedProviders;
        this.isResident=isResident;
    }

    public void addAll(List<Physician> physicians) {
        // A null list is replaced before clearing, so after the clear and addAll that follow,
        // providers holds the given physicians either way.
        if(this.providers==null){
            this.providers = new ArrayList<>(physicians);
        }
        this.providers.clear();
        this.providers.addAll(physicians);
        notifyDataSetChanged();
    }
    public void addCachedProviders(List<Physician> cachedPhysicians) {
        // Unlike addAll there is no null check here, so cachedProviders must not be null when this
        // is called.
        this.cachedProviders.clear();
        this.cachedProviders.addAll(cachedPhysicians);
        notifyDataSetChanged();
    }

    public void clearAll() {
        if (this.providers != null) {
            this.providers.clear();
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        // The count comes from providers alone, and physician rows read providers at their own
        // position, so heading positions also use up indexes of providers.
        return providers.size();
    }

    @Override
    public Physician getItem(int i) {
        return providers.get(i);
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }


    @Override
    public int getItemViewType(int position) {
        // With two cached providers, position 0 is the recent-searches heading, 1 and 2 are rows,
        // 3 (2 + 1) is the search-results heading, and 4 onward are rows.
        if (position == 0) {
            return TYPE_CACHE_HEADER;
        } else if (position == cachedProviders.size() + 1) {
            return TYPE_SEARCH_RESULT_HEADER;
        } else {
            return TYPE_ITEM;
        }
    }

    @Override
    public View getView(int position, View view, final ViewGroup viewGroup) {
        // A new row is inflated on each call and the recycled view passed in is not reused, so no
        // text or listeners from an earlier row carry over.
        int type = getItemViewType(position);
        switch (type) {
            case TYPE_CACHE_HEADER:
                view = inflater.inflate(R.layout.provider_search_list_heading, viewGroup, false);
                HeaderViewHolder viewHolder = new HeaderViewHolder(view);
                viewHolder.headerTextView.setText(context.getString(R.string.recent_searches));
                break;
            case TYPE_SEARCH_RESULT_HEADER:
                view = inflater.inflate(R.layout.provider_search_list_heading, viewGroup, false);
                viewHolder = new HeaderViewHolder(view);
                viewHolder.headerTextView.setText(context.getString(R.string.search_results));
                break;
            case TYPE_ITEM:
                view = inflater.inflate(R.layout.provider_search_result_item, viewGroup, false);
                ProviderViewHolder providerViewHolder = new ProviderViewHolder(view);
                view.setTag(providerViewHolder);
                view.setBackgroundColor(Color.TRANSPARENT);
                final Physician physician = getItem(position);
                providerViewHolder.providerNameTextView.setText(physician.getDisplayNameWithCredentials());
                providerViewHolder.specialityTextView.setVisibility(View.VISIBLE);

              // set the address
                String address = String.format(" %s %s %s %s",physician.getAddressLine1(),
                        physician.getAddressLine2(),
                        physician.getAddressLine3(),
                        physician.getAddressLine4());
                // The specialty is lowered and then title-cased, so FAMILY MEDICINE shows as
                // Family Medicine, and a null specialty would throw here. The four address lines
                // above are joined with spaces, and String.format prints a null line as the word
                // null.
                String specialty = WordUtils.capitalizeFully(physician.getSpecialty().toLowerCase());
                providerViewHolder.specialityTextView.setText(String.format("%s %s",specialty,address));

                // A tap on the row and a tap on the name text both reach setTouchListener with
                // this row's position and physician.
                view.setOnClickListener(v -> setTouchListener(context, v,position, physician));
                providerViewHolder.providerNameTextView.setOnClickListener(v -> setTouchListener(context,v,position, physician));

                // The long press is consumed only inside AddRemoveCCActivity. Returning false
                // anywhere else leaves the press unhandled, so the platform can pass it on.
                view.setOnLongClickListener(v -> {
                    if (context instanceof AddRemoveCCActivity) {
                        setLongTouchListener(context,v, physician);
                        return true;
                    } else {
                        return false;
                    }
                });
                break;
        }

        return view;
    }

    public void setLongTouchListener(Context context, View view, Physician physician) {
        logger.debug("on long touch:" + context);
        if (context instanceof AddRemoveCCActivity) {
            ((AddRemoveCCActivity) context).returnOnLongTouch(view,physician);
        }
    }

    /**
     * Hosts other than these two activities get no callback. ProviderSearchActivity receives only
     * the physician, while AddRemoveCCActivity also gets the tapped view and the list position.
     */
    public void setTouchListener(Context context,View view,int position,  Physician physician) {
        logger.debug("on touch:" + context);
        if (context instanceof ProviderSearchActivity) {
            ((ProviderSearchActivity) context).returnOnTouch(physician);
        } else if (context instanceof AddRemoveCCActivity) {
            ((AddRemoveCCActivity) context).returnOnTouch(view,position,physician);
        }

    }

    private class HeaderViewHolder {
        TextView headerTextView;

        public HeaderViewHolder(View view) {
            headerTextView = (TextView) view.findViewById(R.id.header_item);
        }
    }

    private class ProviderViewHolder {
        TextView providerNameTextView;
        TextView specialityTextView;

        public ProviderViewHolder(View view) {
            providerNameTextView = (TextView) view.findViewById(R.id.provider_name_text_view_item);
            specialityTextView = (TextView) view.findViewById(R.id.speciality_text_view_item);
        }
    }
}
