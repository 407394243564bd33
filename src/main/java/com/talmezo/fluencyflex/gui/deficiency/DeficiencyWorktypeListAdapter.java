/*
 * Feeds a RecyclerView with two fixed rows followed by one row per deficient worktype: position 0
 * is a facility header, position 1 an info line, and each later position maps to list index
 * position minus 2. setDocuments swaps the list only when it differs and then redraws every row.
 * Each worktype row forwards its click to the touch listener, which must be set before any row is
 * clicked.
 */
package com.talmezo.fluencyflex.gui.deficiency;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.talmezo.fluencyflex.R;
import com.talmezo.fluencyflex.beans.WorktypeDeficiency;

import java.util.ArrayList;
import java.util.List;

/**
 * Custom Adapter(Recyclerview) class which handles all the logic of showing deficient worktype list.
 */
public class DeficiencyWorktypeListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

	//Different view types which hold a child view or a widget (textview/imageview)
	protected final static int TYPE_CF_HEADER = 1;
	protected final static int TYPE_INFO = 2;
	protected final static int TYPE_GROUP_HEADING = 3;
	protected final static int TYPE_ITEM = 4;

	/**
	 * Starts empty rather than null, so the size checks in onBindViewHolder and setDocuments work
	 * before the first load.
	 */
	private List<WorktypeDeficiency> documents = new ArrayList<>(); //list of deficient worktypes
	private List<CardView> selectedList = new ArrayList<>();

	protected DeficientWorktypesOnTouchListner deficientWorktypesOnTouchListener;

	// 2 is added to indicate the cf header and info items
	@Override
	public int getItemCount() {
		// Three worktypes give five rows; an empty list still gives two, the header and the info
		// line.
		return (documents == null ? 0 : documents.size()) + 2;
	}

	@Override
	public long getItemId(int position) {
		// Worktype rows use the hash of the worktype id as their id, while the header and info
		// rows use their positions 0 and 1.
		if (position > 1) {
			return documents.get(position - 2).getWorktype().getWorktypeId().hashCode();
		} else {
			return position;
		}
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int pos) {
		// Position 0 needs no binding; the info row switches between the list message and the
		// empty-list message.
		if (pos == 1) {
			InfoViewHolder itemHolder = (InfoViewHolder) viewHolder;
			if (documents.size() > 0) {
				((TextView) itemHolder.itemView).setText(itemHolder.itemView.getContext().getString(R.string.list_info_deficient_worktype_list));
			} else {
				((TextView) itemHolder.itemView).setText(itemHolder.itemView.getContext().getString(R.string.list_info_deficient_worktype_list_empty));
			}

		} else if (pos > 1) {

			// Row 2 is list index 0, row 3 index 1, and so on.
			final WorktypeDeficiency deficientWorktype = documents.get(pos - 2);
			ItemViewHolder itemHolder = (ItemViewHolder) viewHolder;
			itemHolder.documentListViewHolder.bindWorktype(deficientWorktype);
			itemHolder.itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// A listener that was never set makes this throw at click time, so
					// setDeficientWorktypesOnTouchListener must be called before rows are clicked.
					deficientWorktypesOnTouchListener.onItemClickListener(deficientWorktype);
				}
			});
		}
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		RecyclerView.ViewHolder vh = null;

		if (viewType == TYPE_ITEM) {
			View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.deficiency_worktype_list_item, parent, false);
			vh = new ItemViewHolder(v);
		} else if (viewType == TYPE_GROUP_HEADING) {
			View v2 = LayoutInflater.from(parent.getContext()).inflate(R.layout.document_list_group_heading, parent, false);
			vh = new InfoViewHolder(v2);
		} else if (viewType == TYPE_CF_HEADER) {
			View v2 = LayoutInflater.from(parent.getContext()).inflate(R.layout.document_list_cf_header, parent, false);
			vh = new CFHeaderViewHolder(v2);
		} else if (viewType == TYPE_INFO) {
			View v2 = LayoutInflater.from(parent.getContext()).inflate(R.layout.document_list_info, parent, false);
			vh = new InfoViewHolder(v2);
		}

		return vh;
	}

	public void setDeficientWorktypesOnTouchListener(DeficientWorktypesOnTouchListner deficientWorktypesOnTouchListener) {
		this.deficientWorktypesOnTouchListener = deficientWorktypesOnTouchListener;
	}

	/**
	 * Sets the list with latest list when reloading it.
	 */
	public void setDocuments(List<WorktypeDeficiency> documents) {

		// A null list is ignored and the current rows stay.
		if (documents == null) {
			return;
		}

		// Do not process if the new list holds the same deficient worktypes
		if (this.documents.size() == documents.size()) {
			// With equal sizes the list counts as unchanged when every new element is contained,
			// by equals, in the current one; old [A, B] and new [B, A] is skipped, while a list of
			// another size is always taken.
			boolean hasChanges = false;

			for (WorktypeDeficiency d : documents) {
				if (!this.documents.contains(d)) {
					hasChanges = true;
					break;
				}
			}

			if (!hasChanges) {
				return;
			}
		}

		// The caller's list is kept by reference, not copied.
		this.documents = documents;

		// Redraws every row, header and info included, because the info text depends on whether
		// the list is empty.
		notifyDataSetChanged();
	}

	/**
	 * Returns the type of view needs to displayed at given position.
	 *
	 * @param position - position of item in list.
	 */
	@Override
	public int getItemViewType(int position) {
		if (position == 0) {
			return TYPE_CF_HEADER;
		} else if (position == 1) {
			return TYPE_INFO;
		} else {
			return TYPE_ITEM;
		}
	}

	/**
	 * Wraps the row view in DeficientWorktypeViewHolder, which onBindViewHolder uses to fill in
	 * the worktype.
	 */
	public static class ItemViewHolder extends RecyclerView.ViewHolder {

		public DeficientWorktypeViewHolder documentListViewHolder;

		public ItemViewHolder(View v) {
			super(v);

			documentListViewHolder = new DeficientWorktypeViewHolder(v);
		}
	}

	public static class CFHeaderViewHolder extends RecyclerView.ViewHolder {

		public CFHeaderViewHolder(View v) {
			super(v);
		}
	}

	/**
	 * The info row is bound by casting its itemView to TextView, so the document_list_info
	 * layout's root must be a TextView.
	 */
	public static class InfoViewHolder extends RecyclerView.ViewHolder {

		public InfoViewHolder(View v) {
			super(v);
		}
	}
}
