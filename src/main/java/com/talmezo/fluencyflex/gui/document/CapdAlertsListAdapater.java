/*
 * ListView adapter that shows each CapdAlertItem as a title and message text in one row layout,
 * reusing inflated rows through a holder stored in each view's tag. addAll replaces the contents
 * and refreshes the list.
 */
package com.talmezo.fluencyflex.gui.document;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.talmezo.fluencyflex.R;
import com.talmezo.fluencyflex.beans.CapdAlertItem;

import java.util.ArrayList;
import java.util.List;

public class CapdAlertsListAdapater extends BaseAdapter {

    Context context;
    List<CapdAlertItem> alerts = new  ArrayList<>();
    LayoutInflater inflater;

    public CapdAlertsListAdapater(Context context, List<CapdAlertItem> alerts) {

        // The caller's list is kept by reference, so addAll later clears and refills that same
        // list object.
        this.alerts = alerts;
        this.context = context;
        inflater = LayoutInflater.from(this.context);
    }

    public void addAll(List<CapdAlertItem> alerts)
    {
        if (this.alerts == null)
            this.alerts = new ArrayList<>(alerts);
        // Clearing before adding makes addAll replace the contents rather than append to them.
        this.alerts.clear();
        this.alerts.addAll(alerts);
        notifyDataSetChanged();
    }


    @Override
    public int getCount() {
        return alerts.size();
    }

    @Override
    public CapdAlertItem getItem(int i) {
        return alerts.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public View getView(int position, View itemView, ViewGroup viewGroup) {
        AlertItemViewHolder holder;
        // A new row is inflated and its holder stored as the tag, while a recycled row hands back
        // its holder, avoiding findViewById on each call.
        if (itemView == null) {
            itemView = inflater.inflate(R.layout.capd_search_result_item, viewGroup, false);
            holder = new AlertItemViewHolder(itemView);
            itemView.setTag(holder);
        } else {
            holder = (AlertItemViewHolder) itemView.getTag();
        }

        CapdAlertItem alertItem = getItem(position);

        holder.messageView.setText(alertItem.getAlertTitle());
        holder.detailView.setText(alertItem.getAlertMessageText());

        return itemView;
    }


    private class AlertItemViewHolder {

        TextView messageView;
        TextView detailView;

        public AlertItemViewHolder(View view) {
            messageView = (TextView) view.findViewById(R.id.capd_message_text_view_item);
            detailView = (TextView) view.findViewById(R.id.capd_message_text_view_item_detail);
        }
    }
}
