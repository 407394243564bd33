/*
 * Builds and runs the app's settings screen. onCreateView inflates the layout, sends the
 * navigation rows to the host NavActivity, and fills each switch and spinner from
 * PreferenceManager or from the current user's server settings map. After that, each change is
 * written straight back. All spinners share one adapter that asks the fragment for the current
 * position, so the open drop-down can highlight that row. Two user settings are sent to the server
 * through LoginManager on AsyncTasks. The disaster recovery address is checked with an HTTPS
 * request while a progress dialog shows. onPause turns disaster recovery mode off when its visible
 * address field is empty.
 */
package com.talmezo.fluencyflex.gui.settings;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SwitchCompat;

import com.google.common.net.InetAddresses;
import com.google.common.net.InternetDomainName;
import com.talmezo.fluencyflex.DependencyInjectionDelegate;
import com.talmezo.fluencyflex.R;
import com.talmezo.fluencyflex.beans.User;
import com.talmezo.fluencyflex.beans.UserSetting;
import com.talmezo.fluencyflex.data_access.LoginManager;
import com.talmezo.fluencyflex.data_access.PreferenceManager;
import com.talmezo.fluencyflex.data_access.internal.web_services.util.URLUtil;
import com.talmezo.fluencyflex.gui.BaseFragment;
import com.talmezo.fluencyflex.gui.navigation.NavActivity;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Every click handler and onResume cast getActivity() to NavActivity, so this fragment only works
 * while hosted by that activity.
 */
public class SettingsFragment extends BaseFragment {

    private static final Logger logger = LoggerFactory.getLogger(SettingsFragment.class.getSimpleName());

    /**
     * Set by the DependencyInjectionDelegate inject call in onCreate, so both injected fields are
     * usable from onCreateView on, not before.
     */
    @Inject
    LoginManager loginManager;

    @Inject
    PreferenceManager preferenceManager;

    /**
     * Each spinner is assigned in onCreateView before its adapter is set, because
     * SettingsSpinnerAdapter reads it back through getSelectedItemPositionForSpinner while drawing
     * the drop-down.
     */
    private Spinner startScreenSpinner, playbackSkipSpinner, missingAdtWarnSettingSpinner, defaultSampleRateSpinner;
    private Spinner documentCreationAlertIntervalSpinner;
    private Spinner badgeNotificationSpinner;
    private ProgressDialog loadingDialog;
    /**
     * Built by getStartScreenStringArray in onCreateView. The start screen listener looks labels
     * up by position, so this list must match the adapter's contents index for index.
     */
    private List<String> startScreenStringArray;
    private List<String> samplingRates;
    /**
     * first holds the skip lengths in seconds and second holds their labels, with the same index
     * pointing at the same choice in both lists.
     */
    private Pair<List<Integer>, List<String>> playbackSkipValues;
    /**
     * Holds the last skip length saved or loaded. It starts at 5 and is replaced by the user's
     * RewindForwardRate setting when present. The spinner listener compares against it, so a save
     * runs only when the value really changes.
     */
    private int playbackSkipCurrentValue = 5;
    /**
     * Kept as a field because onPause and ValidateUrlTask read the typed address after
     * onCreateView has returned.
     */
    private TextView drModelUrl;
    /**
     * Each spinner's adapter gets one of these identifiers, and getSelectedItemPositionForSpinner
     * maps it back to that spinner, so the six values must stay distinct.
     */
    private static final int StartScreenId = 0;
    private static final int PlaybackSkipId = 1;
    private static final int MissingADTWarnSettingId = 2;
    private static final int DocumentCreationAlertId = 3;
    private static final int SamplingRateId = 4;
    private static final int BadgeNotificationId = 5;

    /**
     * Returns seconds 1 through 20 with matching labels, so index = seconds - 1. For example,
     * index 4 holds 5 and "5 sec", and indexOf(5) gives 4.
     */
    private Pair<List<Integer>, List<String>> getPlaybackSkipValues() {
        List<Integer> values = new ArrayList<>();
        List<String> appendedValues = new ArrayList<>();
        for (int i = 1; i <=20; i++) {
            values.add(i);
            appendedValues.add(i + " sec");
        }
        return Pair.create(values, appendedValues);
    }

