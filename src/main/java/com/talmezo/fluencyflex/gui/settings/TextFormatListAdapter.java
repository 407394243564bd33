/*
 * Shows text formats as cards, each with a label styled in that format and a font size picker, and
 * keeps at most one card highlighted as the chosen format. setFormats replaces the list and
 * redraws it. onBindViewHolder styles each card through TextFormatViewHolder, clears any stale
 * highlight, then highlights the card if it matches the user's pick or, before any pick, the
 * editor format saved in PreferenceManager. Tapping a card, or touching or turning its picker,
 * copies the picker's size into the format and reports it to the listener; taps and touches also
 * make it the selected format.
 */
package com.talmezo.fluencyflex.gui.settings;

import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.talmezo.fluencyflex.R;
import com.talmezo.fluencyflex.beans.TextFormat;
import com.talmezo.fluencyflex.data_access.PreferenceManager;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

public class TextFormatListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Receives every pick and size change; the handlers call it without a null check, so it must
     * be set before the user interacts.
     */
    protected TextFormatListOnTouchListener mTextFormatListOnTouchListener;
    /**
     * The only view type; onCreateViewHolder builds a holder only for this value.
     */
    protected static final int TYPE_ITEM = 1;

    /**
     * setFormats copies elements into this list, so later changes to the caller's list are not
     * seen.
     */
    private List<TextFormat> mTextFormats = new ArrayList<TextFormat>();

    @Inject
    PreferenceManager mPreferenceManager;

    /**
     * The card that now shows the highlight, or null. Because views are recycled, it may be a card
     * that is now bound to a different format.
     */
    private CardView selectedCardView;

    /**
     * The format the user picked on this screen. It is null until a card is picked.
     */
    private TextFormat selectedFormat;

    public static class ItemViewHolder extends RecyclerView.ViewHolder {
        public View view;
        public TextFormatViewHolder mTextFormatViewHolder;

        public ItemViewHolder(View v) {
            super(v);
            view = v;
            mTextFormatViewHolder = new TextFormatViewHolder(view);
        }
    }

    /**
     * Moves the highlight: the previous card loses its elevation and check box, and the given card
     * gets elevation 100 and a visible, checked box. cardView must not be null.
     */
    private void updateSelection(CardView cardView){
        if (selectedCardView != null){
            selectedCardView.setCardElevation(0);
            CheckBox checkBox = selectedCardView.findViewById(R.id.selected_format_checkBox);
            checkBox.setChecked(false);
            checkBox.setVisibility(View.GONE);
        }
        selectedCardView = cardView;
        selectedCardView.setCardElevation(100);
        CheckBox checkBox = selectedCardView.findViewById(R.id.selected_format_checkBox);
        checkBox.setChecked(true);
        checkBox.setVisibility(View.VISIBLE);
    }

    @Override
    public int getItemCount() {
        return (null != mTextFormats ? mTextFormats.size() : 0);
    }

    @Override
    public int getItemViewType(int position) {
        return TYPE_ITEM;
    }

    @Override
    public long getItemId(int position){
        // The format's id serves as the item id; position must be within the list.
        return mTextFormats.get(position).getTextFormatId();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        final TextFormat format = this.mTextFormats.get(position);
        final ItemViewHolder itemHolder = (ItemViewHolder) holder;
        itemHolder.mTextFormatViewHolder.bindFormat(format);

        final CardView cardView = (CardView) itemHolder.itemView.findViewById(R.id.format_card_view);
        final NumberPicker fontSizePicker = (NumberPicker) cardView.findViewById(R.id.font_size_picker);
        final TextView formatLabel = (TextView) cardView.findViewById(R.id.format_text_label);

        // A recycled card may still carry the highlight of the format it showed before.
        if (cardView == selectedCardView) {
            selectedCardView = null;
        }
        // Every card is reset to unhighlighted first, so the checks below only ever turn the
        // highlight on.
        cardView.setCardElevation(0);
        CheckBox checkBox = cardView.findViewById(R.id.selected_format_checkBox);
        checkBox.setChecked(false);
        checkBox.setVisibility(View.GONE);

        // The saved editor format decides which card starts highlighted. If none is saved, no card
        // is highlighted until the user picks one. Once the user picks a card, only that one is.
        if (mPreferenceManager.getEditorTextFormat() != null) {
            // Example: the saved format has id 3 and nothing has been picked, so the card for id 3
            // is highlighted. After the user picks id 5, the id 3 card still gets the saved font
            // size but no highlight.
            final int defaultFormatId = mPreferenceManager.getEditorTextFormat().getTextFormatId();

            if (format.getTextFormatId() == defaultFormatId) {
                if (selectedFormat == null) {
                    updateSelection(cardView);
                }
                // Sets the saved size on the saved format's card even when another card is
                // selected; the int cast truncates the stored size.
                fontSizePicker.setValue((int) mPreferenceManager.getEditorTextFormat().getFontSize());
            }
        }
        // Matching by id rather than by object keeps the pick after setFormats supplies new
        // objects with the same ids.
        if (selectedFormat != null && format.getTextFormatId() == selectedFormat.getTextFormatId()) {
            updateSelection(cardView);
        }

        fontSizePicker.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                // A touch selects this card and reports the picker's value as it stands when the
                // touch happens.
                format.setFontSize(fontSizePicker.getValue());
                mTextFormatListOnTouchListener.formatSelected(format);
                selectedFormat = format;
                updateSelection(cardView);
                // Returning false lets the picker still handle the touch itself, so scrolling
                // keeps working.
                return false;
            }
        });

        fontSizePicker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker numberPicker, int oldVal, int newVal) {
                // A value change reports the new size and resizes the label, but does not move the
                // highlight.
                format.setFontSize(fontSizePicker.getValue());
                mTextFormatListOnTouchListener.formatSelected(format);
                formatLabel.setTextSize(newVal);
            }
        });

        itemHolder.view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Tapping the card commits the picker's current size and makes this format the
                // selected one.
                format.setFontSize(fontSizePicker.getValue());
                mTextFormatListOnTouchListener.formatSelected(format);
                selectedFormat = format;
                updateSelection(cardView);
            }
        });
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = null;
        RecyclerView.ViewHolder viewHolder = null;

        if (viewType == TYPE_ITEM) {
            // attachToRoot is false because RecyclerView attaches the item view itself.
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.text_format_list_item, parent, false);
            viewHolder = new ItemViewHolder(view);
        }

        return viewHolder;
    }

    public void setFormatListOnTouchListener(TextFormatListOnTouchListener listener){
        this.mTextFormatListOnTouchListener = listener;
    }

    /**
     * textFormats must not be null. notifyDataSetChanged rebinds the visible cards, which works
     * out the highlight again from selectedFormat and the saved format.
     */
    public void setFormats(List<TextFormat> textFormats) {
        mTextFormats.clear();
        mTextFormats.addAll(textFormats);
        notifyDataSetChanged();
    }
}
