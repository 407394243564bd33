/*
 * QA-only screen that deliberately crashes. onCreate shows the simulated-crash layout and starts
 * an endless blinking animation on the crash text. It then throws an IllegalArgumentException, so
 * the activity never completes creation and the app terminates with that exception.
 */
package com.talmezo.fluencyflex.gui.settings;

import android.app.Activity;
import android.os.Bundle;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.TextView;

import com.talmezo.fluencyflex.R;
import com.talmezo.fluencyflex.data_access.internal.web_services.util.Unauthenticated;

@Unauthenticated
public class CrashActivity extends Activity {
    private Button feedbackButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_simulated_crash);

        TextView tv = (TextView) findViewById(R.id.crash_text);
        // The alpha goes from 0 to 1 over 50 ms after a 20 ms delay. REVERSE with INFINITE repeats
        // makes it fade in and out endlessly, which gives the blink.
        Animation anim = new AlphaAnimation(0.0f, 1.0f);
            anim.setDuration(50); //You can manage the time of the blink with this parameter
            anim.setStartOffset(20);
            anim.setRepeatMode(Animation.REVERSE);
            anim.setRepeatCount(Animation.INFINITE);
            tv.startAnimation(anim);


        // Thrown from a lifecycle callback, so nothing in this activity catches it.
        throw new IllegalArgumentException("Simulated crash from QA");
    }

}