    /**
     * Used only by SettingsSpinnerAdapter to find which row to highlight. An unknown identifier
     * gives 0, which highlights the first row.
     */
    private int getSelectedItemPositionForSpinner(int spinnerIdentifier) {
        switch (spinnerIdentifier) {
            case StartScreenId :
                return startScreenSpinner.getSelectedItemPosition();
            case PlaybackSkipId :
                return playbackSkipSpinner.getSelectedItemPosition();
            case MissingADTWarnSettingId :
                return missingAdtWarnSettingSpinner.getSelectedItemPosition();
            case DocumentCreationAlertId :
                return documentCreationAlertIntervalSpinner.getSelectedItemPosition();
            case SamplingRateId:
                return defaultSampleRateSpinner.getSelectedItemPosition();
            case BadgeNotificationId:
                return badgeNotificationSpinner.getSelectedItemPosition();
            default:
                return 0;
        }
    }

    /**
     * The first entry is always the audio drafts title. The pending signature, patients and
     * schedule titles follow, in that fixed order, each only when its user setting parses as true.
     * With no user or no settings map, the list has the single drafts entry. For example, CanSign
     * false and AllowPatientSearch true give [drafts, patients], so patients sits at index 1.
     */
    private List<String> getStartScreenStringArray() {
        List<String> startScreenStringArray = new ArrayList<>();
        User user = loginManager.getCurrentUser();
        startScreenStringArray.add(getString(R.string.title_audio_drafts));
        if(user == null || user.getSettings() == null) {
            return startScreenStringArray;
        }
        UserSetting setting;
        setting = user.getSettings().get("CanSign");
        // Boolean.parseBoolean is true only for "true" in any case. Any other text, or a null
        // value, leaves the entry out.
        if(setting != null && Boolean.parseBoolean(setting.getValue())){
            startScreenStringArray.add(getString(R.string.title_pending_signature));
        }
        setting = user.getSettings().get("AllowPatientSearch");
        if(setting != null && Boolean.parseBoolean(setting.getValue())){
            // The literal "Subjects" in the patients title is replaced by the configured patient
            // style name.
            startScreenStringArray.add(getString(R.string.title_patients).replaceAll("Subjects", preferenceManager.getPatientUIStyleName()));
        }
        setting = user.getSettings().get("ShowSchedule");
        if(setting != null && Boolean.parseBoolean(setting.getValue())){
            startScreenStringArray.add(getString(R.string.title_schedule));
        }

        return  startScreenStringArray;
    }



    /**
     * The order yes, warn, no fixes the positions. The preference stores the label text itself,
     * and the selection is restored by matching that text.
     */
    private List<String> getWarningValues(){
        List<String> values = new ArrayList<>();
        values.add(getString(R.string.yes_option));
        values.add(getString(R.string.warn_option));
        values.add(getString(R.string.no_option));
        return values;
    }

