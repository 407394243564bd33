package com.talmezo.fluencyflex.gui.document;

import a.g.l.d_2;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.Button;
import androidx.fragment.app.FragmentManager;

import butterknife.BindView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.talmezo.fluencyflex.DependencyInjectionDelegate;
import com.talmezo.fluencyflex.R;
import com.talmezo.fluencyflex.beans.CapdAlertItem;
import com.talmezo.fluencyflex.beans.UserSetting;
import com.talmezo.fluencyflex.data_access.DocumentManager;
import com.talmezo.fluencyflex.data_access.LoginManager;
import com.talmezo.fluencyflex.data_access.PreferenceManager;
import com.talmezo.fluencyflex.document_data.audio.InteractiveCaptureHelper;
import com.talmezo.fluencyflex.gui.HandleBackgroundingActivity;
import com.talmezo.mobile.MMEditorAccess;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringEscapeUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Dictation screen that hosts the web-based editor. It inserts formatted dictation at the editor's
 * cursor and runs the pre-sign document checks through confirmation dialogs.
 */
public class FESRDictationActivity extends HandleBackgroundingActivity implements MMEditorAccess {

    static final Logger logger = LoggerFactory.getLogger(FESRDictationActivity.class.getSimpleName());

    /**
     * A TypeToken is needed because generic type arguments are erased at runtime, and Gson would
     * otherwise not know to build a HashMap<String, String>.
     */
    private static final Type contextMapType = new TypeToken<HashMap<String, String>>() {
    }.getType();
    InteractiveCaptureHelper captureHelper;
    DocumentManager documentManager;
    LoginManager loginManager;
    PreferenceManager preferenceManager;
    @BindView(R.id.fesr_web_view)
    WebView webView;
    @BindView(R.id.fesr_record_button)
    AudioMeterButton recordButton;
    @BindView(R.id.capd_alerts_button)
    Button alertsButton;
    boolean interactiveAvailable;
    String localDocumentId;
    List<CapdAlertItem> capdAlerts;
    private Boolean ignoreEmptyMandatorySections, ignoreAllEmptySections, ignoreEmptyFieldsInSections,
            ischeckingSections, ignoreDeleteSectionRequest, ignoreSpellCheckErrors, isDefaultSectionHidden;
    private boolean isHeadsetOn;
    private AudioManager audioManager;
    private AudioFocusRequest audioFocusRequest;
    private boolean allowDictation;
    private DictationExitDialogFragment dictationExitDialogFragment;
    private ProgressDialog concludingSpinner;
    private Gson gson;
    private volatile boolean dirty;
    private boolean backButtonEnabled;
    private CapdListDialogFragment mCapdListDialogFragment;
    private d_2<String, String> contextPair;
    private String currentContextId;

