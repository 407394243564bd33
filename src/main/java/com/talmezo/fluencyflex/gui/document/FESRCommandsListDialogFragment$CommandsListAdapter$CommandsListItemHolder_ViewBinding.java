/*
 * ButterKnife binding for a command row holder: the constructor looks up the row's two text views
 * in the source view and assigns them to the holder, and unbind clears both fields.
 */
package com.talmezo.fluencyflex.gui.document;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.talmezo.fluencyflex.R;

public class FESRCommandsListDialogFragment$CommandsListAdapter$CommandsListItemHolder_ViewBinding implements Unbinder {
  private FESRCommandsListDialogFragment.CommandsListAdapter.CommandsListItemHolder target;

  public FESRCommandsListDialogFragment$CommandsListAdapter$CommandsListItemHolder_ViewBinding(FESRCommandsListDialogFragment.CommandsListAdapter.CommandsListItemHolder target,
      View source) {
    this.target = target;

    // findRequiredViewAsType throws if the id is missing or the view has another type; the quoted
    // text names the field in that error message.
    target.textView = Utils.findRequiredViewAsType(source, R.id.dialog_list_item_with_details_text, "field 'textView'", TextView.class);
    target.detailTextView = Utils.findRequiredViewAsType(source, R.id.dialog_list_item_with_details_detail_text, "field 'detailTextView'", TextView.class);
  }

  @Override
  public void unbind() {
    FESRCommandsListDialogFragment.CommandsListAdapter.CommandsListItemHolder target = this.target;
    // A second unbind throws, since the first one nulled target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.textView = null;
    target.detailTextView = null;
  }
}
