package com.talmezo.fluencyflex.gui.secured_message;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.talmezo.fluencyflex.R;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Adapter class for list of message attachments
 */

public class MessageAttachmentListAdapter extends BaseAdapter {

	/**
	 * List of attachments using in chat
	 */
	List<Map<String, String>> attachmentList = new ArrayList<Map<String, String>>();	

	/**
	 * Application context
	 */
	Context context;

	/**
	 * {@link LayoutInflater} instance to load layout view
	 */
	LayoutInflater inflater;

	/**
	 * The logger is named by the simple class name, not the full package path.
	 */
	private static final Logger logger = LoggerFactory
			.getLogger(MessageAttachmentListAdapter.class.getSimpleName());

	/**
	 * Default constructor
	 * 
	 * @param context
	 *            Context, Where layout view is required
	 * @param attachmentList
	 *            List of attachments
	 */
	public MessageAttachmentListAdapter(Context context,
			List<Map<String, String>> attachmentList) {
		// Setting our locally, received attachment list
		this.attachmentList = attachmentList;
		// Setting our local context, received from the view being adapted to
		this.context = context;
		// Loading layout view inflater using current application context
		this.inflater = LayoutInflater.from(this.context);
	}

	/**
	 * Adds the passed attachments to the adapter list and refreshes the adapter
	 * 
	 * @param attachments
	 *            List of attachment
	 */
	public void addAll(List<Map<String, String>> attachments) {

		// This logs before the null check, so a null argument is logged as "null".
		logger.debug("adding the data to dataset:" + attachments);
		// If attachment list is null, just return without refresh.
		if (attachments == null) {
			// A null list returns before notifyDataSetChanged, so nothing is redrawn.
			return;
		}
		// Checking, If attachment list is null
		if (this.attachmentList == null) {
			// Make a new empty { ArrayList object } for attachment list
			this.attachmentList = new ArrayList<Map<String, String>>();
		}
		// Adding received attachments to our list
		this.attachmentList.addAll(attachments);

		// Implementing redraw for the data
		notifyDataSetChanged();
	}

	/**
	 * Clear all list item from adapter
	 */
	public void clearAll() {
		// If attachment list is null, just return without remove.
		if (this.attachmentList == null) {
			// With no list held, return. Otherwise the clear below empties the caller's own list,
			// since it is stored without a copy.
			return;
		}
		// Remove all data from attachment list
		this.attachmentList.clear();
		// Implementing redraw for the adapter
		notifyDataSetChanged();
	}

	/**
	 * Update background for the selected item
	 */
	public void clearSelection() {
		// Run loop for every attachment
		for (int index = 0; index < getCount(); index++) {
			// Retrieving selected view object
			View selectedView = getView(index, null, null);
			// Checking, if selected view object is null
			if (selectedView != null) {
				// Update background background
				selectedView.setBackgroundColor(context.getResources().getColor(
						R.color.list_background_color));
			}
		}
		// Redraw the rows shown on screen so their backgrounds are reset
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// Returning size of our attachment list
		return this.attachmentList.size();
	}

	@Override
	public Map<String, String> getItem(int position) {
		// Returning attachment
		return this.attachmentList.get(position);
	}

	@Override
	public long getItemId(int position) {

		// Every row reports id 0, so ids do not identify attachments.
		return 0;
	}