    /**
     * Perform the actual insert calls
     *
     * @param finalContextJSON json representation of current cursor context
     * @param text             rawString of final result text
     */
    private void performInsertText(final String text, String contextId, String finalContextJSON, boolean isContingent) {
        String context = finalContextJSON;
        // evaluateJavascript results arrive JSON-encoded, so an object comes back as a quoted
        // string with escaped inner quotes. The quotes are stripped here and the contents
        // unescaped before parsing.
        if (finalContextJSON.startsWith("\"") && finalContextJSON.endsWith("\"")) {
            //strip the surrounding " chars from context JSON
            context = finalContextJSON.substring(1, finalContextJSON.length() - 1);
        }
        //post process results from JS
        Map<String, String> contextMap = gson.fromJson(StringEscapeUtils.unescapeJson(context), contextMapType);
        logger.debug("Current cursor context at insert is " + contextMap);
        // A null map means the editor reported no cursor context (for example the result "null").
        // In that case recording stops and the no-focus alert is shown instead of inserting.
        if (contextMap != null) {
            final String leftContext;
            if (contextMap.get("first") == null) {
                leftContext = "";
            } else {
                leftContext = contextMap.get("first");
            }
            int lastChar = -1;
            // Clear "left" only when the last ".]" comes after every listed character. For
            // example, "Done.]" gives lastPeriod 4 and lastChar 3, so "left" is cleared. "Done.]
            // x" finds 'x' at 7 and keeps it. With no ".]" at all, lastPeriod is -1 and nothing is
            // cleared.
            final int lastPeriod = leftContext.lastIndexOf(".]");
            String charsToMatch = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLKMNOPQRSTUVWXYZ0123456789,}{!_-/";
            for (char c : charsToMatch.toCharArray()) {
                int val = TextUtils.lastIndexOf(leftContext, c);
                if (val > lastChar) {
                    lastChar = val;
                    // Once any match lies past the last ".]", the result can no longer change, so
                    // the scan stops early.
                    if (lastChar > lastPeriod) {
                        break;
                    }
                }
            }

            if (lastPeriod > lastChar) {
                contextMap.put("left", "");
            }
            String str = (captureHelper.formatString(text, contextPair.a_5, contextPair.b));
            String logStr = "Formatted string context left : " + contextMap.get("first");
            logger.debug(logStr);
            logger.debug("Formatted string context right : " + contextMap.get("second"));
            logger.debug("Formatted string at insert is: " + str);
            // Escaping keeps quotes, backslashes and newlines in the dictated text from ending the
            // double-quoted JS literal.
            final String scriptText = StringEscapeUtils.escapeEcmaScript(str);
            // Contingent inserts target the activity's currentContextId. Other inserts target the
            // contextId passed in.
            if (isContingent) {
                webView.evaluateJavascript(
                        "insertTextAtCursorContext(\"" + scriptText + "\", \"" + StringEscapeUtils.escapeEcmaScript(currentContextId) + "\", true);", new ValueCallback<String>() {
                            @Override
                            public void onReceiveValue(String s) {
                                logger.info("insertTextAtCursorContext(true) called");
                            }
                        });
            } else {
                webView.evaluateJavascript(
                        "insertTextAtCursorContext(\"" + scriptText + "\", \"" + StringEscapeUtils.escapeEcmaScript(contextId) + "\", false);", new ValueCallback<String>() {
                            @Override
                            public void onReceiveValue(String s) {
                                logger.info("insertTextAtCursorContext(false) called");
                            }
                        }
                );
            }
            // Set as soon as the insert is issued, without waiting for the JS callback.
            dirty = true;
        } else {
            logger.warn("Editor doesn't have the focus. Can't insert text");
            stopRecording();
            showNoFocusAlert();
        }

    }

    private void performPause() {
        logger.debug("allow dictation:" + allowDictation);
        // Stop the record session
        stopRecording();
        // Recording stops and the record button stays disabled until resume.
        recordButton.setEnabled(false);
    }

