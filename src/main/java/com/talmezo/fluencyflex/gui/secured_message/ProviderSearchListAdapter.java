/*
 * Turns a list of Physician objects into rows showing name with credentials, an optional specialty
 * and an offline or default status icon. The constructor's list is held by reference, so the owner
 * changes it in place and then calls addAll or clearSelection, which only ask the list view to
 * redraw. Row views are recycled through a ProviderResultHolder kept in each view's tag.
 */
package com.talmezo.fluencyflex.gui.secured_message;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.talmezo.fluencyflex.R;
import com.talmezo.fluencyflex.beans.Physician;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.text.WordUtils;

public class ProviderSearchListAdapter extends BaseAdapter{

		List<Physician> providers = new ArrayList<>();
		LayoutInflater inflater;
	    Context context;
		
	    public ProviderSearchListAdapter(Context context, List<Physician> providers) {
	    	this.providers=providers;
	        this.context = context;
	        this.inflater = LayoutInflater.from(this.context);
	    }
	    
		/**
		 * Redraws from the shared list; a null argument returns without redrawing, and a null list
		 * is replaced by an empty one first.
		 */
		public void addAll(List<Physician> addedLocations) {
				if (addedLocations == null) {
					return;
				}
				if(providers==null) {
					providers=new ArrayList<Physician>();
				}
				notifyDataSetChanged();
		}
		
		/**
		 * Empties the list it was given, which is the owner's list too.
		 */
		public void clearAll() {
			if(providers != null) {
				providers.clear();
				notifyDataSetChanged();
			}
		}

	@Override
	public int getCount() {
		return providers.size();
	}
	public void clearSelection(){
		notifyDataSetChanged();
	}

	@Override
	public Physician getItem(int position) {
		return providers.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0; the activity's click handlers index rows by position instead.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ProviderResultHolder holder;	
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.chat_provider_search_result_item, parent,
				false);
			holder = new ProviderResultHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ProviderResultHolder) convertView.getTag();
		}
		// Reset because a recycled view may still carry a selection colour set by the activity.
		convertView.setBackgroundColor(Color.TRANSPARENT);
		Physician physician = getItem(position);
		// Any value other than "Offline" restores the icon the layout had when the holder was
		// built.
		if(physician.getSuffix().equals("Offline")) {
			holder.statusImageView.setImageResource(R.drawable.chat_user_status_offline);
		} else {
			holder.statusImageView.setImageDrawable(holder.defaultStatusDrawable);
		}
		holder.nameView.setText((physician.getDisplayNameWithCredentials()));
		if(physician.getSpecialty() != null && physician.getSpecialty().length() >0) {
			holder.specialtyView.setVisibility(View.VISIBLE);
			// Lowercased, then capitalised word by word, so "FAMILY MEDICINE" becomes "Family
			// Medicine".
			holder.specialtyView.setText(WordUtils.capitalizeFully(physician.getSpecialty().toLowerCase()));
		} else {
			holder.specialtyView.setVisibility(View.GONE);
		}

		return convertView;
	}
	
    private class ProviderResultHolder {
        TextView nameView;
        TextView specialtyView;
        ImageView statusImageView;
        Drawable defaultStatusDrawable;


        public ProviderResultHolder(View theView) {
            this.nameView = (TextView) theView.findViewById(R.id.provider_name_text_view_item);
            this.specialtyView = (TextView) theView.findViewById(R.id.speciality_text_view_item);
            this.statusImageView = (ImageView) theView.findViewById(R.id.chatImageView);
            // Captures the layout's original icon, so that a recycled row can be switched back
            // from the offline icon.
            this.defaultStatusDrawable = this.statusImageView.getDrawable();

        }
    }
}
