package com.talmezo.fluencyflex.gui.document;

import android.util.Pair;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.talmezo.fluencyflex.R;
import com.talmezo.fluencyflex.beans.Document;

import java.util.ArrayList;
import java.util.List;

/**
 * Row layout: position 0 has view type 1, and position 1 is the info text with view type 2.
 * Position p ≥ 2 is allItems[p - 2]. Each entry pairs a view type with a value: 3 is a heading
 * whose value is a string resource id, and 4 is a document whose value indexes documents.
 */
public class SentListAdapter extends DocumentListAdapter {

	private List <Pair<Integer,Integer>> allItems = new ArrayList<>();

	private List <Document> documents = new ArrayList<>();

	@Override
	public int getItemCount() {
		int count = allItems != null ? allItems.size() : 0;
		// The two fixed rows are always present, so an empty list still has 2 items.
		return count + 2;
	}

	@Override
	public long getItemId(int position) {
		// Rows from index 2 on return the hash of a document's local document id, or of a
		// heading's string resource id; the two fixed rows return their position.
		if (position >= 2)
		{
			Pair<Integer, Integer> item = allItems.get(position-2);
			if (item.first == TYPE_ITEM)
			{
				// We get an int here, but we are targeting long id as a requirement.
				// Need to convert this to long to avoid the warning for implicit conversion
				return  (long) documents.get(item.second).getLocalDocumentId().hashCode();
			}
			else
			{
				return item.second.hashCode();
			}
		}
		return (long) position;
	}

	// Get the view type for a specific position on the RecyclerView
	@Override
	public int getItemViewType(int position) {
		if (position == 0)
		{
			return TYPE_CF_HEADER;
		}
		else if (position == 1)
		{
			return TYPE_INFO;
		}

		return allItems.get(position-2).first;
	}

	// Replace the contents of a view
	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
		if (position == 1)
		{
			InfoViewHolder holder = (InfoViewHolder)viewHolder;
			// Shows the empty-list message when no sent documents remain after filtering.
			if (allItems.size() > 0) {
				((TextView) holder.itemView).setText(holder.itemView.getContext().getString(R.string.list_info_sent));
			}
			else
			{
				((TextView) holder.itemView).setText(holder.itemView.getContext().getString(R.string.list_info_sent_empty));
			}
			return;
		}
		else if (position > 1)
		{
			Pair<Integer, Integer> item = allItems.get(position-2);
			if (item.first == TYPE_GROUP_HEADING)
			{
				InfoViewHolder holder = (InfoViewHolder)viewHolder;
				((TextView) holder.itemView).setText(holder.itemView.getContext().getString(item.second));
			}
			else
			{
				final Document document = documents.get(item.second);

				ItemViewHolder holder = (ItemViewHolder)viewHolder;
				holder.documentListViewHolder.bindDocument(document, worktypeDisplayOption);
				holder.documentListViewHolder.signatoriesTextView.setVisibility(View.GONE);
				// Listeners are set on every bind because view holders are recycled for other
				// documents.
				holder.itemView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						documentListOnTouchListener.documentClicked(document);
					}
				});
				holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
					@Override
					public boolean onLongClick(View view) {
						documentListOnTouchListener.documentLongClicked(document);
						return true;
					}
				});
			}
		}
	}

	/**
	 * Keeps only sent states, sorts, then groups them under headings in this order: transcription,
	 * signed, rejected, sent to HIM. Empty groups get no heading. For example, 2 SENTTOTX and 1
	 * SIGNED give [heading, D0, D1, heading, D2], so 7 rows in all.
	 */
	public void setDocuments(List<Document> documents) {
		// Keep only the jobs in a sent state
		List<Document> sentList = new ArrayList<>();
		for (Document document : documents) {
			switch (document.getJobWorkflowState()) {
				case SIGNED:
				case REJECTED:
				case SENTTOHIM:
				case SENTTOTX:
				case SENTTORECOG:
					sentList.add(document);
					break;
			}
		}
		// Sorting before splitting keeps the sortDocuments order within each group.
		sortDocuments(sentList);

		List<Pair<Integer, Integer>> listItems = new ArrayList<>();
		List<Document> listDocuments = new ArrayList<>();

		List<Document> signedDocuments = new ArrayList<>();
		List<Document> transcriptionDocuments = new ArrayList<>();
		List<Document> himDocuments = new ArrayList<>();
		List<Document> rejectedDocuments = new ArrayList<>();

		if (sentList.size() > 0) {
			// Setup header
			listItems.add(Pair.create(TYPE_GROUP_HEADING, R.string.sent_heading_sent_to_transcription));

			// First split out all the documents based on type ...
			for (Document document : sentList) {
				switch (document.getJobWorkflowState()) {
					case SENTTOTX:
					case SENTTORECOG:
						transcriptionDocuments.add(document);
						break;
					case SIGNED:
						signedDocuments.add(document);
						break;
					case REJECTED:
						rejectedDocuments.add(document);
						break;
					case SENTTOHIM:
						himDocuments.add(document);
						break;
				}
			}

			// Now populate the array

			// Transcription
			if (transcriptionDocuments.size() ==0)
			{
				// Index 0 is the transcription heading added above, since it is always the first
				// item.
				listItems.remove(0); // remove the heading, since we have not items
			}

			for (Document doc : transcriptionDocuments) {
				listDocuments.add(doc);
				int position = listDocuments.size()-1;
				Pair<Integer, Integer> item = Pair.create(TYPE_ITEM, position);
				listItems.add(item);
			}

			// Signed
			if (signedDocuments.size() > 0) {
				listItems.add(Pair.create(TYPE_GROUP_HEADING, R.string.sent_heading_signed));
				for (Document doc : signedDocuments) {
					listDocuments.add(doc);
					int position = listDocuments.size()-1;
					Pair<Integer, Integer> item = Pair.create(TYPE_ITEM, position);
					listItems.add(item);
				}
			}

			// Rejected
			if (rejectedDocuments.size() > 0) {
				listItems.add(Pair.create(TYPE_GROUP_HEADING, R.string.sent_heading_rejected));
				for (Document doc : rejectedDocuments) {
					listDocuments.add(doc);
					int position = listDocuments.size()-1;
					Pair<Integer, Integer> item = Pair.create(TYPE_ITEM, position);
					listItems.add(item);
				}
			}

			// Sent to HIM
			if (himDocuments.size() > 0) {
				listItems.add(Pair.create(TYPE_GROUP_HEADING, R.string.sent_heading_sent_to_him));
				for (Document doc : himDocuments) {
					listDocuments.add(doc);
					int position = listDocuments.size()-1;
					Pair<Integer, Integer> item = Pair.create(TYPE_ITEM, position);
					listItems.add(item);
				}
			}
		}

		// Both lists are replaced together so the indexes in allItems always point into the
		// matching documents list.
		this.documents = listDocuments;
		this.allItems = listItems;

		notifyDataSetChanged();
	}
}
