/*
 * Binds a FeedbackFragment's text field and two option views to the given layout and routes clicks
 * on both options to the fragment's onOptionsClicked. unbind later clears the field and detaches
 * both listeners.
 */
package com.talmezo.fluencyflex.gui.feedback;

import android.view.View;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.talmezo.fluencyflex.R;

public class FeedbackFragment_ViewBinding implements Unbinder {
  private FeedbackFragment target;

  /**
   * The option views are kept only so unbind can remove their click listeners.
   */
  private View view7f0a0246;

  private View view7f0a0247;

  public FeedbackFragment_ViewBinding(final FeedbackFragment target, View source) {
    this.target = target;

    View view;
    // The findRequired calls throw if a view is missing or has the wrong type, and the quoted text
    // names the failed binding in that error.
    target.feedbackTextView = Utils.findRequiredViewAsType(source, R.id.feedback_text, "field 'feedbackTextView'", EditText.class);
    view = Utils.findRequiredView(source, R.id.options_complaint, "method 'onOptionsClicked'");
    view7f0a0246 = view;
    // The handler passes on the clicked view, which is how onOptionsClicked can tell the two
    // options apart.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onOptionsClicked(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.options_feedback, "method 'onOptionsClicked'");
    view7f0a0247 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onOptionsClicked(p0);
      }
    });
  }

  @Override
  public void unbind() {
    FeedbackFragment target = this.target;
    // Clearing target before the rest makes a second unbind throw instead of repeating the
    // cleanup.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.feedbackTextView = null;

    view7f0a0246.setOnClickListener(null);
    view7f0a0246 = null;
    view7f0a0247.setOnClickListener(null);
    view7f0a0247 = null;
  }
}
