/*
 * ButterKnife binding for one row holder in the diagnostics upload list. The constructor assigns
 * the holder's started-on and status TextViews from the row view. unbind nulls both fields and
 * drops the holder reference, so a second unbind throws.
 */
package com.talmezo.fluencyflex.gui.settings;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.talmezo.fluencyflex.R;

public class DiagnosticsUploadActivity$DiagnosticsUploadListAdapter$DiagnosticsUploadListItemHolder_ViewBinding implements Unbinder {
  private DiagnosticsUploadActivity.DiagnosticsUploadListAdapter.DiagnosticsUploadListItemHolder target;

  public DiagnosticsUploadActivity$DiagnosticsUploadListAdapter$DiagnosticsUploadListItemHolder_ViewBinding(DiagnosticsUploadActivity.DiagnosticsUploadListAdapter.DiagnosticsUploadListItemHolder target,
      View source) {
    this.target = target;

    // Throws if the row layout lacks this id or the view is not a TextView, so the layout and the
    // holder must match.
    target.startedOnTextView = Utils.findRequiredViewAsType(source, R.id.diagnostics_upload_item_started_on_text_view, "field 'startedOnTextView'", TextView.class);
    target.statusTextView = Utils.findRequiredViewAsType(source, R.id.diagnostics_upload_item_status_text_view, "field 'statusTextView'", TextView.class);
  }

  @Override
  public void unbind() {
    DiagnosticsUploadActivity.DiagnosticsUploadListAdapter.DiagnosticsUploadListItemHolder target = this.target;
    // A null target means unbind already ran once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.startedOnTextView = null;
    target.statusTextView = null;
  }
}
