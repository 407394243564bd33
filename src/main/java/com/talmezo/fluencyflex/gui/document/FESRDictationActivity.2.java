package com.talmezo.fluencyflex.gui.document;

import a.g.l.d_2;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;

import butterknife.BindView;
import com.talmezo.fluencyflex.DependencyInjectionDelegate;
import com.talmezo.fluencyflex.FlexApplication;
import com.talmezo.fluencyflex.R;
import com.talmezo.fluencyflex.beans.Document;
import com.talmezo.fluencyflex.beans.UserSetting;
import com.talmezo.fluencyflex.data_access.DocumentManager;
import com.talmezo.fluencyflex.data_access.DocumentUpdater;
import com.talmezo.fluencyflex.data_access.LoginManager;
import com.talmezo.fluencyflex.document_data.audio.AudioFileHelper;
import com.talmezo.fluencyflex.document_data.audio.InteractiveCaptureHelper;
import com.talmezo.fluencyflex.document_data.cda.CDAFileHelper;
import com.talmezo.fluencyflex.gui.HandleBackgroundingActivity;
import com.talmezo.fluencyflex.gui.common.PermissionChecker;
import com.talmezo.mobile.MMEditorAccess;

import h.i.n;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import org.json.JSONArray;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FESRDictationActivity extends HandleBackgroundingActivity implements MMEditorAccess {

    final Lock cdsJobLock;
    final Condition concludeFinishedCondition;

    AtomicBoolean cdsReady;
    AtomicBoolean concludeNeeded;
    private boolean concludeNeededOnStop = false;

    DocumentManager documentManager;
    String localDocumentId;
    private String currentContextId;
    AudioFileHelper audioFileHelper;
    CDAFileHelper cdaFileHelper;
    LoginManager loginManager;
    InteractiveCaptureHelper captureHelper;
    private boolean isNewDocument;
    private String rejectNote;
    private AlertDialog rejectDialog;
    /**
     * Null means not yet decided for this sign attempt; true means that check has been passed.
     */
    private Boolean ignoreEmptyMandatorySections = null, ignoreAllEmptySections = null, ignoreExceedingMaxLengthCheck = null,
            ignoreEmptyFieldsInSections = null, ischeckingSections = null, ignoreSpellCheckErrors = null;
    private Boolean isDefaultSectionHidden = null;
    static final Logger logger = LoggerFactory.getLogger(FESRDictationActivity.class.getSimpleName());
    private boolean backButtonEnabled;
    private boolean allowDictation;
    /**
     * Volatile so a write made on one thread is seen when Back is handled on another.
     */
    private volatile boolean dirty;

    private boolean isRecoveringFromBackground;


    @BindView(R.id.fesr_web_view)
    WebView webView;

    @BindView(R.id.capd_alerts_button)
    Button alertsButton;

    /**
     * Sets and shows Animation on Alerts button
     */
    private void animateCapdButton() {
        // Fades from opaque to transparent over 2000 ms and back again, forever, so one full blink
        // takes 4 seconds.
        Animation anim = new AlphaAnimation(1.0f, 0.0f);
        anim.setDuration(2000);
        anim.setInterpolator(new LinearInterpolator());
        anim.setRepeatCount(Animation.INFINITE);
        anim.setRepeatMode(Animation.REVERSE);
        alertsButton.startAnimation(anim);
    }

    private void alertOnVersionConflict(final Document document) {
        Boolean isResident = false;

        UserSetting setting = loginManager.getCurrentUser().getSettings().get("IsResident");
        if (setting != null) {
            isResident = Boolean.valueOf(setting.getValue());
        }

        // Residents get only the option to take the server version; others may also keep the local
        // version and overwrite the server.
        if (isResident) {
            AlertDialog.Builder builderForResident = new AlertDialog.Builder(this);
            builderForResident.setPositiveButton(R.string.string_ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                    logger.info("User chose to overwrite the local version with the server version for document " + localDocumentId);

                    overwriteLocalAudioWithDownloaded(document);

                }
            });
            AlertDialog dialog = builderForResident.create();
            // Not cancelable, so one of the overwrite choices must be made.
            dialog.setCancelable(false);
            dialog.setTitle(R.string.dialog_version_update_title);
            dialog.setMessage(getString(R.string.dialog_version_update_resident));
            dialog.show();

        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setPositiveButton(R.string.dialog_version_update_download, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                    logger.info("User chose to overwrite the local version with the server version for document " + localDocumentId);

                    overwriteLocalAudioWithDownloaded(document);

                }
            });

            builder.setNegativeButton(R.string.dialog_version_update_dont_download, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                    logger.info("User chose to overwrite the server version with the local version for document " + localDocumentId);

                    overwriteServerAudioWithLocal(document);

                }
            });

            AlertDialog dialog = builder.create();
            dialog.setCancelable(false);
            dialog.setTitle(R.string.dialog_version_update_title);
            dialog.setMessage(getString(R.string.dialog_version_update_non_resident));
            dialog.show();
        }
    }


    /**
     * Invoked when the Back button is tapped.
     */
    private void backButtonTapped() {

        if (!backButtonEnabled) {
            return;
        }
        logger.debug("allow dictation:" + allowDictation);
        // While recording, Back does nothing, so a recording is not left running behind a dialog.
        if (allowDictation) {

            if (captureHelper != null && captureHelper.isRecording()) {
                return;
            }
        }

        // A new document takes precedence over unsaved changes when choosing the dialog variant.
        if (allowDictation && isNewDocument) {
            showBackButtonDialog(false);
        }
        else if (allowDictation &&dirty){
            showBackButtonDialog(true);
        }
        else {
            finishActivity();
        }
    }

    private void captureRejectNote () {

        // create reject note dialog
        View promptsView = LayoutInflater.from(this).inflate(R.layout.reject_alert_dialog, null);
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder.setView(promptsView);

        final EditText noteField = (EditText) promptsView.findViewById(R.id.editText_reject_note);

        noteField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // disable Done button if the EditText field smaller than 1 character.
                int length = editable.length();
                // rejectDialog is already assigned by the time the user can type, so this lookup
                // runs against the shown dialog.
                if (length == 0 ) {
                    rejectDialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
                } else {
                    rejectDialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(true);
                }
            }
        });

        // set dialog message
        alertDialogBuilder
                .setCancelable(false)
                .setPositiveButton("Done",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,int id) {
                                // get user input and set it to result
                                // edit text
                                rejectNote = noteField.getText().toString();
                                dialog.dismiss();

                                // lock the document for update
                                documentManager.lockDocument(localDocumentId);

                                // save the rejection text to the document
                                Document doc = documentManager.getDocument(localDocumentId);

                                DocumentUpdater updater = DependencyInjectionDelegate.getDataAccessComponent().documentUpdater();

                                updater.prepare(doc.getLocalDocumentId());
                                updater.setNoteText(rejectNote);
                                updater.updateDocument();

                                logger.info("setting text note ");

                                documentManager.updateDocument(updater);

                                // unlock the document
                                documentManager.unlockDocument(localDocumentId);
                            }
                        })
                .setNegativeButton("Cancel",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,int id) {
                                dialog.cancel();

                            }
                        });

        // create alert dialog
        rejectDialog = alertDialogBuilder.create();

        // show it
        rejectDialog.show();
        rejectDialog.setCancelable(false);
        // Dialog buttons can only be looked up after show(), so Done is disabled here, after the
        // dialog is visible, until the note has at least one character.
        rejectDialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
    }

    private void checkAllEmptySections() {
        // Stays true while the JavaScript check is pending and is reset when its result arrives.
        ischeckingSections = true;
         // The Boolean is inserted as text in single quotes, so JavaScript receives 'true',
         // 'false' or 'null' when it has not been set.
         webView.evaluateJavascript("hasEmptySections('" + isDefaultSectionHidden + "');", new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String emptySectionsFound) {
                logger.info("SIGN_TAPPED", "document empty section check triggered");
                ischeckingSections = false;
                // Only the text "false" counts as no empty sections; any other result, including
                // "null", shows the alert.
                if (emptySectionsFound.equalsIgnoreCase("false")) {
                    ignoreAllEmptySections = true;
                    // The flag is set before performDocumentChecksAndSign is entered again, so
                    // that call starts with this check already marked as passed.
                    performDocumentChecksAndSign();
                } else
                    showAlertForAnyEmptySection();
            }
        });
    }

    private void checkEmptyFields() {
        ischeckingSections = true;
        webView.evaluateJavascript("hasEmptyFields();", new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String emptyFieldsFound) {
                logger.info("SIGN_TAPPED", "document empty fields check triggered");
                ischeckingSections = false;
                if (emptyFieldsFound.equalsIgnoreCase("false")) {
                    ignoreEmptyFieldsInSections = true;
                    performDocumentChecksAndSign();
                } else
                    showAlertForAnyEmptyFields();
            }
        });
    }

    private void checkEmptyMandatorySections() {
        ArrayList<String> mandatorySectionsHeadingList = getMandatorySectionHeadings();
        if (mandatorySectionsHeadingList.size() > 0) {
            // The headings go to JavaScript as a quoted JSON string, not an array literal, e.g.
            // ["History"] is sent as "[\"History\"]".
            JSONArray jsonArr = new JSONArray(mandatorySectionsHeadingList);
            String text = jsonArr.toString();
            if (text != null) {
                ischeckingSections = true;
                // pass the headings as a properly escaped JavaScript string literal
                webView.evaluateJavascript("hasEmptyMandatorySection(" + JSONObject.quote(text) + ");", new ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String emptyMandatorySectionsFound) {
                        logger.info("SIGN_TAPPED", "document empty mandatory section check triggered");
                        ischeckingSections = false;
                        if (emptyMandatorySectionsFound.equalsIgnoreCase("false")) {
                            ignoreEmptyMandatorySections = true;
                            performDocumentChecksAndSign();
                        } else
                            showAlertForEmptyMandatorySections();
                    }
                });
            } else {
                ischeckingSections = false;
            }
        }
    }

    private void checkPermissionAndCreateSession(final boolean updateToDownloadedFiles) {

        logger.debug("calling function checkPermissionAndCreateSession");

        captureHelper = DependencyInjectionDelegate.getDocumentDataComponent().interactiveCaptureHelper();

        permissionChecker.getPermissionObservable()
                .a(bindUntilEvent(c.f.a.a_2.STOP)) // observe until that is stopped
                .a(new h.i.b_2<d_2<String, PermissionChecker.Result>>() {
                    @Override
                    public void call(d_2<String, PermissionChecker.Result> pair) {
                        // Only results for the microphone permission are handled; results for
                        // other permissions are ignored.
                        if (pair.a_5.equals(Manifest.permission.RECORD_AUDIO)) {
                            if (pair.b == PermissionChecker.Result.Allowed) {
                                // Set only once the permission is granted, just before the session
                                // is started.
                                concludeNeededOnStop = true;
                                createAndStartSession(updateToDownloadedFiles);

                            } else if (pair.b == PermissionChecker.Result.Denied) {

                                // user has denied microphone permission; show a dialog and finish on OK
                                AlertDialog.Builder builder = new AlertDialog.Builder(FESRDictationActivity.this);
                                builder.setNeutralButton(R.string.string_ok, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        finishActivity();
                                    }
                                });

                                AlertDialog dialog = builder.create();
                                // Not cancelable, so the activity only finishes through the OK
                                // button.
                                dialog.setCancelable(false);

                                // Every occurrence of the navigation title in the message is
                                // replaced with the app name.
                                String message = getString(R.string.error_mic_permission_denied)
                                        .replace(getString(R.string.title_activity_nav), getString(R.string.app_name));
                                dialog.setMessage(message);
                                dialog.show();
                            }
                        }
                    }
                });

        String message = getString(R.string.permission_rationale_mic_recording)
                .replace(getString(R.string.title_activity_nav), getString(R.string.app_name));
        permissionChecker.checkPermission(Manifest.permission.RECORD_AUDIO, this, message);
    }

    private void checkSectionTitleExceedAllowedLimit() {
        ischeckingSections = true;

        UserSetting setting = DependencyInjectionDelegate.getDataAccessComponent().loginManager()
                .getCurrentUser().getSettings().get("SectionTitleMaxChars");
        if (setting != null ) {
            // The setting value is inserted unquoted, so it reaches JavaScript as a numeric
            // literal.
            webView.evaluateJavascript("doesAnyTitleLengthExceed(" + setting.getValue() + ");", new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String titleExceedLengthValue) {
                    logger.info("SIGN_TAPPED", "document section title length check triggered");
                    ischeckingSections = false;
                    // A negative result means no title is too long; any value of zero or more is
                    // passed on to the alert.
                    if (Integer.parseInt(titleExceedLengthValue) < 0)
                        {
                        ignoreExceedingMaxLengthCheck = true;
                        performDocumentChecksAndSign();
                        } else
                        showAlertForSectionExceedingMaxLength(Integer.parseInt(titleExceedLengthValue));
                }
            });
        } else
            ischeckingSections = false;
    }

    private void checkSpellingErrors() {
        // check if spelling & grammar check on sign is enabled in the user settings
        ischeckingSections = true;

        // get the Boolean
        UserSetting setting = DependencyInjectionDelegate.getDataAccessComponent().loginManager()
                .getCurrentUser().getSettings().get("CheckSpellingAndGrammarOnSign");
        // A missing setting leaves spell checking off; Boolean.valueOf is true only for "true" in
        // any letter case.
        Boolean spellingEnabled = false;

        if (setting != null) {
            spellingEnabled = Boolean.valueOf(setting.getValue());
        }
        if(spellingEnabled){
            webView.evaluateJavascript("containsSpellingErrors();", new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String containsSpellingErrors) {
                    logger.info("SIGN_TAPPED", "spell check alert triggerd");
                    ischeckingSections = false;
                    if (Boolean.valueOf(containsSpellingErrors))
                        showAlertForSpellingErrors();
                    else {
                        ignoreSpellCheckErrors = true;
                        performDocumentChecksAndSign();
                    }
                }
            });
        }
        else{
            // With spell checking off, the check counts as passed and signing goes on at once.
            ignoreSpellCheckErrors = true;
            ischeckingSections = false;
            performDocumentChecksAndSign();
        }
    }

    private void concludeSession(Runnable afterSuccess, Runnable afterFailure) {
        logger.debug("concludeSession");
        // Recording is stopped first so no audio is captured while the session is being concluded.
        stopRecording();
        showConcludingSpinner(true);

        ConcludeSessionCallable callable = new ConcludeSessionCallable(this,afterSuccess,afterFailure);

        h.a_2.a(callable)
                .b(h.n.d_2.a())
                .e();
    }

    final void contextChanged(final boolean promptForOneShotDictation) {
        // Without dictation no context ID is created and no audio tag is added.
        if (allowDictation) {
            // create a new ID for the current cursor context
            currentContextId = UUID.randomUUID().toString();
            logger.debug("Changing cursor context with new ID " + currentContextId);

            // capture the current cursor context in the web view
            webView.evaluateJavascript("captureCurrentCustorContext(\"" + currentContextId + "\");", new ValueCallback<String>() {

                @Override
                public void onReceiveValue(String html) {

                    logger.info("captureCurrentCustorContext() called");
                }
            });

            // tell the capture helper we are starting a new context (get audio tags in the right time stamp locations)
            captureHelper.addAudioTag(currentContextId, promptForOneShotDictation);
        }
    }

    private void createAndStartSession(final boolean updateToDownloadedFiles) {
        showLoadingSpinner(true);
        captureHelper.setDelegate(this);

        h.a_2.a(new n<h.a_2<Void>>() {
            @Override
            public h.a_2<Void> call() {
                cdsJobLock.lock();
                try {
                    logger.info("Acquired lock in createAndStartSession to wait:" + concludeNeeded.get());
                    // wait until a pending conclude has finished
                    while (concludeNeeded.get()) {
                        concludeFinishedCondition.await();
                        logger.debug("waiting");
                    }
                    logger.info("Wait in createAndStartSession is over");

                    // Both flags are set under the lock, so the next createAndStartSession waits
                    // until this session has been concluded and its flag cleared.
                    cdsReady.set(false);
                    concludeNeeded.set(true);

                } catch (InterruptedException ie) {
                    logger.debug("Create's wait for cds ready was interrupted", ie);
                } finally {
                    logger.debug("unlocking the cdsJoblock");
                    cdsJobLock.unlock();
                }
                    // on a background thread, replace the local audio and CDA files with the downloaded ones
                if (updateToDownloadedFiles) {
                    logger.debug("updateToDownloadedDocument");
                    Document doc = documentManager.getDocument(localDocumentId);
                    audioFileHelper.updateToDownloadedAudioFile(doc);

                    try {
                        cdaFileHelper.updateToDownloadedCDAFile(doc);
                    } catch (FileNotFoundException e) {
                        logger.error("Error in updating the downloaded CDA file", e);
                        ((FlexApplication) getApplication()).chechIfUserValid(FESRDictationActivity.this);
                    }
                }
                return h.a_2.b((Void) null);
            }
        })
                .b(h.n.d_2.b())
                .a(h.g.b.a_2.a())
                .a(new h.i.b_2<Void>() {
                    @Override
                    public void call(Void v) {
                        // The result can arrive after the activity has been destroyed; the web
                        // view and session setup are skipped in that case.
                        if (!isDestroyed()) {
                            createSessionForDictation();
                            waitForSessionReadiness();
                            handleDictationResults();
                            handleInteractiveCommandResults();
                            handleAudioProcessingStatusUpdates();
                            handleCloudConnectionLossUpdates();

                            // When returning from the background the page is not reloaded; only
                            // the spinner is hidden and the flag is reset, so the next start loads
                            // the page again.
                            if (isRecoveringFromBackground == false ) {
                                webView.loadUrl("file:///android_asset/index.html");
                                loadNormalsList();
                            } else {

                                showLoadingSpinner(false);
                                isRecoveringFromBackground = false;
                            }
                        }
                    }
                });
    }

}