    private void performResume() {
        logger.info("onResume was called");
        // The record button is re-enabled only when interactive capture is available.
        recordButton.setEnabled(interactiveAvailable);
        // Keep screen on while activity is in the foreground
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /**
     * Request audio focus for voice interaction when a headset is on
     */
    private void requestAudioFocus() {
        // Nothing happens without a headset. The mode is switched to communication before focus is
        // requested.
        if (isHeadsetOn) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                if (audioFocusRequest == null) {
                    // Built once and reused for later requests.
                    audioFocusRequest =
                            new AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN_TRANSIENT).build();
                }
            }
            audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
            // stream type 6 is the Bluetooth SCO stream
            audioManager.requestAudioFocus(null, 6,
                    AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
            int res = 0;
            // On O and later a second request is made with the cached AudioFocusRequest. The
            // result is only logged.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                if (audioFocusRequest != null) {
                    res = audioManager.requestAudioFocus(audioFocusRequest);
                    logger.debug("requesting audio focus:" + res);
                }
            }
        }
    }

    /**
     * Pass the web view's height in dp to the editor's scrolling script
     */
    private void resizeEditor() {
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // Converts pixels to a dp-like value using the physical vertical dpi. For example, a 1920
        // px view at 480 ydpi gives a factor of 3, so "640px" is sent.
        final float actualdpi = metrics.ydpi / 160f;
        int heightInPixels = Math.round(webView.getHeight() / actualdpi);
        String heightPx = heightInPixels + "px";
        webView.loadUrl("javascript:updateHeightOfEditorForScrolling('" + heightPx + "')");
    }

    /**
     * Shows the CAPD alert list; tapping it dismisses it.
     */
    private void showAlertDialog() {
        // Create and show the dialog.
        final FragmentManager fm = getSupportFragmentManager();
        // The fragment is created once and reused. Its alert list is replaced on every call.
        if (null == mCapdListDialogFragment) {
            mCapdListDialogFragment = new CapdListDialogFragment();
        }
        mCapdListDialogFragment.setAlertItems(capdAlerts);

        mCapdListDialogFragment.setTapListner(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCapdListDialogFragment.dismiss();
            }
        });
        mCapdListDialogFragment.show(fm, "dialog_alerts_list");
        // Stops any running animation on the alerts button and leaves it visible.
        alertsButton.clearAnimation();
        alertsButton.setVisibility(View.VISIBLE);
    }

    /**
     * Applies the AllowSignWithEmptyFields setting when empty fields are found.
     */
    private void showAlertForAnyEmptyFields() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                backButtonEnabled = true;
                recordButton.setEnabled(true);
            }
        });
        LoginManager loginManager = DependencyInjectionDelegate.getDataAccessComponent().loginManager();
        UserSetting allowSignEmptyFieldsSetting = loginManager.getCurrentUser().getSettings().get("AllowSignWithEmptyFields");
        if (allowSignEmptyFieldsSetting != null) {
            // Setting values are compared ignoring case. A missing setting, or a value other than
            // yes, no or warn, shows no dialog and leaves the back and record buttons as they
            // were.
            if (allowSignEmptyFieldsSetting.getValue().equalsIgnoreCase("yes")) {
                ignoreEmptyFieldsInSections = true;
                performDocumentChecksAndSign();
            } else if (allowSignEmptyFieldsSetting.getValue().equalsIgnoreCase("no")) {
                builder.setPositiveButton(getText(R.string.string_fix), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        backButtonEnabled = true;
                        recordButton.setEnabled(true);
                    }
                });
                showAlertWithMessage(builder, getString(R.string.string_doc_issue), getString(R.string.string_empty_fields));
            } else if (allowSignEmptyFieldsSetting.getValue().equalsIgnoreCase("warn")) {
                builder.setNegativeButton(getText(R.string.string_ignore), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        ignoreEmptyFieldsInSections = true;
                        performDocumentChecksAndSign();
                    }
                });
                builder.setPositiveButton(getText(R.string.string_fix), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        backButtonEnabled = true;
                        recordButton.setEnabled(true);
                    }
                });
                showAlertWithMessage(builder, getString(R.string.string_doc_issue), getString(R.string.string_empty_fields));
            }
        }
    }

    /**
     * Applies the AllowSignWithEmptySections setting when empty sections are found.
     */
    private void showAlertForAnyEmptySection() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                backButtonEnabled = true;
                recordButton.setEnabled(true);
            }
        });
        LoginManager loginManager = DependencyInjectionDelegate.getDataAccessComponent().loginManager();
        UserSetting allowSignEmptySectionsSetting = loginManager.getCurrentUser().getSettings().get("AllowSignWithEmptySections");

        if (allowSignEmptySectionsSetting != null) {
            // Unlike the empty-fields check, "yes" here only sets the flag and does not run the
            // checks again.
            if (allowSignEmptySectionsSetting.getValue().equalsIgnoreCase("yes")) {
                ignoreAllEmptySections = true;
            } else if (allowSignEmptySectionsSetting.getValue().equalsIgnoreCase("no")) {
                builder.setPositiveButton(getText(R.string.string_fix), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        backButtonEnabled = true;
                        recordButton.setEnabled(true);
                    }
                });
                showAlertWithMessage(builder, getString(R.string.string_doc_issue), getString(R.string.string_has_empty_sections));
            } else if (allowSignEmptySectionsSetting.getValue().equalsIgnoreCase("warn")) {
                builder.setNegativeButton(getText(R.string.string_ignore), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        ignoreAllEmptySections = true;
                        performDocumentChecksAndSign();
                    }
                });
                builder.setPositiveButton(getText(R.string.string_fix), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        backButtonEnabled = true;
                        recordButton.setEnabled(true);
                    }
                });
                showAlertWithMessage(builder, getString(R.string.string_doc_issue), getString(R.string.string_has_empty_sections));
            }
        }

    }

    private void showAlertForEmptyMandatorySections() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                backButtonEnabled = true;
                recordButton.setEnabled(true);
            }
        });
        // "Ignore" sets the matching flag and reruns the whole check-and-sign sequence. "Fix"
        // hands control back by re-enabling back and recording.
        builder.setNegativeButton(getText(R.string.string_ignore), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                ignoreEmptyMandatorySections = true;
                performDocumentChecksAndSign();
            }
        });
        builder.setPositiveButton(getText(R.string.string_fix), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                backButtonEnabled = true;
                recordButton.setEnabled(true);
            }
        });
        showAlertWithMessage(builder, getString(R.string.string_doc_issue), getString(R.string.string_mandatory_section_empty));
    }


    private void showAlertForSectionExceedingMaxLength(final int sectionIndex) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                backButtonEnabled = true;
                recordButton.setEnabled(true);
            }
        });
        builder.setPositiveButton(getText(R.string.string_fix), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                backButtonEnabled = true;
                recordButton.setEnabled(true);
                // The index is passed to the script as a quoted string.
                webView.evaluateJavascript("goToSection('" + sectionIndex + "');", null);

            }
        });
        LoginManager loginManager = DependencyInjectionDelegate.getDataAccessComponent().loginManager();
        UserSetting maxSectionTitleCharacterLength = loginManager.getCurrentUser().getSettings().get("SectionTitleMaxChars");

        // The configured limit is appended after the message text, followed by " characters".
        showAlertWithMessage(builder, getString(R.string.string_doc_issue), getString(R.string.string_title_length) + maxSectionTitleCharacterLength.getValue() + " characters");

    }


    /**
     * "Ignore" sets ignoreSpellCheckErrors and reruns the checks. "Fix" returns control to the
     * user.
     */
    private void showAlertForSpellingErrors() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setNegativeButton(getText(R.string.string_ignore), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                ignoreSpellCheckErrors = true;
                performDocumentChecksAndSign();
            }
        });
        builder.setPositiveButton(getText(R.string.string_fix), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                backButtonEnabled = true;
                recordButton.setEnabled(true);
            }
        });
        showAlertWithMessage(builder, getString(R.string.string_doc_issue), getString(R.string.spelling_check));
    }

    private void showAlertToConfirmDeleteEmptySections() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        ischeckingSections = true;
        // Both answers set ignoreDeleteSectionRequest before the checks run again.
        builder.setNegativeButton(getText(R.string.string_no), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                ignoreDeleteSectionRequest = true;
                ischeckingSections = false;
                performDocumentChecksAndSign();
            }
        });
        builder.setPositiveButton(getText(R.string.yes_delete), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                ignoreDeleteSectionRequest = true;
                ischeckingSections = false;
                // The checks run again only after the deletion script reports back, so they see
                // the document with the sections removed.
                webView.evaluateJavascript("deleteEmptySections()", new ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String s) {
                        performDocumentChecksAndSign();
                    }
                });
            }
        });
        // ischeckingSections stays true until this callback runs. The flag is passed as the string
        // 'true' or 'false'.
        webView.evaluateJavascript("hasEmptySections('" + isDefaultSectionHidden + "');", new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String s) {
                logger.info("SIGN_TAPPED", "document empty section check triggered to promt for deleting them");
                ischeckingSections = false;
                // A "false" result means there are no empty sections, so the prompt is skipped and
                // the checks run again.
                if (s.equalsIgnoreCase("false")) {
                    ignoreDeleteSectionRequest = true;
                    performDocumentChecksAndSign();
                } else {
                    showAlertWithMessage(builder, getString(R.string.string_emptySections), getString(R.string.string_del_empty_sections));
                }
            }
        });

    }


    private void showAlertWithMessage(AlertDialog.Builder builder, String title, String message) {
        builder.setTitle(title);
        builder.setMessage(message);
        AlertDialog alertDialog = builder.create();
        // Not cancelable, so back or an outside tap cannot dismiss it. The user must pick one of
        // the buttons.
        alertDialog.setCancelable(false);
        alertDialog.show();
    }

    private void showBackButtonDialog(Boolean showDiscard) {
        logger.debug("showBackButton");
        // Back, record, sign and send stay disabled while the exit dialog is open. Cancel restores
        // the toolbar, and restores recording only when interactive capture is available.
        backButtonEnabled = false;
        recordButton.setEnabled(false);

        enableSignButton(false);
        enableSendButton(false);

        // Create and show the dialog.
        final FragmentManager fm = getSupportFragmentManager();
        dictationExitDialogFragment = new DictationExitDialogFragment();
        dictationExitDialogFragment.setCancelable(false);
        dictationExitDialogFragment.setShowDiscard(showDiscard);

        //show save by default when the setting does not exist
        UserSetting showInfo = loginManager.getCurrentUser().getSettings().get("AllowProviderToSuspendJob");
        Boolean showSave = true;
        if (showInfo != null) {
            // Boolean.valueOf is true only for "true", ignoring case. Any other stored value hides
            // Save.
            showSave = Boolean.valueOf(showInfo.getValue());
        }
        dictationExitDialogFragment.setShowSave(showSave);

        dictationExitDialogFragment.setDictationExitActionHandler(new DictationExitDialogFragment.DictationExitAction() {
            @Override
            public void cancelTapped() {
                logger.info("User cancelled out of cancel dialog");
                enableToolbarButtons();
                recordButton.setEnabled(interactiveAvailable);

            }

            @Override
            public void discardTapped() {
                logger.info("User tapped discard button for " + localDocumentId);
                showDiscardAlert();
            }

            @Override
            public void saveTapped() {
                // The document is saved only on the success path. Both paths finish the activity.
                concludeSession(new Runnable() {
                    @Override
                    public void run() {
                        documentManager.saveDocument(localDocumentId);
                        logger.debug("I am finished");
                        finishActivity();
                    }
                }, new Runnable() {
                    @Override
                    public void run() {
                        logger.debug("I am finished in error");
                        finishActivity();
                    }
                });
            }

            @Override
            public void deleteTapped() {
                logger.info("User tapped delete button for " + localDocumentId);
                // Deletion asks for confirmation only when the preference requests it.
                if (preferenceManager.getShouldConfirmOnDelete()) {
                    showDeleteAlert();
                } else {
                    deleteDocument();
                }
            }
        });
        dictationExitDialogFragment.show(fm, "dialog_dictation_exit");

    }

    final void showConcludingSpinner(boolean doShow) {
        // Does nothing once the activity is destroyed, so no dialog is attached to a window that
        // is gone.
        if (isActivityDestroyed(this)) {
            return;
        }
        // A spinner that is showing is always dismissed first, so at most one is shown. Passing
        // false only dismisses it.
        if (concludingSpinner != null && concludingSpinner.isShowing()) {
            concludingSpinner.dismiss();
            concludingSpinner = null;
        }
        if (doShow) {
            concludingSpinner = new ProgressDialog(this);
            concludingSpinner.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            concludingSpinner.setIndeterminate(true);
            concludingSpinner.setMessage(getString(R.string.string_concluding));
            concludingSpinner.setCancelable(false);
            concludingSpinner.show();
        }
    }

}
