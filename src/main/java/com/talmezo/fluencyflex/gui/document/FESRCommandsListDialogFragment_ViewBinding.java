/*
 * Binds the commands dialog's views. The constructor looks up the required recycler view and close
 * button in the source view and wires the button to cancelTapped. unbind clears the recycler view
 * reference, the button listener and the held button.
 */
package com.talmezo.fluencyflex.gui.document;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.talmezo.fluencyflex.R;

public class FESRCommandsListDialogFragment_ViewBinding implements Unbinder {
  private FESRCommandsListDialogFragment target;

  private View closeButtonView;

  public FESRCommandsListDialogFragment_ViewBinding(final FESRCommandsListDialogFragment target,
      View source) {
    this.target = target;

    View view;
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.commands_list_view, "field 'recyclerView'", RecyclerView.class);
    view = Utils.findRequiredView(source, R.id.btn_left, "method 'cancelTapped'");
    closeButtonView = view;
    // DebouncingOnClickListener ignores clicks that arrive in quick succession, so rapid taps call
    // cancelTapped once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.cancelTapped();
      }
    });
  }

  @Override
  public void unbind() {
    FESRCommandsListDialogFragment target = this.target;
    // Calling unbind a second time throws, because target has already been set to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recyclerView = null;

    closeButtonView.setOnClickListener(null);
    closeButtonView = null;
  }
}
