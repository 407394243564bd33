/*
 * Shows a screen with one button that opens the feedback screen from the intent built by the
 * jconnect Api.
 */
package com.talmezo.fluencyflex.gui.feedback;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.atlassian.jconnect.droid.Api;
import com.talmezo.fluencyflex.R;

public class FeedbackActivity extends Activity {

    private Button feedbackButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        // If the layout lacks this id, findViewById returns null and setting the listener on the
        // next line throws a NullPointerException.
        feedbackButton = (Button) findViewById(R.id.buttonFeedback);
        feedbackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Open the feedback screen
                Intent feedbackIntent = Api.createFeedbackIntent(FeedbackActivity.this);
                startActivity(feedbackIntent);
            }
        });
    }

}
