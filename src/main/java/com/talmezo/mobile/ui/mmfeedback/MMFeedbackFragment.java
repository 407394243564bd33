/*
 * Shows a feedback screen: the cancel button leaves the screen, and the send button submits the
 * typed text. Both click listeners are attached in onViewCreated, after onCreateView has inflated
 * the layout. Each listener looks up the hosting activity when clicked rather than holding a
 * reference to it. Sending passes the same text to MMInteractive feedback and to an encrypted log
 * upload, then finishes the activity.
 */
package com.talmezo.mobile.ui.mmfeedback;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import androidx.activity.ComponentActivity;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.Fragment;

import com.google.android.material.snackbar.Snackbar;
import com.talmezo.mobile.MMInteractive;
import com.talmezo.mobile.MMLogUploaderCallback;
import com.talmezo.mobile.MMMobile;
import com.talmezo.mobile.R;

public class MMFeedbackFragment extends Fragment {
  public static MMFeedbackFragment newInstance() {
    return new MMFeedbackFragment();
  }

  @Override
  public View onCreateView(@NonNull LayoutInflater inflater,
                           @Nullable ViewGroup container,
                           @Nullable Bundle savedInstanceState) {
    // attachToRoot is false because the fragment manager adds the returned view to the container
    // itself.
    return inflater.inflate(R.layout.mmfeedback_fragment, container, false);
  }

  @Override
  public void onViewCreated(@NonNull View view,
                            @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    // Anchors every error snackbar shown by either button.
    final CoordinatorLayout containerLayout =
            view.findViewById(R.id.mmfeedback_container_layout);

    Button cancelButton = view.findViewById(R.id.mmfeedback_cancel_button);
    cancelButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // The activity is fetched on each click because the fragment can be detached between setup
        // and the click. When it is null, a snackbar formats the error string with the cancel
        // label instead of navigating.
        ComponentActivity activity = getActivity();
        if (activity == null) {
          Snackbar.make(containerLayout,
                        getString(R.string.feedback_button_error,
                                  getString(android.R.string.cancel)),
                        Snackbar.LENGTH_LONG).show();
        }
        else {
          // Hands the exit to the activity's back handling, unlike send, which finishes the
          // activity directly.
          activity.onBackPressed();
        }
      }
    });

    final EditText feedbackText = view.findViewById(R.id.feeback_textbox);
    Button sendButton = view.findViewById(R.id.mmfeedback_send_button);
    sendButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        Activity activity = getActivity();
        if (activity == null) {
          Snackbar.make(containerLayout,
                        getString(R.string.feedback_button_error,
                                  getString(R.string.feedback_send_button_title)),
                        Snackbar.LENGTH_LONG).show();
        }
        else {
          // Read at click time so the latest typed text is used, and the same string feeds both
          // the feedback call and the log upload.
          String additionalInfo = feedbackText.getText().toString();

          MMInteractive.getInstance().sendFeedback(additionalInfo, false);

          // Both callbacks only write a log message, so the user is never told whether the upload
          // succeeded.
          MMMobile.uploadEncryptedLogFilesToMModalForDebugging(
                  MMInteractive.getInstance().getServerConnection(),
                  MMInteractive.getInstance().getAuthor(),
                  additionalInfo,
                  new MMLogUploaderCallback() {
                    @Override
                    public void failed(String error) {
                      MMMobile.logMessage(
                              String.format("upload of logs failed in feedback view: %s", error));
                    }

                    @Override
                    public void success() {
                      MMMobile.logMessage("logs were uploaded through the feedback fragment");
                    }
                  });
          // Runs as soon as the upload call returns, without waiting for either callback.
          activity.finish();
        }
      }
    });
  }

}
