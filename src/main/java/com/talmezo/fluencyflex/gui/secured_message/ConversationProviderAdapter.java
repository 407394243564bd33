package com.talmezo.fluencyflex.gui.secured_message;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.talmezo.fluencyflex.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter class for list of conversation groups
 */

public class ConversationProviderAdapter extends BaseAdapter {

	/**
	 * List of provider using in chat
	 */
	List<ConversationGroup> providers = new ArrayList<>();
	
	/**
	 * Application context
	 */
	Context context;
	
	/**
	 * {@link LayoutInflater} instance to load layout view
	 */
	LayoutInflater inflater;
	
	/**
	 * Default constructor
	 * 
	 * @param context Context, Where layout view is required
	 * @param providers List of providers
	 */
	public ConversationProviderAdapter(Context context, List<ConversationGroup> providers) {
		// Setting our locally, received provide list
		this.providers = providers;
		// Setting our local context, received from the view being adapted to
		this.context = context;
		// Loading layout view inflater using current application context
		this.inflater = LayoutInflater.from(this.context);
	}
	
	/**
	 * Adds the passed providers to the adapter list and refreshes the adapter
	 * @param providers List of provider 
	 */
	public void addAll(List<ConversationGroup> providers) {
		// If provider list is null, just return without refresh.
		if(providers == null) {
			// A null list returns before notifyDataSetChanged, so the view is not redrawn.
			return;
		}
		// Checking, If provider is null
		if(this.providers == null) {
			// Make a new empty { ArrayList object } for provider list
			this.providers = new ArrayList<>();
		}
		// Adding received providers to our list
		this.providers.addAll(providers);
		// Implementing redraw for the data
		notifyDataSetChanged();
	}
	
	/**
	 * Clear all list item from adapter
	 */
	public void clearAll() {
		// If provider list is null, just return without remove.
		if(this.providers == null) {
			// With no list held there is nothing to clear or redraw. Otherwise the clear below
			// empties the caller's own list, because the constructor keeps the reference without
			// copying it.
			return;
		}
		// Remove all data from provider list
		this.providers.clear();
		// Implementing redraw for the adapter
		notifyDataSetChanged();
	}
	
	/**
	 * Update background for the selected item
	 */
	public void clearSelection() {
		//Run loop for every providers
		for(int index=0 ; index<getCount() ; index++) {
			// Retrieving selected view object 
			View selectedView = getView(index, null, null);
			// Checking, if selected view object is null
			if(selectedView != null) {
				// Update background background
				selectedView.setBackgroundColor(context.getResources().getColor(R.color.list_background_color));
			}
		}
		// Redraw the rows shown on screen so their backgrounds are reset
		notifyDataSetChanged();
	}

	/**
	 * The count is the live size of the list passed in, so changes the owner makes to that list
	 * show after notifyDataSetChanged.
	 */
	@Override
	public int getCount() {
		// Returning size of our providers list 
		return this.providers.size();
	}

	/**
	 * Position must be within 0 to getCount() - 1, or List.get throws IndexOutOfBoundsException.
	 */
	@Override
	public ConversationGroup getItem(int position) {
		// Returning provider
		return providers.get(position);
	}

	/**
	 * Every row reports id 0, so ids cannot tell rows apart. hasStableIds stays false, as
	 * inherited from BaseAdapter.
	 */
	@Override
	public long getItemId(int position) {
		return 0;
	}

	/**
	 * A newly inflated row stores its holder in the tag, so a recycled row skips the view lookups.
	 * The background is reset to transparent on every bind, so a recycled row does not keep a
	 * color from an earlier position.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Declare layout view
		View viewLayout = null;
		// Declare layout view holder object 
		ConversationViewHolder conversationViewHolder = null;
		// Checking, if convert view object is null
		if(convertView == null) {
			// Loading chat provider result item view layout
			convertView = viewLayout = this.inflater.inflate(R.layout.chat_provider_search_result_item, parent, false);
			// Make an layout view holder object
			conversationViewHolder = new ConversationViewHolder(viewLayout);
			// Set view holder object to the layout view, So that we can find view in later with out find by id 
			viewLayout.setTag(conversationViewHolder);
		} else {
			// Set view holder object to the layout view
			conversationViewHolder = (ConversationViewHolder) convertView.getTag();
			// Setting convert view layout as up coming view object
			viewLayout = convertView;
		}
		// Color background code
		viewLayout.setBackgroundColor(Color.TRANSPARENT);
		// Retrieve individual conversation group from our provider list 
		ConversationGroup conversationGroup = getItem(position);
		// Setting name with group name
		conversationViewHolder.nameText.setText(conversationGroup.getGroupName());
		
		// Returning default view
		return viewLayout;
	}
	
	/**
	 * Conversation layout view holder class 
	 */
	private class ConversationViewHolder {

		/**
		 * Provider name
		 */
		TextView nameText;
		
		/**
		 * Default constructor
		 * @param view Layout view
		 */
		public ConversationViewHolder(View view) {
			
			// Only the name view is kept in the holder, and getView sets nothing else on the row.
			this.nameText = (TextView) view.findViewById(R.id.provider_name_text_view_item);
		
			TextView specialityText = (TextView) view.findViewById(R.id.speciality_text_view_item);
					
			ImageView image = (ImageView) view.findViewById(R.id.chatImageView);
		}
	}
}
