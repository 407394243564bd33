/*
 * ButterKnife binding that finds the two text views of a Capd list row in the given view and
 * assigns them to the holder, failing if either is missing or is not a TextView. unbind clears
 * both fields and may be called only once.
 */
package com.talmezo.fluencyflex.gui.document;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.talmezo.fluencyflex.R;

public class CapdListDialogFragment$CapdListAdapter$CapdListItemHolder_ViewBinding implements Unbinder {
  private CapdListDialogFragment.CapdListAdapter.CapdListItemHolder target;

  public CapdListDialogFragment$CapdListAdapter$CapdListItemHolder_ViewBinding(CapdListDialogFragment.CapdListAdapter.CapdListItemHolder target,
          View source) {
    this.target = target;

    target.textView = Utils.findRequiredViewAsType(source, R.id.capd_message_text_view_item, "field 'textView'", TextView.class);
    target.detailTextView = Utils.findRequiredViewAsType(source, R.id.capd_message_text_view_item_detail, "field 'detailTextView'", TextView.class);
  }

  @Override
  public void unbind() {
    CapdListDialogFragment.CapdListAdapter.CapdListItemHolder target = this.target;
    // A second unbind call throws, because the first one set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.textView = null;
    target.detailTextView = null;
  }
}
