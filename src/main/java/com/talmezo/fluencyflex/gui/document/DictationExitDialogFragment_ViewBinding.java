/*
 * Connects a DictationExitDialogFragment to its inflated view. The constructor finds the four
 * buttons by id, stores three of them in the fragment's fields, and attaches a debounced click
 * listener to each that calls the matching tap method. ButterKnife.bind in the fragment produces
 * an instance of this type. The bound views are kept so that unbind can detach the listeners and
 * clear the fragment's fields.
 */
package com.talmezo.fluencyflex.gui.document;

import android.view.View;
import android.widget.Button;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.talmezo.fluencyflex.R;

public class DictationExitDialogFragment_ViewBinding implements Unbinder {
  private DictationExitDialogFragment target;

  /**
   * Each of these four fields holds one bound view so that unbind can remove its click listener.
   */
  private View view2131362067;

  private View view2131362066;

  private View view2131362068;

  private View view2131362065;

  public DictationExitDialogFragment_ViewBinding(
      final DictationExitDialogFragment target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws if source has no view with this id, and the quoted text names the
    // field and method for that error. castView throws if the view is not a Button.
    view = Utils.findRequiredView(source, R.id.dialog_dictation_exit_save, "field 'saveButton' and method 'saveTapped'");
    target.saveButton = Utils.castView(view, R.id.dialog_dictation_exit_save, "field 'saveButton'", Button.class);
    view2131362068 = view;
    // ButterKnife's debouncing listener ignores a click that arrives right after another, which
    // keeps a double tap from calling the fragment's handlers twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.saveTapped();
      }
    });
    view = Utils.findRequiredView(source, R.id.dialog_dictation_exit_delete, "field 'deleteButton' and method 'deleteTapped'");
    target.deleteButton = Utils.castView(view, R.id.dialog_dictation_exit_delete, "field 'deleteButton'", Button.class);
    view2131362066 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.deleteTapped();
      }
    });
    view = Utils.findRequiredView(source, R.id.dialog_dictation_exit_discard, "field 'discardButton' and method 'discardTapped'");
    target.discardButton = Utils.castView(view, R.id.dialog_dictation_exit_discard, "field 'discardButton'", Button.class);
    view2131362067 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.discardTapped();
      }
    });
    // Cancel has a handler method but no field in the fragment, so only its listener is attached.
    view = Utils.findRequiredView(source, R.id.dialog_dictation_exit_cancel, "method 'cancelTapped'");
    view2131362065 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.cancelTapped();
      }
    });
  }

  /**
   * Can run only once: target is cleared first, so a second call throws IllegalStateException. It
   * then nulls the fragment's button fields and detaches every listener, so neither side keeps the
   * other reachable.
   */
  @Override
  public void unbind() {
    DictationExitDialogFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.saveButton = null;
    target.deleteButton = null;
    target.discardButton = null;

    view2131362068.setOnClickListener(null);
    view2131362068 = null;
    view2131362066.setOnClickListener(null);
    view2131362066 = null;
    view2131362067.setOnClickListener(null);
    view2131362067 = null;
    view2131362065.setOnClickListener(null);
    view2131362065 = null;
  }
}
