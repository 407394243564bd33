/*
 * Uses Butter Knife to bind the activity's RecyclerView field to the list view in its layout, and
 * clears that field on unbind.
 */
package com.talmezo.fluencyflex.gui.settings;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.talmezo.fluencyflex.R;

public class DiagnosticsUploadActivity_ViewBinding implements Unbinder {
  private DiagnosticsUploadActivity target;

  public DiagnosticsUploadActivity_ViewBinding(DiagnosticsUploadActivity target) {
    // Searches the window's decor view, so setContentView must already have run.
    this(target, target.getWindow().getDecorView());
  }

  public DiagnosticsUploadActivity_ViewBinding(DiagnosticsUploadActivity target, View source) {
    this.target = target;

    // Throws if no view has this id or the view is not a RecyclerView; the quoted text names the
    // field in that error.
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.diagnostics_upload_list_view, "field 'recyclerView'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    DiagnosticsUploadActivity target = this.target;
    // A second unbind fails here instead of doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recyclerView = null;
  }
}
