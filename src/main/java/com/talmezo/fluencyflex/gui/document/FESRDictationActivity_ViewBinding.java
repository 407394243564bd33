/*
 * Connects the dictation screen's views to an activity's fields and routes clicks, WebView touches
 * and text edits to the activity's handler methods. The one-argument constructor uses the window's
 * decor view as the root. The two-argument constructor finds each required view by id, casts it
 * where a field needs it, keeps it, and attaches a listener that calls the matching activity
 * method. unbind must then be called once: it nulls the activity's fields and detaches every
 * listener, and a second call throws IllegalStateException.
 */
package com.talmezo.fluencyflex.gui.document;

import android.annotation.SuppressLint;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.talmezo.fluencyflex.R;

public class FESRDictationActivity_ViewBinding implements Unbinder {
  /**
   * Activity whose fields are filled; unbind sets it to null, which is how a repeated unbind is
   * detected.
   */
  private FESRDictationActivity target;

  /**
   * Each of these view fields keeps a view that got a listener, so unbind can detach that listener
   * later.
   */
  private View viewRecordButton;

  private View viewWebView;

  private View viewNormalsButton;

  private View viewAlertsButton;

  private View viewOptionsButton;

  private View viewFesrText;

  /**
   * The same watcher instance is kept because removeTextChangedListener needs the exact object
   * that was added.
   */
  private TextWatcher viewFesrTextTextWatcher;

  private View viewNextFieldButton;

  private View viewPrevFieldButton;

  public FESRDictationActivity_ViewBinding(FESRDictationActivity target) {
    // The decor view is the root of the whole window, so any id in the activity's content view can
    // be found under it.
    this(target, target.getWindow().getDecorView());
  }

  @SuppressLint("ClickableViewAccessibility")
  public FESRDictationActivity_ViewBinding(final FESRDictationActivity target, View source) {
    this.target = target;

    View view;
    // The description string names what the view is bound to; ButterKnife puts it in the exception
    // thrown when the id is not found.
    view = Utils.findRequiredView(source, R.id.fesr_record_button, "field 'recordButton' and method 'recordButtonTapped'");
    target.recordButton = Utils.castView(view, R.id.fesr_record_button, "field 'recordButton'", AudioMeterButton.class);
    viewRecordButton = view;
    // ButterKnife's debouncing listener ignores further clicks that arrive before the current one
    // has finished being posted, so a double tap calls recordButtonTapped once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.recordButtonTapped();
      }
    });
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.fesr_recognizer_active, "field 'progressBar'", ProgressBar.class);
    target.actionToolbar = Utils.findRequiredViewAsType(source, R.id.fesr_action_toolbar, "field 'actionToolbar'", Toolbar.class);
    view = Utils.findRequiredView(source, R.id.fesr_web_view, "field 'webView' and method 'webViewTouched'");
    target.webView = Utils.castView(view, R.id.fesr_web_view, "field 'webView'", WebView.class);
    viewWebView = view;
    // The activity's return value decides the touch: true consumes the event so the WebView does
    // not handle it, false lets the WebView process it as usual.
    view.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View p0, MotionEvent p1) {
        return target.webViewTouched(p1);
      }
    });
    view = Utils.findRequiredView(source, R.id.fesr_normals_button, "field 'normalsButton' and method 'normalsButtonTapped'");
    target.normalsButton = Utils.castView(view, R.id.fesr_normals_button, "field 'normalsButton'", Button.class);
    viewNormalsButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.normalsButtonTapped();
      }
    });
    target.alertsButton = Utils.findRequiredViewAsType(source, R.id.capd_alerts_button, "field 'alertsButton'", Button.class);
    // This view is only found, not cast, because only a method is bound to it, not a field.
    view = Utils.findRequiredView(source, R.id.fesr_alert_button, "method 'alertButtonTapped'");
    viewAlertsButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.alertButtonTapped();
      }
    });
    target.optionsButton = Utils.findRequiredViewAsType(source, R.id.show_options_button, "field 'optionsButton'", Button.class);
    view = Utils.findRequiredView(source, R.id.fesr_options_button, "method 'optionsButtonTapped'");
    viewOptionsButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.optionsButtonTapped();
      }
    });
    view = Utils.findRequiredView(source, R.id.fesr_text, "field 'fesrText' and method 'fesrTextChanged'");
    target.fesrText = Utils.castView(view, R.id.fesr_text, "field 'fesrText'", EditText.class);
    viewFesrText = view;
    // Only onTextChanged forwards to the activity, once per edit, including edits made in code
    // with setText; the other two callbacks do nothing.
    viewFesrTextTextWatcher = new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence p0, int p1, int p2, int p3) {
        target.fesrTextChanged();
      }

      @Override
      public void beforeTextChanged(CharSequence p0, int p1, int p2, int p3) {
      }

      @Override
      public void afterTextChanged(Editable p0) {
      }
    };
    ((TextView) view).addTextChangedListener(viewFesrTextTextWatcher);
    view = Utils.findRequiredView(source, R.id.fesr_go_to_next_field_button, "method 'nextFieldButtonTapped'");
    viewNextFieldButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.nextFieldButtonTapped();
      }
    });
    view = Utils.findRequiredView(source, R.id.fesr_edit_cp_button, "method 'prevFieldButtonTapped'");
    viewPrevFieldButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.prevFieldButtonTapped();
      }
    });
  }

  @Override
  public void unbind() {
    FESRDictationActivity target = this.target;
    // Guards against a second unbind after the bindings were already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the views are released, so any later unbind call hits the guard above.
    this.target = null;

    target.recordButton = null;
    target.progressBar = null;
    target.actionToolbar = null;
    target.webView = null;
    target.normalsButton = null;
    target.alertsButton = null;
    target.optionsButton = null;
    target.fesrText = null;

    // The anonymous listeners capture the activity, so each one must be detached, or the views
    // would keep the activity reachable after unbind.
    viewRecordButton.setOnClickListener(null);
    viewRecordButton = null;
    viewWebView.setOnTouchListener(null);
    viewWebView = null;
    viewNormalsButton.setOnClickListener(null);
    viewNormalsButton = null;
    viewAlertsButton.setOnClickListener(null);
    viewAlertsButton = null;
    viewOptionsButton.setOnClickListener(null);
    viewOptionsButton = null;
    ((TextView) viewFesrText).removeTextChangedListener(viewFesrTextTextWatcher);
    viewFesrTextTextWatcher = null;
    viewFesrText = null;
    viewNextFieldButton.setOnClickListener(null);
    viewNextFieldButton = null;
    viewPrevFieldButton.setOnClickListener(null);
    viewPrevFieldButton = null;
  }
}
