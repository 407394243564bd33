/*
 * Builds the Settings "About" screen. onCreateView inflates the layout and binds the three
 * TextViews through ButterKnife. It then fills in a fixed version string, a block of upstream
 * version lines read from MMMobile, and the product name. The "open source libraries" button opens
 * a dialog whose WebView shows a bundled HTML asset. The Unbinder stored in onCreateView is
 * released in onDestroyView. In a build whose package name is the ".qa" one, tapping the about
 * icon five times starts CrashActivity.
 */
package com.talmezo.fluencyflex.gui.settings;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.talmezo.fluencyflex.R;
import com.talmezo.fluencyflex.gui.BaseFragment;
import com.talmezo.mobile.MMMobile;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * About page for Settings menu
 */

public class AboutFragment extends BaseFragment {

    private static final Logger logger = LoggerFactory.getLogger(AboutFragment.class.getSimpleName());
    @BindView(R.id.about_version) TextView versionTextView;
    @BindView(R.id.about_upstream_version) TextView upstreamVersionTextView;
    @BindView(R.id.product_name) TextView productName;
    private Unbinder unbinder;
    /**
     * Counts about-icon taps for the QA crash shortcut. It belongs to the fragment instance and is
     * not reset in onDestroyView, so taps add up across view recreations.
     */
    private Integer enableCrashCount = 0;

    public static AboutFragment newInstance() {
        return new AboutFragment();
    }

    /**
     * Shows the attribution dialog. Its only button does nothing beyond the dismissal AlertDialog
     * buttons perform by default.
     */
    private void showAttributionScreen() {

        // show the dialog
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setPositiveButton("CANCEL", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                //ignore the button click
            }
        });

        AlertDialog attributionDialog = builder.create();

        // inflate the body of the dialog
        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The layout is inflated with no parent because AlertDialog.setView, called below, becomes
        // its container.
        View customView = inflater.inflate(R.layout.attribution_alert, null);
        LinearLayout attributionLayout = (LinearLayout) customView.findViewById(R.id.attribution_layout);
        attributionLayout.setOrientation(LinearLayout.VERTICAL);

        // load the attribution page into the webview component
        WebView attributionWebView = (WebView) attributionLayout.findViewById(R.id.attribution_webview);
        attributionWebView.loadUrl("file:///android_asset/attribution.html");

        attributionDialog.setView(customView);
        attributionDialog.show();
    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // getString works here because super.onAttach has already attached the fragment to its
        // host.
        activity.setTitle(getString(R.string.about_application_title));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        logger.info("About fragment onCreateView");
        View rootView = inflater.inflate(R.layout.fragment_about, container, false);
        // Binding must happen before the TextView fields below are used, since they are null until
        // then. The returned Unbinder is kept so onDestroyView can clear them.
        unbinder = ButterKnife.bind(this, rootView);


        versionTextView.setText("v 5.65.0(1) (release)");


        StringBuilder sb = new StringBuilder();
        sb.append("Android-SDK ").append(MMMobile.getVersion()).append("\n");

        sb.append("XCalibur ");
        // Each version lookup has its own try block, so one failure prints "Unknown" for that line
        // only and the others still appear, e.g. "Android-SDK x\nXCalibur Unknown\nAMCC y\nTEDIT
        // 6.5.0".
        try {
            sb.append(MMMobile.getXCaliburVersion());
        } catch (Exception e) {
            logger.error("Error in getting XCalibur version:", e);
            sb.append("Unknown");
        }

        sb.append("\n");
        sb.append("AMCC ");
        try {
            sb.append(MMMobile.getAmccVersion());
        } catch (Exception e) {
            logger.error("Error in getting Amcc version", e);
            sb.append("Unknown");
        }
        sb.append("\n");

        sb.append("TEDIT 6.5.0");
        upstreamVersionTextView.setText(sb);

        productName.setText("Example Dictation App");

        // attach onclick handler for show open source libs alert on button click
        rootView.findViewById(R.id.open_source_libraries).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showAttributionScreen();
            }
        });

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the bound fields and the icon listener set up in onCreateView. Calling it a
        // second time would throw, so it must pair with exactly one bind.
        unbinder.unbind();
    }

    /**
     * On icon clicked on activity, bring up simulated crash activity if we are in the
     * QA versions
     */
    @OnClick(R.id.about_icon)
    void onIconClicked() {
        // guarded to specific QA build version to execute code here
        if (getActivity().getPackageName().equals("com.talmezo.fluencyflex.qa")) {
            // The post-increment compares the old value, so taps 1 to 4 see 0 to 3 and the fifth
            // tap sees 4 and launches. Later taps see 5, 6 and so on, so it fires only once per
            // fragment instance.
            if (enableCrashCount++ == 4) {
                startActivity(new Intent(getActivity(), CrashActivity.class));
            }
        }
    }
}