	/**
	 * Each attachment map is read by the keys "FullFilePath", "decryptFile", "FileName", "FileId"
	 * and "UploadStatus". A missing key reads as null.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Declare layout view
		View viewLayout = null;
		// Declare layout view holder object
		AttachmentViewHolder attachmentViewHolder = null;
		// Checking, if convert view object is null
		if (convertView == null) {
			// Loading attachment item view layout
			convertView = viewLayout = this.inflater.inflate(
					R.layout.message_attachment_list_provider, parent, false);
			// Make an layout view holder object
			attachmentViewHolder = new AttachmentViewHolder(viewLayout);
			// Set view holder object to the layout view, So that we can find
			// view in later with out find by id
			viewLayout.setTag(attachmentViewHolder);
		} else {
			// Set view holder object to the layout view
			attachmentViewHolder = (AttachmentViewHolder) convertView.getTag();
			// Setting convert view layout as up coming view object
			viewLayout = convertView;
		}
		// Color background code
		viewLayout.setBackgroundColor(Color.TRANSPARENT);
		// Retrieve individual attachment from our attachment list
		Map<String, String> attachment = getItem(position);

		// Checking, if attachment has a local file
		if (attachment.get("FullFilePath") != null) {
			// A thumbnail is shown only for a local file with no "decryptFile" entry. With that
			// entry present, the thumbnail view is hidden.
			if (attachment.get("decryptFile") == null) {
				attachmentViewHolder.thumbView.setVisibility(View.VISIBLE);
				Uri uri = Uri.fromFile(new File(attachment.get("FullFilePath")));
				logger.debug("FullFilePath:" + attachment.get("FullFilePath"));
				// loading the bitmap from the uri before showing the thumbnail
				try {
					// The returned bitmap is not used. If this call throws IOException, the decode
					// below is skipped.
					MediaStore.Images.Media.getBitmap(
							context.getContentResolver(), uri);
					// decodeFile returns null for a file it cannot decode, and
					// setImageBitmap(null) leaves the view with no image.
					attachmentViewHolder.thumbView.setImageBitmap(BitmapFactory
							.decodeFile(attachment.get("FullFilePath")));
				} catch (IOException e) {
					e.printStackTrace();
					attachmentViewHolder.thumbView.setImageBitmap(null);
				}
			} else {
				attachmentViewHolder.thumbView.setVisibility(View.GONE);
			}
		}

		logger.debug("Current attachment:" + attachment.get("FileName"));
		// Setting file name and file id
		attachmentViewHolder.fileNameText.setText(attachment.get("FileName"));
		// A missing "FileName" or "FileId" gives null, which TextView shows as empty text.
		attachmentViewHolder.fileIdText.setText(attachment.get("FileId"));

		if (attachment.get("UploadStatus") != null) {

			// Only the exact string "true" clears the status text. Any other value leaves it as it
			// was.
			if (attachment.get("UploadStatus").equals("true")) {

				attachmentViewHolder.uploadStatusText.setText("");
			}
		}

		// Returning default view
		return viewLayout;
	}
/**
 * Precondition: attachmentMap must hold a non-null "localId", or the equals call below throws.
 */
public void updateUploadStatus(Map<String, String> attachmentMap){
	
	logger.debug("updating the UpdateStatus");
	// If attachment map is null, just return without update.
	if (attachmentMap == null) {
		return;
	}
	
	// Only the first list entry with a matching "localId" is marked. Later duplicates stay
	// unchanged, and the change is made in the caller's own maps.
	for(int i=0;i<this.attachmentList.size();i++){		
		if((attachmentMap.get("localId")).equals(this.attachmentList.get(i).get("localId"))){
			this.attachmentList.get(i).put("UploadStatus","true");
			break;
		}
		
	}
	// The view is redrawn even when no entry matched.
	notifyDataSetChanged();
}

	/**
	 * Attachment layout view holder class
	 */
	private class AttachmentViewHolder {

		/**
		 * File name for attachment
		 */
		TextView fileNameText;
		/*
		 * To get the file id for attachment
		 */
		TextView fileIdText;
		/*
		 * To get the upload status for attachment
		 */
		TextView uploadStatusText;

		/**
		 * Attachment thumbnail view
		 */
		ImageView thumbView;

		/**
		 * Default constructor
		 * 
		 * @param view
		 *            Layout view
		 */
		public AttachmentViewHolder(View view) {

			this.fileNameText = (TextView) view
					.findViewById(R.id.attachmentFileName);
			this.fileIdText = (TextView) view
					.findViewById(R.id.attachmentFileId);
			this.uploadStatusText = (TextView) view
					.findViewById(R.id.attachmentUploadStatus);

			this.thumbView = (ImageView) view.findViewById(R.id.chatThumbView);
		}
	}
}
