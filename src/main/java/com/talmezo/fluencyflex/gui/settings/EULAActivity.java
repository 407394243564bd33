/*
 * Shows the license text in a scrolling view and, if the launching intent asks for it, an accept
 * button. Accepting stores the version reported by EULAHelper as the accepted version in
 * PreferenceManager, sets a result the caller can check, and closes the screen. Back and every
 * options-menu item just finish without setting a result, so the caller receives RESULT_CANCELED.
 */
package com.talmezo.fluencyflex.gui.settings;

import android.content.Intent;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.talmezo.fluencyflex.DependencyInjectionDelegate;
import com.talmezo.fluencyflex.R;
import com.talmezo.fluencyflex.data_access.PreferenceManager;
import com.talmezo.fluencyflex.gui.HandleBackgroundingActivity;
import com.talmezo.fluencyflex.gui.UnauthenticatedActivity;
import com.talmezo.fluencyflex.gui.common.EULAHelper;

import javax.inject.Inject;

@UnauthenticatedActivity
public class EULAActivity extends HandleBackgroundingActivity {
  /**
   * Intent extra: true shows the accept button; if it is absent the value is false and the screen
   * is read-only.
   */
  static public final String SHOW_ACCEPT = "SHOW_ACCEPT";
  /**
   * Intent extra: true makes acceptance return RESULT_FIRST_USER instead of RESULT_OK; it has an
   * effect only when SHOW_ACCEPT is true.
   */
  static public final String RETURN_FIRST_USER = "RETURN_FIRST_USER";
  @Inject
  PreferenceManager preferenceManager;
  @Override
  public void onBackPressed() {
    finish();
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // Must run before the accept listener can fire, because that listener uses preferenceManager.
    DependencyInjectionDelegate.getGuiComponent().inject(this);

    setContentView(R.layout.activity_eula);

    Intent intent = getIntent();

    final Boolean showAccept = intent.getBooleanExtra(SHOW_ACCEPT, false);
    final Boolean returnFirstUser = intent.getBooleanExtra(RETURN_FIRST_USER, false);

    EULAHelper helper = new EULAHelper();
    // Read once here, so the version stored on accept matches the text that was shown.
    final Integer version = helper.getVersion();
    String text = helper.getText();

    TextView eulaText = findViewById(R.id.eula_text);
    eulaText.setText(text);
    // Lets the TextView scroll long text by itself, without a surrounding ScrollView.
    eulaText.setMovementMethod(new ScrollingMovementMethod());

    Button accept = findViewById(R.id.eula_accept);
    if (showAccept) {
      accept.setVisibility(View.VISIBLE);
      accept.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          preferenceManager.setAcceptedEULAVersion(version);
          if (returnFirstUser) {
            // RESULT_FIRST_USER (1) lets the caller tell this acceptance apart from RESULT_OK
            // (-1).
            setResult(RESULT_FIRST_USER);
          } else {
            setResult(RESULT_OK);
          }
          finish();
        }
      });
    } else {
      accept.setVisibility(View.GONE);
    }
  }
  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    // Every item, including the up arrow, closes the screen; returning true marks the event as
    // handled.
    finish();
    return true;
  }
}
