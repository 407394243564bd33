package com.talmezo.mobile;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

/**
 * ListView Adapter for MMHelp entries including line items with only HelpText elements
 * and those with additional HelpDescription.
 */
class HelpListAdapter extends BaseAdapter {

    private MMHelp activeHelp = null;
    private Context context;

    private LayoutInflater inflater;

    private MMHelp abbreviationsHelp = null;
    private MMHelp commandsHelp = null;

    int headerCount;
    int abbreviationsIndex;
    int insertionsIndex;

    /**
     * Initialization
     *
     * @param mode 'mm_extra_mode_commands' or 'mm_extra_mode_abbreviations', any other value shows all items
     */

    public HelpListAdapter(Context context, String mode) {
        this.context = context;

        this.headerCount = 0;

        this.abbreviationsIndex = -1;
        this.insertionsIndex = -1;

        if (mode.equalsIgnoreCase(MMHelpActivity.EXTRA_MODE_COMMANDS)) {

            MMAuthor author = MMInteractive.getInstance().getAuthor();
            this.activeHelp = author == null ? null : author.authorCommands();

        } else if (mode.equalsIgnoreCase(MMHelpActivity.EXTRA_MODE_ABBREVIATIONS)) {

            this.activeHelp = MMInteractive.getInstance().helpForAbbreviations();

        } else { // 'all items'

            this.abbreviationsHelp = MMInteractive.getInstance().helpForAbbreviations();

            if (this.abbreviationsHelp != null && this.abbreviationsHelp.count() > 0) {
                this.headerCount += 1;
                this.abbreviationsIndex += 1;
            }

            // Without a session there is no author, and so no commands.
            MMAuthor author = MMInteractive.getInstance().getAuthor();
            this.commandsHelp = author == null ? null : author.authorCommands();

            if (this.commandsHelp != null && this.commandsHelp.count() > 0) {
                this.headerCount += 1;
                this.insertionsIndex = this.abbreviationsIndex + 1;
            }

            this.activeHelp = MMInteractive.getInstance().helpForActiveFields();
        }

        inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }


    /**
     * Verifies if a given position represents an abbreviations list section header.
     *
     * @param position
     * @return true if the position is the place of the abbreviations section heading
     */

    boolean isAbbreviationsPosition(int position) {
        return (position == this.abbreviationsIndex);
    }

    /**
     * Verifies if a given position represents an insertions list section header.
     *
     * @param position
     * @return true if the position is the place of the insertions section heading
     */
    boolean isInsertionsPosition(int position) {
        return (position == this.insertionsIndex);
    }


    // ----------------------------------------------------------------
    // Delegate Methods
    // ----------------------------------------------------------------

    /**
     * Number of rows displayed in list
     *
     * @return int count
     */
    @Override
    public int getCount() {

        int count = this.activeHelp == null ? 0 : this.activeHelp.count();

        if (this.abbreviationsHelp != null && this.abbreviationsHelp.count() > 0)
            ++count;

        if (this.commandsHelp != null && this.commandsHelp.count() > 0)
            ++count;

        return count;
    }

    /**
     * Gets item at provided index.
     *
     * @param position
     * @return Object
     */
    @Override
    public Object getItem(int position) {

        if (position == this.abbreviationsIndex)

            return "Abbreviations";

        else if (position == this.insertionsIndex)

            return "Text Insertions";

        else
            return this.activeHelp.entryAt(position - this.headerCount);
    }

    /**
     * Gets index of item in list.
     *
     * @param position
     * @return long position id
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Creates list item row for given index.
     *
     * @param position
     * @param convertView
     * @param parent
     * @return View generated list item
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if (position == this.abbreviationsIndex || position == this.insertionsIndex) {

            convertView = inflater.inflate(R.layout.mm_listitem_more, parent, false);

            TextView tv = (TextView) convertView.findViewById(R.id.mm_list_text);
            tv.setText((String) getItem(position));

        } else {

            final MMHelpEntry entry = (MMHelpEntry) getItem(position);

            if (entry.mHelpDescription != null && entry.mHelpDescription.length() != 0) {

                convertView = inflater.inflate(R.layout.mm_listitem_info, parent, false);

            } else {

                convertView = inflater.inflate(R.layout.mm_listitem, parent, false);
            }

            TextView tv = (TextView) convertView.findViewById(R.id.mm_list_text);
            tv.setText(entry.mHelpText);
        }

        return convertView;
    }

}