    /**
     * Dismisses the dialog; showSpinner can show the same dialog again on the next
     * validation.
     */
    private void removeSpinner() {
        // Needed because the dialog is only created the first time showSpinner runs.
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    /**
     * Returns without showing anything when the fragment is not attached, since there is no
     * activity for the dialog or for getString. One ProgressDialog is created lazily and reused
     * for later validations. Because it can be cancelled, the user can dismiss it while the
     * validation keeps running. ValidateUrlTask still calls removeSpinner when it finishes.
     */
    private void showSpinner() {
        if(!isAdded()) {
            return;
        }
        if (loadingDialog == null) {
            loadingDialog = new ProgressDialog(getActivity());
        }
        loadingDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        loadingDialog.setIndeterminate(true);
        loadingDialog.setMessage(getString(R.string.validating));
        loadingDialog.setCancelable(true);

        loadingDialog.show();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DependencyInjectionDelegate.getGuiComponent().inject(this);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment returns the view and the framework attaches
        // it.
        final View rootView = inflater.inflate(R.layout.fragment_settings, container, false);
        // May be null. Every read of a server user setting below checks both the user and its
        // settings map first.
        User user = loginManager.getCurrentUser();
        rootView.findViewById(R.id.settings_about).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle arguments = new Bundle();
                ((NavActivity)getActivity()).displayAboutScreen(arguments);
            }
        });

        rootView.findViewById(R.id.settings_eula).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle arguments = new Bundle();
                // displayEULA gets SHOW_ACCEPT set to false, unlike the empty bundles passed to
                // the other screens here.
                arguments.putBoolean("SHOW_ACCEPT", false);
                ((NavActivity)getActivity()).displayEULA(arguments);
            }
        });

        rootView.findViewById(R.id.settings_diagnostics_upload).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((NavActivity)getActivity()).displayDiagnosticsUploadScreen();
            }
        });

        rootView.findViewById(R.id.settings_signout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((NavActivity) getActivity()).performLogout();
            }
        });
        // Read once when the view is built. The click listener below reuses this captured value
        // rather than rereading it on each click.
        final String idpUrlKey = URLUtil.getIdentityProviderURLKey();
        logger.debug("requestUrlKey:" + idpUrlKey);
        logger.debug("default url key:" + URLUtil.getDefaultIdentityProviderURLKey());
        // The change password row is hidden only when the key is not the default key and also
        // lacks the fixed substring, compared in lower case. A default key, or a non-default key
        // containing that substring in any case, keeps the row visible.
        if (! idpUrlKey.equals(URLUtil.getDefaultIdentityProviderURLKey())) {
            if(!idpUrlKey.toLowerCase().contains("athreon")){
                rootView.findViewById(R.id.settings_change_password).setVisibility(View.GONE);
            }
        }
        rootView.findViewById(R.id.settings_change_password).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                logger.debug("set idp key:" + preferenceManager.getIDPUrlKey());
                logger.debug("default idp:" + URLUtil.getDefaultIdentityProviderURLKey());

                // Repeats the visibility test. A default key, or one containing the substring,
                // opens the internal change password screen with change_password_internal set to
                // true. Any other key shows a dialog that cannot be cancelled instead.
                if (! idpUrlKey.equals(URLUtil.getDefaultIdentityProviderURLKey())) {
                    if (!idpUrlKey.toLowerCase().contains("athreon")){
                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                        builder.setMessage(getString(R.string.alert_dialog_third_party_idp))
                                .setCancelable(false)
                                .setPositiveButton(getString(R.string.string_ok), new DialogInterface.OnClickListener() {
                                    // Left empty because the positive button closes the dialog
                                    // without extra handling.
                                    public void onClick(final DialogInterface dialog, final int id) {

                                    }
                                });
                        final AlertDialog alert = builder.create();
                        alert.show();
                    }else {
                        Bundle arguments = new Bundle();
                        arguments.putBoolean("change_password_internal", true);
                        ((NavActivity)getActivity()).displayChangePasswordScreen(arguments);
                    }

                }else {
                    Bundle arguments = new Bundle();
                    arguments.putBoolean("change_password_internal", true);
                    ((NavActivity)getActivity()).displayChangePasswordScreen(arguments);
                }

            }
        });

        rootView.findViewById(R.id.setttings_enroll_psa).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the password self-administration address from URLUtil in whatever activity
                // handles ACTION_VIEW for it.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(URLUtil.getPasswordSelfAdminURL()));
                startActivity(intent);
            }
        });

        rootView.findViewById(R.id.settings_change_text_format).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle arguments = new Bundle();
                ((NavActivity)getActivity()).displayChangeTextFormatScreen(arguments);
            }
        });

        SwitchCompat shouldVibrateSwitch = (SwitchCompat) rootView.findViewById(R.id.settings_vibrate_onPause);
        // The stored value is applied before the listener is attached, so the initial setChecked
        // does not write the same value back. The switches below follow the same order.
        shouldVibrateSwitch.setChecked(preferenceManager.getShouldVibrateOnPause());
        shouldVibrateSwitch.setOnCheckedChangeListener(new OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                preferenceManager.setShouldVibrateOnPause(isChecked);
            }
        });
        SwitchCompat shouldConfirmOnDelete = (SwitchCompat) rootView.findViewById(R.id.settings_confirm_onDocument_delete);
        shouldConfirmOnDelete.setChecked(preferenceManager.getShouldConfirmOnDelete());
        shouldConfirmOnDelete.setOnCheckedChangeListener(new OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                preferenceManager.setShouldConfirmOnDelete(isChecked);
            }
        });

        SwitchCompat useBarcodeSwitch = (SwitchCompat) rootView.findViewById(R.id.settings_use_barcode_switch);
        useBarcodeSwitch.setChecked(preferenceManager.getUseBarcodeToFillPatientInfo());
        useBarcodeSwitch.setOnCheckedChangeListener(new OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                preferenceManager.setUseBarcodeToFillPatientInfo(isChecked);
            }
        });

        SwitchCompat todayScheduleSwitch = (SwitchCompat) rootView.findViewById(R.id.settings_default_to_today_schedule);
        todayScheduleSwitch.setChecked(preferenceManager.getTodayScheduleSetting());
        todayScheduleSwitch.setOnCheckedChangeListener(new OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                preferenceManager.setTodayScheduleSetting(isChecked);
            }
        });

        SwitchCompat showScheduleOnLoginSwitch = (SwitchCompat) rootView.findViewById(R.id.settings_show_my_Schedule_onLogin);
        showScheduleOnLoginSwitch.setChecked(preferenceManager.getShowMyScheduleOnLogin());
        showScheduleOnLoginSwitch.setOnCheckedChangeListener(new OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                preferenceManager.setShowMyScheduleOnLogin(isChecked);
            }
        });

        startScreenSpinner = (Spinner)rootView.findViewById(R.id.settings_start_screen);
        // The listener is attached before the adapter. Spinner reports selections after layout,
        // and by then startScreenStringArray below has been assigned.
        startScreenSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Saves both the label and its index. onCreateView restores the selection from the
                // label, so a reordered list still finds the right entry.
                preferenceManager.setStartScreen(startScreenStringArray.get(position));
                preferenceManager.setStartScreenIdx(position);

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        startScreenStringArray = getStartScreenStringArray();
        SettingsSpinnerAdapter spinnerAdapter = new SettingsSpinnerAdapter(getActivity(), android.R.layout.simple_spinner_item, startScreenStringArray.toArray(new String[startScreenStringArray.size()]), StartScreenId);
        spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        startScreenSpinner.setAdapter(spinnerAdapter);
        // Returns -1 when nothing is stored, or when the stored screen is no longer offered, for
        // example after a permission is removed. Position 0, the drafts screen, is used then.
        int startScreenPosition = startScreenStringArray.indexOf(preferenceManager.getStartScreen());
        if(startScreenPosition == -1){
            startScreenPosition = 0;
        }
        startScreenSpinner.setSelection(startScreenPosition);


        playbackSkipValues = getPlaybackSkipValues();
        // Only the server's RewindForwardRate overrides the default of 5. Its value goes through
        // Integer.parseInt, which throws NumberFormatException on text that is not a number.
        if(user != null && user.getSettings() != null) {
            UserSetting setting;
            setting = user.getSettings().get("RewindForwardRate");
            if (setting != null) {
                playbackSkipCurrentValue = Integer.parseInt(setting.getValue());
            }
        }
        playbackSkipSpinner = (Spinner)rootView.findViewById(R.id.settings_audio_skip);
        playbackSkipSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // When the spinner reports the position restored at startup, the value equals
                // playbackSkipCurrentValue, so nothing is sent. For example, a stored 5 gives
                // position 4 and value 5, and no task runs. Choosing "8 sec" sets the field to 8
                // and starts one SavePlaybackSkipTask.
                int selectedValue = playbackSkipValues.first.get(position);
                if(selectedValue != playbackSkipCurrentValue) {
                    playbackSkipCurrentValue = selectedValue;
                    new SavePlaybackSkipTask().execute(playbackSkipCurrentValue);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }

        });
        spinnerAdapter = new SettingsSpinnerAdapter(getActivity(), android.R.layout.simple_spinner_item, playbackSkipValues.second.toArray(new String[playbackSkipValues.second.size()]), PlaybackSkipId);
        spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        playbackSkipSpinner.setAdapter(spinnerAdapter);
        // The spinner is positioned by the seconds value, using the index alignment of the pair.
        int playbackSkipPosition = playbackSkipValues.first.indexOf(playbackSkipCurrentValue);
        playbackSkipSpinner.setSelection(playbackSkipPosition);

        // To add setting to set badge notification all/sign docs only
        badgeNotificationSpinner = (Spinner) rootView.findViewById(R.id.settings_badge_notification);
        // Position 0 is "all" and position 1 is "sign only". The preference stores the position
        // number, not the label.
        List<String> badgeNotificationValues = new ArrayList<String>() {{
            add(getString(R.string.all_default));
            add(getString(R.string.sign_only));
        }};

        badgeNotificationSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                preferenceManager.setBadgeNotificationSetting(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }

        });
        spinnerAdapter = new SettingsSpinnerAdapter(getActivity(), android.R.layout.simple_spinner_item, badgeNotificationValues.toArray(new String[badgeNotificationValues.size()]), BadgeNotificationId);
        spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        badgeNotificationSpinner.setAdapter(spinnerAdapter);
        int badgeNotificationSetting = preferenceManager.getBadgeNotificationSetting();
        logger.debug("setting the selection:" + badgeNotificationSetting);
        // A stored -1 falls back to position 0, the first entry.
        if(badgeNotificationSetting == -1){
            badgeNotificationSetting = 0;
        }
        badgeNotificationSpinner.setSelection(badgeNotificationSetting);

        // To set warning when signing document with missing ADT fields
        missingAdtWarnSettingSpinner = (Spinner)rootView.findViewById(R.id.settings_allow_job_with_missing_adt_spinner);
        missingAdtWarnSettingSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Stores the chosen label from a freshly built warning list, so the list order
                // must match the adapter built just below.
                preferenceManager.setAllowSigningWithEmptyMandatoryADTFields(getWarningValues().get(position));
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }

        });
        spinnerAdapter = new SettingsSpinnerAdapter(getActivity(), android.R.layout.simple_spinner_item, getWarningValues().toArray(new String[getWarningValues().size()]), MissingADTWarnSettingId);
        spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        missingAdtWarnSettingSpinner.setAdapter(spinnerAdapter);
        // Falls back to position 0 ("yes") when the stored label matches none of the three.
        int missingAdtWarnSettingPosition = getWarningValues().indexOf(preferenceManager.getAllowSigningWithEmptyMandatoryADTFields());
        if(missingAdtWarnSettingPosition == -1){
            missingAdtWarnSettingPosition = 0;
        }
        missingAdtWarnSettingSpinner.setSelection(missingAdtWarnSettingPosition);

        defaultSampleRateSpinner = (Spinner) rootView.findViewById(R.id.settings_sample_rate_spinner);
        defaultSampleRateSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Converts the label to a rate in Hz. For example, "11kHz" is stored as 11025. A
                // label not listed in this switch stores nothing, so the switch and samplingRates
                // must stay in step.
                String selectedRate = samplingRates.get(position);
                switch (selectedRate){
                    case "8kHz":
                        preferenceManager.setDefaultSampleRate(8000);
                        break;
                    case "11kHz":
                        preferenceManager.setDefaultSampleRate(11025);
                        break;
                    case "16kHz":
                        preferenceManager.setDefaultSampleRate(16000);
                        break;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Assigned after the listener is attached but before any selection callback, which arrives
        // only after layout.
        samplingRates = new ArrayList<>();
        samplingRates.add("8kHz");
        samplingRates.add("11kHz");
        samplingRates.add("16kHz");
        spinnerAdapter = new SettingsSpinnerAdapter(getActivity(), android.R.layout.simple_spinner_item, samplingRates.toArray(new String[samplingRates.size()]), SamplingRateId);
        spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        defaultSampleRateSpinner.setAdapter(spinnerAdapter);
        int sampleRate = preferenceManager.getDefaultSampleRate();
        // Starts at position 1, so a stored rate other than 8000, 11025 or 16000, such as 44100,
        // shows "11kHz". If the spinner reports this initial selection, 11025 is then stored.
        int pos = 1;
        switch (sampleRate){
            case 8000:
                pos = 0;
                break;
            case 11025:
                pos = 1;
                break;
            case 16000:
                pos = 2;
                break;
        }
        defaultSampleRateSpinner.setSelection(pos);

        //To add the settings for document creation interval to set alert on the document creation
        final String[] intervalLabels = {getString(R.string.default_length), getString(R.string.dont_show_banner), getString(R.string.show_for_mas_length)};
        final List<Integer> intervalValues = new ArrayList<>();
        intervalValues.add(0);
        intervalValues.add(-2);
        intervalValues.add(10000);
        documentCreationAlertIntervalSpinner = rootView.findViewById(R.id.settings_document_creation_alert_spinner);
        documentCreationAlertIntervalSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                logger.debug("position before setting:" + intervalValues.get(position) + "," + position);
                preferenceManager.setDocumentCreationAlertInterval(intervalValues.get(position));
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        spinnerAdapter = new SettingsSpinnerAdapter(getActivity(), android.R.layout.simple_spinner_item, intervalLabels, DocumentCreationAlertId);
        spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        documentCreationAlertIntervalSpinner.setAdapter(spinnerAdapter);
        // The stored int is boxed and found with equals, so 10000 matches its list entry. A value
        // not in the list falls back to position 0, the stored value 0.
        int documentCreationAlertIntervalPosition = intervalValues.indexOf(preferenceManager.getDocumentCreationAlertInterval());
        logger.debug("index alert position:" + documentCreationAlertIntervalPosition);
        if(documentCreationAlertIntervalPosition == -1) {
            documentCreationAlertIntervalPosition = 0;
        }
        documentCreationAlertIntervalSpinner.setSelection(documentCreationAlertIntervalPosition);

        /*check and show future visits*/
        SwitchCompat showFutureVisits= (SwitchCompat)rootView.findViewById(R.id.settings_show_future_visits);
        // The switch is only turned on here, so with the preference off it keeps whatever state
        // the layout defines.
        if(preferenceManager.getShowFutureVisits()){
            showFutureVisits.setChecked(true);
        }
        showFutureVisits.setOnCheckedChangeListener(new OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                preferenceManager.setShowFutureVisits(isChecked);
            }
        });

        /*Remember the last dictated for option setting*/
        SwitchCompat switchRememberDictatedFor = (SwitchCompat) rootView.findViewById(R.id.settings_remember_dictate_for);
        // Reads RememberLastDictatedFor from the server settings. When it is absent, the switch
        // keeps its layout state. This runs before the listener is attached, so restoring it
        // starts no save task.
        if(user != null && user.getSettings() != null) {
            UserSetting setting;
            setting = user.getSettings().get("RememberLastDictatedFor");
            if(setting != null){
                switchRememberDictatedFor.setChecked(Boolean.parseBoolean(setting.getValue()));
            }
        }
        switchRememberDictatedFor.setOnCheckedChangeListener(new OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Each toggle starts a new SaveDictateSettingTask carrying the new state. There is
                // no check against the previous value here.
                new SaveDictateSettingTask().execute(isChecked);
            }
        });

        /*Use the quick dictate mode*/
        SwitchCompat switchUseQuickDictateMode = (SwitchCompat) rootView.findViewById(R.id.settings_quickDictationMode);
        switchUseQuickDictateMode.setChecked(preferenceManager.getUseQuickDictationMode());
        switchUseQuickDictateMode.setOnCheckedChangeListener(new OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                preferenceManager.setUseQuickDictationMode(isChecked);
            }
        });


        /*Enable spellcheck*/
        SwitchCompat switchEnableSpellCheck = (SwitchCompat) rootView.findViewById(R.id.settings_enableSpellCheck);
        switchEnableSpellCheck.setChecked(preferenceManager.getEnableSpellCheck());
        switchEnableSpellCheck.setOnCheckedChangeListener(new OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                preferenceManager.setEnableSpellCheck(isChecked);
            }
        });

        /*Disaster recovery mode*/
        SwitchCompat switchDRMode = (SwitchCompat) rootView.findViewById(R.id.settings_drMode);
        // Restored before its listener is attached, so building the view does not toggle the
        // address group or write the mode back.
        switchDRMode.setChecked(preferenceManager.getDisasterRecoveryMode());
        final LinearLayout drmodeLayout = (LinearLayout) rootView.findViewById(R.id.disasterRecoverySetting);
        final Button drModelButtonSave = (Button) rootView.findViewById(R.id.settings_drMode_url_save);
        drModelUrl = (TextView) rootView.findViewById(R.id.settings_drMode_url);
        String urlText = preferenceManager.getDisasterRecoveryModeURL();
        logger.debug("urltext:" + urlText);
        // When no disaster recovery address is stored locally, it is seeded from the server's
        // OnsiteFVMIP setting, and a locally stored value always wins. Seeding is skipped when
        // there is no user or no settings map.
        if(urlText.trim().equals("") && user != null && user.getSettings() != null) {
            UserSetting userSetting = user.getSettings().get("OnsiteFVMIP");
            if(userSetting != null){
                if(!userSetting.getValue().trim().equalsIgnoreCase("")) {
                    preferenceManager.setDisasterRecoveryModeURL(userSetting.getValue().trim());
                }
            }
        }
        // Shows the stored address, which may just have been seeded from the server settings
        // above.
        drModelUrl.setText(preferenceManager.getDisasterRecoveryModeURL());
        // The address group is shown only while the mode is on. The switch listener below keeps
        // its visibility in step with each toggle.
        if(!preferenceManager.getDisasterRecoveryMode()){
                (rootView.findViewById(R.id.group_dr_url)).setVisibility(View.GONE);
        }

        switchDRMode.setOnCheckedChangeListener(new OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The mode is saved as soon as the switch changes, before any address is
                // validated. onPause turns it off again if the visible address field is still
                // empty.
                preferenceManager.setDisasterRecoveryMode(isChecked);
                if(isChecked) {
                    (rootView.findViewById(R.id.group_dr_url)).setVisibility(View.VISIBLE);
                }else{
                    (rootView.findViewById(R.id.group_dr_url)).setVisibility(View.GONE);
                }
            }
        });

        drModelButtonSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is shown before the task starts. The task reads the address field on
                // the UI thread in onPreExecute and dismisses the dialog in onPostExecute.
                showSpinner();
                new ValidateUrlTask().execute();

            }
        });


        /*To use local recognition*/
        SwitchCompat switchLocalRecognition = (SwitchCompat) rootView.findViewById(R.id.settings_use_local_recognition);
        // The local recognition row starts hidden. It is shown only on API 23 and later, when
        // CanUseFESR equals "true" ignoring case, and when the device reports at least one 64-bit
        // ABI. It also stays hidden when there is no user or no settings map.
        rootView.findViewById(R.id.localRecognition).setVisibility(View.GONE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && user != null && user.getSettings() != null) {
            UserSetting userSetting = user.getSettings().get("CanUseFESR");
            if (userSetting != null){
                if(userSetting.getValue().equalsIgnoreCase("true")) {
                    if (Build.SUPPORTED_64_BIT_ABIS.length > 0) {
                        switchLocalRecognition.setVisibility(View.VISIBLE);
                        rootView.findViewById(R.id.localRecognition).setVisibility(View.VISIBLE);
                    }
                }
            }
        }

        // Checked here, before the listener is attached, so restoring the saved state does not
        // bring up the warning dialog.
        if(preferenceManager.getUseLocalRecognition()){
            switchLocalRecognition.setChecked(true);
        }

        switchLocalRecognition.setOnCheckedChangeListener(new OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The choice is saved before the user answers the warning. Cancel unchecks the
                // switch, which calls this listener again with false and saves false. OK shows a
                // second, information dialog. The warning cannot be cancelled, so one of its two
                // buttons must be pressed.
                preferenceManager.setUseLocalRecognition(isChecked);
                if(isChecked) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                    .setPositiveButton(R.string.string_ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            AlertDialog.Builder infoBuilder = new AlertDialog.Builder(getActivity())
                                    .setPositiveButton(R.string.string_ok, new DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                        }
                                    });
                            AlertDialog alert = infoBuilder.create();
                            alert.setTitle("Recognizer info");
                            alert.setMessage(getString(R.string.recognizer_download_info));
                            alert.show();
                        }
                    })
                    .setNegativeButton(R.string.string_cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            switchLocalRecognition.setChecked(false);
                        }
                    });
                    AlertDialog alert = builder.create();
                    alert.setTitle("Note");
                    alert.setMessage(getString(R.string.recognizer_warning_text));
                    alert.setCancelable(false);
                    alert.show();
                }

            }
        });

        return rootView;
    }

    @Override
    public void onPause() {
        // Runs only when the address field's own visibility is VISIBLE and its text is empty. In
        // that case the saved mode is turned off, and the switch reflects this the next time the
        // view is built.
        if(drModelUrl != null && drModelUrl.getVisibility() == View.VISIBLE){
            if(drModelUrl.getText().toString().length() == 0) {
                preferenceManager.setDisasterRecoveryMode(false);
            }
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Sets the title and hides the keyboard each time the screen comes back, which relies on
        // the NavActivity host.
        NavActivity navActivity = ((NavActivity)getActivity());
        navActivity.setTitleString(getString(R.string.title_settings));
        navActivity.hideSoftKeyboard();
    }

    /**
     * Draws each row with the app's own layouts. selectionKind ties the adapter to its spinner, so
     * the drop-down can show the current choice with a separate layout.
     */
    private class SettingsSpinnerAdapter extends ArrayAdapter<String> {
        private final int selectionKind;
        public SettingsSpinnerAdapter(Context context, int resource, String[] objects, int spinnerIdentifier){
            super(context, resource, objects);
            selectionKind = spinnerIdentifier;
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            return buildView(position, parent, true);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            return buildView(position, parent, false);
        }

        /**
         * convertView is not reused, so a fresh view is inflated for every row. All three layouts
         * must contain spinner_textView.
         */
        private View buildView(int position, ViewGroup parent, boolean isDropDownView) {
            View view;
            TextView textView;

            String text = getItem(position);

            LayoutInflater inflater = getActivity().getLayoutInflater();
            if (isDropDownView) {
                // In the open list, the row at the spinner's current position uses the selected
                // layout. For example, with "5 sec" chosen, row 4 of the skip list uses it.
                if (position == getSelectedItemPositionForSpinner(selectionKind)) {
                    view = inflater.inflate(R.layout.spinner_layout_dropdown_textview_selected, parent, false);
                } else {
                    view = inflater.inflate(R.layout.spinner_layout_dropdown_textview, parent, false);
                }
            } else {
                view = inflater.inflate(R.layout.spinner_layout_textview, parent, false);
            }
            textView = (TextView)view.findViewById(R.id.spinner_textView);
            textView.setText(text);
            return view;
        }
    }

    /**
     * Runs on a background thread. It sends a one-item list holding the new skip length as text,
     * for example "7" after choosing 7 seconds. An existing setting keeps its own name, and a
     * missing one is created under RewindForwardRate. Without a user or settings map, nothing is
     * sent, and nothing is reported back to the screen.
     */
    private class SavePlaybackSkipTask extends AsyncTask<Integer, Void, Void> {
        @Override
        protected Void doInBackground(Integer... params) {
            User user = loginManager.getCurrentUser();
            if(user != null && user.getSettings() != null) {
                UserSetting setting = user.getSettings().get("RewindForwardRate");
                if (setting != null) {
                    // A new UserSetting is built rather than changing the one in the map, and only
                    // that new object is passed to updateUserSettings.
                    setting = new UserSetting(setting.getName(), String.valueOf(params[0]));
                } else {
                    setting = new UserSetting("RewindForwardRate", String.valueOf(params[0]));
                }
                List<UserSetting> settingList = new ArrayList<>();
                settingList.add(setting);
                loginManager.updateUserSettings(settingList);
            }
            return null;
        }
    }


    /**
     * Same flow as SavePlaybackSkipTask for RememberLastDictatedFor, with the value sent as "true"
     * or "false".
     */
    private class SaveDictateSettingTask extends AsyncTask<Boolean, Void, Void> {
        @Override
        protected Void doInBackground(Boolean... params) {
            User user = loginManager.getCurrentUser();
            if(user != null && user.getSettings() != null) {
                UserSetting setting = user.getSettings().get("RememberLastDictatedFor");
                if (setting != null) {
                    setting = new UserSetting(setting.getName(), String.valueOf(params[0]));
                } else {
                    setting = new UserSetting("RememberLastDictatedFor", String.valueOf(params[0]));
                }
                List<UserSetting> settingList = new ArrayList<>();
                settingList.add(setting);
                loginManager.updateUserSettings(settingList);
            }
            return null;
        }
    }

    /**
     * onPreExecute builds the address on the UI thread. doInBackground checks the host and makes a
     * request off the UI thread. onPostExecute saves the address and reports the result on the UI
     * thread. AsyncTask runs these in that order, so url and host are set before they are read.
     */
    private class ValidateUrlTask extends AsyncTask<Void, Void, Boolean>{
        private String url ="";
        private String host = "";
        @Override
        protected Boolean doInBackground(Void... voids) {
            try {
                // Every colon followed by digits is removed before the check, so "host:8443" is
                // checked as "host". A valid IP literal passes without an exception.
                InetAddresses.forString(host.replaceAll(":\\d+", ""));
            } catch (final IllegalArgumentException iae) {
                // Reached when the text is not an IP literal. InternetDomainName.isValid only
                // checks domain name syntax and does no lookup. Failing both checks returns false
                // without any request.
                if(!InternetDomainName.isValid(host.replaceAll(":\\d+", ""))){
                    logger.info("wrong IP address:" + host);
                    return false;
                }
            }

            Request.Builder requestBuilder = new Request.Builder();
            requestBuilder.url(url);
            Request request = requestBuilder.build();
            OkHttpClient httpClient = new OkHttpClient();
            try {
                // isSuccessful is true only for status codes 200 to 299. The response is closed
                // before returning. Any exception, such as a timeout or a failed connection, is
                // logged and ends in false.
                Response response = httpClient.newCall(request).execute();
                boolean successful = response.isSuccessful();
                response.close();
                return successful;
            } catch (Exception e) {
                logger.info("Error in validating disaster recovery url:" + url);
                logger.error("Error in validation", e);
            }
            return false;
        }

        @Override
        protected void onPreExecute() {
            host = drModelUrl.getText().toString();
            // The host text, including any port, goes between the https scheme and a fixed service
            // path.
            url = "https://" + host + "/FM2FVMDRService/ws/help";
            logger.info("validating the url:" + url);
        }

        @Override
        protected void onPostExecute(Boolean aBoolean) {
            NavActivity navActivity = ((NavActivity) getActivity());
            // The activity may be gone by the time the task finishes, so the keyboard call is
            // skipped then. The toasts use the application context instead.
            if (navActivity != null) {
                navActivity.hideSoftKeyboard();
            }
            if(aBoolean){
                // Only a successful check saves the address, reading the field's text as it is
                // now. A failure leaves the stored address unchanged.
                preferenceManager.setDisasterRecoveryModeURL(drModelUrl.getText().toString());
                Toast.makeText(DependencyInjectionDelegate.getDataAccessComponent().applicationContext(), R.string.service_available, Toast.LENGTH_LONG).show();
            }else{
                Toast.makeText(DependencyInjectionDelegate.getDataAccessComponent().applicationContext(), R.string.invalid_service, Toast.LENGTH_LONG).show();
            }
            // Runs after both outcomes, so the progress dialog never outlives the task's result.
            removeSpinner();
        }


    }

}
