/*
 * Binds the fragment's recyclerView field to the view with id capd_alerts_listView and clears it
 * again on unbind.
 */
package com.talmezo.fluencyflex.gui.document;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.talmezo.fluencyflex.R;

public class CapdListDialogFragment_ViewBinding implements Unbinder {
  private CapdListDialogFragment target;

  public CapdListDialogFragment_ViewBinding(CapdListDialogFragment target, View source) {
    this.target = target;

    // Throws if the layout lacks that view or it is not a RecyclerView.
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.capd_alerts_listView, "field 'recyclerView'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    CapdListDialogFragment target = this.target;
    // A second unbind throws, since the target is dropped on the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recyclerView = null;
  }
}
