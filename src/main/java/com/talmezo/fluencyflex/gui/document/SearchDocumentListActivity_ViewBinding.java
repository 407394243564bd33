/*
 * Butter Knife binding that looks up the toolbar view and writes it into the activity's toolbar
 * field, then nulls the field on unbind. The one-argument constructor searches from the window's
 * decor view.
 */
package com.talmezo.fluencyflex.gui.document;

import android.view.View;

import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.talmezo.fluencyflex.R;

public class SearchDocumentListActivity_ViewBinding implements Unbinder {
  private SearchDocumentListActivity target;

  public SearchDocumentListActivity_ViewBinding(SearchDocumentListActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public SearchDocumentListActivity_ViewBinding(SearchDocumentListActivity target, View source) {
    this.target = target;

    target.toolbar = Utils.findRequiredViewAsType(source, R.id.documents_list_cf_header, "field 'toolbar'", Toolbar.class);
  }

  @Override
  public void unbind() {
    SearchDocumentListActivity target = this.target;
    // The target is cleared on the first unbind, so a second unbind throws here instead of
    // silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.toolbar = null;
  }
}
