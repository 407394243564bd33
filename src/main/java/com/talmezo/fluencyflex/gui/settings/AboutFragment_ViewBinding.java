/*
 * Binding object for AboutFragment. The constructor assigns the fragment's three TextView fields
 * from the inflated view and routes clicks on the about icon to onIconClicked. unbind undoes each
 * of those assignments and clears the click listener. It keeps the target only until the first
 * unbind, so a second call throws.
 */
package com.talmezo.fluencyflex.gui.settings;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.talmezo.fluencyflex.R;

public class AboutFragment_ViewBinding implements Unbinder {
  private AboutFragment target;

  private View aboutIconView;

  public AboutFragment_ViewBinding(final AboutFragment target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws if the id is missing from the layout or is not a TextView. The
    // quoted name appears in that error message.
    target.versionTextView = Utils.findRequiredViewAsType(source, R.id.about_version, "field 'versionTextView'", TextView.class);
    target.upstreamVersionTextView = Utils.findRequiredViewAsType(source, R.id.about_upstream_version, "field 'upstreamVersionTextView'", TextView.class);
    target.productName = Utils.findRequiredViewAsType(source, R.id.product_name, "field 'productName'", TextView.class);
    view = Utils.findRequiredView(source, R.id.about_icon, "method 'onIconClicked'");
    aboutIconView = view;
    // DebouncingOnClickListener ignores a click that arrives before the previous one has been
    // handled. Very fast taps on the icon therefore count once toward the fragment's tap counter.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onIconClicked();
      }
    });
  }

  @Override
  public void unbind() {
    AboutFragment target = this.target;
    // A null target marks bindings that were already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.versionTextView = null;
    target.upstreamVersionTextView = null;
    target.productName = null;

    aboutIconView.setOnClickListener(null);
    aboutIconView = null;
  }
}
