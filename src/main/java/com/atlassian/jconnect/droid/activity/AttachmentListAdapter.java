/*
 * A RecyclerView adapter that shows attachment file paths as cards, each with a file name, a size,
 * an optional audio icon and a cancel button. Paths come in through the constructors or
 * setAttachmentData, which drops duplicates within each batch before appending. Removing by
 * position or by a list of paths redraws the whole list. A tap passes the path to the owning
 * FeedbackFragment to play it, while a long press tints the card, records it in selectedList and
 * hands the path to the hosting FeedbackActivity1; clearSelection undoes the tint. Binding reads
 * mContext, which onCreateViewHolder assigns, so a holder must be created before any row is bound.
 */
package com.atlassian.jconnect.droid.activity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.talmezo.fluencyflex.R;
import com.talmezo.fluencyflex.gui.feedback.FeedbackFragment;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AttachmentListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final Logger logger = LoggerFactory.getLogger(AttachmentListAdapter.class.getSimpleName());

    /**
     * Only the FeedbackFragment constructor sets this; binding calls it to check for audio and to
     * handle taps.
     */
    private FeedbackFragment parentFragment;

    List<String> attachmentData;

    /**
     * Cards tinted by a long press, kept so that clearSelection can restore their colour.
     */
    private List<CardView> selectedList = new ArrayList<>();

    private List<String> selectedDocuments = new ArrayList<>();

    /**
     * Taken from the parent view in onCreateViewHolder; binding uses it for resources and casts it
     * to FeedbackActivity1 on a long press.
     */
    public Context mContext;

    public static class ItemViewHolder extends RecyclerView.ViewHolder {

        public TextView attachmentName;
        public ImageView img;
        public TextView attachmentSize;
        public ImageButton cancel;

        public ItemViewHolder(View v) {
            super(v);
            attachmentName = v.findViewById(R.id.feedback_attachment_item_name);
            img = v.findViewById(R.id.feedback_attachment_item_icon);
            attachmentSize = v.findViewById(R.id.feedback_attachment_item_size);
            cancel = v.findViewById(R.id.feedback_attachment_cancel_icon);
        }
    }


    /**
     * Resets each long-pressed card to the list background, then empties the list so the next
     * selection starts fresh.
     */
    public void clearSelection() {
        for (CardView cardView : selectedList) {
            cardView.setCardBackgroundColor(cardView.getContext().getResources().getColor(R.color.list_background_color));
        }
        selectedList.clear();
    }

    /**
     * removeAll drops every occurrence of each given path, and the whole list is then redrawn; the
     * result is true whatever was removed.
     */
    public Boolean deleteAttachmentData(List<String> selectedDocuments) {
        logger.debug("Deleting the selected items" + selectedDocuments);
        attachmentData.removeAll(selectedDocuments);
        notifyDataSetChanged();
        return true;
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the RecyclerView shows no rows.
        if (attachmentData != null) {
            logger.debug("attachment data size" + attachmentData.size());
            return attachmentData.size();
        } else {
            logger.error("attachment data is null");
            return 0;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position)  {
        final ItemViewHolder viewHolder = (ItemViewHolder) holder;
        final String filePath = attachmentData.get(position);
        // The last slash-separated segment is the name: "/sdcard/a/clip.mp3" gives "clip.mp3", and
        // a path with no slash is shown whole.
        String[] fileName = filePath.split("\\/");
        viewHolder.attachmentName.setText(fileName[fileName.length -1 ]); // actual file name

        // The audio icon is looked up by name at runtime; other rows keep the icon the layout
        // sets.
        if (parentFragment.isMediaAudio(filePath)) {
            viewHolder.img.setImageResource(mContext.getResources().getIdentifier("jconnect_droid_ic_audio",
                    "drawable", "com.talmezo.fluencyflex"));
        }

        File file;
        try {
            // Starting at zero means a missing file leaves the size text untouched and skips the
            // Mb branch.
            double fileSizeKb = 0;
            file = new File(attachmentData.get(position));
            if (file.exists()) {
                fileSizeKb = (double) file.length() / 1024;
                viewHolder.attachmentSize.setText(fileSizeKb + " Kb");
            }
            // A file of 3,145,728 bytes first shows "3072.0 Kb", and that text is then replaced
            // with "3.0 Mb".
            if (fileSizeKb > 1024) {
                double fileSizeMb = fileSizeKb / 1024;
                viewHolder.attachmentSize.setText(fileSizeMb + " Mb");
            }
        } catch (Exception e) {
        }

        viewHolder.cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Removes by the position captured when this row was bound.
                removeAttachmentData(position);
            }
        });

        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                parentFragment.playMedia(filePath);
                parentFragment.onItemPress();
            }
        });

        viewHolder.itemView.setOnLongClickListener(new View.OnLongClickListener() {     // Attach a long click listener to the row layout
            @Override
            public boolean onLongClick(View view) {
                // The cast expects the item layout's root view to be a CardView.
                CardView viewCard = (CardView) view;
                selectedList.add(viewCard);
                viewCard.setCardBackgroundColor(viewCard.getContext().getResources().getColor(R.color.appthemeflex_color));
                ((FeedbackActivity1) mContext).onLongPress(view,filePath);
                return true;
            }
        });

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        mContext=parent.getContext();
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.feedback_attachment_list_item, parent, false);
        return new AttachmentListAdapter.ItemViewHolder(v);
    }


    public void removeAttachmentData(int position) {
        if (attachmentData == null)
            return;
        // List.remove(int) removes by index, so the position must be in range.
        attachmentData.remove(position);
        notifyDataSetChanged();
        logger.debug("removing the attachment at position " + position);
    }

    public void setAttachmentData(ArrayList<String> inputData) {

        if (attachmentData == null)
            attachmentData = new ArrayList<>();
        // Duplicates are removed only within this batch, and HashSet order is unspecified, so the
        // appended order may differ from the input order.
        Set<String> inputSet = new HashSet<>();
        inputSet.addAll(inputData);
        attachmentData.addAll(inputSet);
        notifyDataSetChanged();
        logger.debug("setting the attachment" + attachmentData.size());
    }

    public AttachmentListAdapter() {
        if (attachmentData == null)
            attachmentData = new ArrayList<>();
    }

    public AttachmentListAdapter(FeedbackFragment parentFragment) {
        this.parentFragment = parentFragment;
        if (attachmentData == null)
            attachmentData = new ArrayList<>();
    }

    public AttachmentListAdapter(ArrayList<String> inputData) {
        // The field starts out null here, so setAttachmentData creates the list before filling it.
        setAttachmentData(inputData);
    }
}
