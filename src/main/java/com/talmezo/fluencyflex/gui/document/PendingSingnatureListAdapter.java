/*
 * Feeds a RecyclerView with documents awaiting signature, grouped into up to three titled
 * sections, and lets the user select documents by long click. setDocuments flattens the three
 * lists into allItems, and two fixed rows come first, so adapter position p maps to allItems[p -
 * 2]. Selection is kept as local document ids, and each bind repaints a reused card from them.
 */
package com.talmezo.fluencyflex.gui.document;

import android.util.Pair;
import android.view.View;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.talmezo.fluencyflex.R;
import com.talmezo.fluencyflex.beans.Document;

import java.util.ArrayList;
import java.util.List;

public class PendingSingnatureListAdapter extends DocumentListAdapter
{

	private List<Document> allDocuments = new ArrayList<Document>();
	// Each item: (view type, section title resource id or index into allDocuments)
	private List<Pair<Integer, Integer>> allItems = new ArrayList<Pair<Integer, Integer>>();

	/**
	 * Cards currently painted as selected, kept only so clearSelection can repaint them;
	 * selectedIds is what decides selection.
	 */
	private List<CardView> selectedList = new ArrayList<CardView>();

	// Local document ids of the documents selected by a long click.
	private List<Object> selectedIds = new ArrayList<Object>();

	/**
	 * Forgetting all ids also makes cards bound later show as unselected; the touch listener is
	 * not told.
	 */
	public void clearSelection()
	{
		for (CardView card : selectedList)
		{
			card.setCardBackgroundColor(card.getContext().getResources().getColor(R.color.list_background_color));
		}
		selectedList.clear();
		selectedIds.clear();
	}

	@Override
	public int getItemCount()
	{
		// The header at 0 and the info row at 1 are always counted, even with no documents.
		return allItems == null ? 2 : allItems.size() + 2;
	}
	@Override
	public long getItemId(int position)
	{
		// Items take a stable id from the local document id hash, so a document keeps its id when
		// the lists change; headings and fixed rows use their position.
		if (position > 1)
		{
			Pair<Integer, Integer> pendingItem = allItems.get(position - 2);
			int itemType = pendingItem.first;
			// 4 = document item
			if (itemType == TYPE_ITEM)
			{
				Document doc = allDocuments.get(pendingItem.second);
				return doc.getLocalDocumentId().hashCode();
			}
		}
		return position;
	}

	@Override
	public int getItemViewType(int position)
	{
		if (position == 0)
		{
			return TYPE_CF_HEADER;
		}
		else if (position == 1)
		{
			return TYPE_INFO;
		}
		else
		{
			return allItems.get(position - 2).first;
		}
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
	{
		// Position 0 needs no binding here; the info row picks its text on whether any section
		// exists.
		if (position == 1)
		{
			final InfoViewHolder infoHolder = (InfoViewHolder) holder;
			if (allItems.size() > 0)
				((TextView) infoHolder.itemView).setText(infoHolder.itemView.getContext().getString(R.string.list_info_pendingSignature));
			else
				((TextView) infoHolder.itemView).setText(infoHolder.itemView.getContext().getString(R.string.list_info_pendingSignature_empty));
		}
		else if (position > 1)
		{
			Pair<Integer, Integer> pendingItem = allItems.get(position - 2);
			// 3 = section header
			if (pendingItem.first == TYPE_GROUP_HEADING)
			{
				final InfoViewHolder infoHolder = (InfoViewHolder) holder;
				((TextView) infoHolder.itemView).setText(infoHolder.itemView.getContext().getString(pendingItem.second));
			}
			else
			{
				// For an item, second indexes allDocuments, not any of the three input lists.
				final Document document = allDocuments.get(pendingItem.second);
				ItemViewHolder itemHolder = (ItemViewHolder) holder;

				itemHolder.documentListViewHolder.bindDocument(document, worktypeDisplayOption);

				// Views are reused, so colour and selectedList membership are reset from
				// selectedIds on every bind, or a recycled card would keep another document's
				// highlight.
				CardView boundCard = (CardView) itemHolder.itemView;
				if (selectedIds.contains(document.getLocalDocumentId()))
				{
					if (!selectedList.contains(boundCard))
						selectedList.add(boundCard);
					boundCard.setCardBackgroundColor(boundCard.getContext().getResources().getColor(R.color.appthemeflex_color));
				}
				else
				{
					selectedList.remove(boundCard);
					boundCard.setCardBackgroundColor(boundCard.getContext().getResources().getColor(R.color.list_background_color));
				}

				itemHolder.itemView.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View view)
					{
						documentListOnTouchListener.documentClicked(document);
					}
				});

				// Toggles the document in or out of the selection, then tells the listener;
				// returning true consumes the event so the click handler does not also fire.
				itemHolder.itemView.setOnLongClickListener(new View.OnLongClickListener()
				{
					@Override
					public boolean onLongClick(View view)
					{
						CardView card = (CardView) view;
						if (selectedIds.contains(document.getLocalDocumentId()))
						{
							selectedIds.remove(document.getLocalDocumentId());
							selectedList.remove(card);
							card.setCardBackgroundColor(card.getContext().getResources().getColor(R.color.list_background_color));
						}
						else
						{
							selectedIds.add(document.getLocalDocumentId());
							if (!selectedList.contains(card))
								selectedList.add(card);
							card.setCardBackgroundColor(card.getContext().getResources().getColor(R.color.appthemeflex_color));
						}
						documentListOnTouchListener.documentLongClicked(document);
						return true;
					}
				});
			}
		}
	}

	public void setDocuments(List<Document> myDocuments, List<Document> othersDocuments, List<Document> delegatedDocuments)
	{

		sortDocuments(myDocuments);
		sortDocuments(othersDocuments);
		sortDocuments(delegatedDocuments);

		// Example: mine [A, B], others empty, delegated [C] gives heading, item 0, item 1,
		// heading, item 2, so getItemCount is 7 and position 6 binds C. Empty groups get no
		// heading.
		allDocuments.clear();
		allItems.clear();
		List<Document> docs = new ArrayList<Document>();
		if (myDocuments.size() > 0)
		{
			allItems.add(Pair.create(TYPE_GROUP_HEADING, R.string.my_pending_sign_documents));
			for (Document doc : myDocuments)
			{
				docs.add(doc);
				allItems.add(Pair.create(TYPE_ITEM, docs.size() - 1));
			}
		}
		if (othersDocuments.size() > 0)
		{
			allItems.add(Pair.create(TYPE_GROUP_HEADING, R.string.others_pending_sign_documents));
			for (Document doc : othersDocuments)
			{
				docs.add(doc);
				allItems.add(Pair.create(TYPE_ITEM, docs.size() - 1));
			}
		}
		if (delegatedDocuments.size() > 0)
		{
			allItems.add(Pair.create(TYPE_GROUP_HEADING, R.string.delegated_pending_sign_documents));
			for (Document doc : delegatedDocuments)
			{
				docs.add(doc);
				allItems.add(Pair.create(TYPE_ITEM, docs.size() - 1));
			}
		}

		// Add the documents to all.
		this.allDocuments = new ArrayList<Document>(docs);
		// Every row is bound again, which reapplies selection colours and the info text.
		this.notifyDataSetChanged();

	}

}
