/*
 * Wires the normals dialog's layout into the fragment: it fills the recyclerView field and routes
 * the cancel button's debounced clicks to cancelTapped. unbind nulls the field, detaches the click
 * listener, and throws if called a second time.
 */
package com.talmezo.fluencyflex.gui.document;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.talmezo.fluencyflex.R;

public class FESRNormalsListDialogFragment_ViewBinding implements Unbinder {
  private FESRNormalsListDialogFragment target;

  private View viewCancelButton;

  public FESRNormalsListDialogFragment_ViewBinding(final FESRNormalsListDialogFragment target,
      View source) {
    this.target = target;

    View view;
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.normals_list_view, "field 'recyclerView'", RecyclerView.class);
    view = Utils.findRequiredView(source, R.id.normals_list_cancel_button, "method 'cancelTapped'");
    viewCancelButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.cancelTapped();
      }
    });
  }

  @Override
  public void unbind() {
    FESRNormalsListDialogFragment target = this.target;
    // A second unbind throws, because target was already set to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recyclerView = null;

    // The listener captures the fragment, so it is detached to release that reference.
    viewCancelButton.setOnClickListener(null);
    viewCancelButton = null;
  }
}
