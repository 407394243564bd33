/*
 * Finds one format card's label and font size picker, limits the picker to 12 to 18, and styles
 * the label to preview a given TextFormat.
 */
package com.talmezo.fluencyflex.gui.settings;

import android.view.View;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.talmezo.fluencyflex.R;
import com.talmezo.fluencyflex.beans.TextFormat;

public class TextFormatViewHolder {

    private TextView formatLabel;
    private NumberPicker fontSizePicker;

    TextFormatViewHolder(View view) {
        formatLabel = (TextView) view.findViewById(R.id.format_text_label);
        fontSizePicker = (NumberPicker) view.findViewById(R.id.font_size_picker);
        // The range is set once for each holder, before bindFormat sets any value.
        fontSizePicker.setMinValue(12);
        fontSizePicker.setMaxValue(18);
        // Lets the wheel scroll from 18 back round to 12, and from 12 to 18.
        fontSizePicker.setWrapSelectorWheel(true);
    }

    void bindFormat(TextFormat format){
        // Previews the format: the label takes its size, text colour and editor background colour.
        formatLabel.setTextSize(format.getFontSize());
        formatLabel.setTextColor(format.getTextColor());
        formatLabel.setBackgroundColor(format.getEditorBackgroundColor());

        // The int cast truncates the stored size before it is shown on the picker.
        fontSizePicker.setValue((int) format.getFontSize());
    }
}
