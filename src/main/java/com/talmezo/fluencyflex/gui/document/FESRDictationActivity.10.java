package com.talmezo.fluencyflex.gui.document;

import a.g.l.d_2;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Looper;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GestureDetectorCompat;
import androidx.fragment.app.FragmentManager;

import butterknife.BindView;
import butterknife.OnClick;
import butterknife.OnTouch;
import com.talmezo.fluencyflex.DependencyInjectionDelegate;
import com.talmezo.fluencyflex.R;
import com.talmezo.fluencyflex.beans.Document;
import com.talmezo.fluencyflex.beans.User;
import com.talmezo.fluencyflex.beans.UserSetting;
import com.talmezo.fluencyflex.beans.WorktypeDisplayOption;
import com.talmezo.fluencyflex.data_access.DocumentManager;
import com.talmezo.fluencyflex.data_access.DocumentUpdater;
import com.talmezo.fluencyflex.data_access.LoginManager;
import com.talmezo.fluencyflex.data_access.internal.InternalDependencyInjectionDelegate;
import com.talmezo.fluencyflex.document_data.DocumentDataFileType;
import com.talmezo.fluencyflex.document_data.DocumentDataOutputStream;
import com.talmezo.fluencyflex.document_data.audio.InteractiveCaptureHelper;
import com.talmezo.fluencyflex.document_data.pdf.PDFFileHelper;
import com.talmezo.fluencyflex.gui.HandleBackgroundingActivity;
import com.talmezo.mobile.MMEditorAccess;

import h.i.b_2;
import java.util.Date;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FESRDictationActivity extends HandleBackgroundingActivity implements MMEditorAccess {

    static final Logger logger = LoggerFactory.getLogger(FESRDictationActivity.class.getSimpleName());

    LoginManager loginManager;

    DocumentManager documentManager;

    InteractiveCaptureHelper captureHelper;

    PDFFileHelper pdfFileHelper;

    @BindView(R.id.fesr_action_toolbar)
    Toolbar actionToolbar;
    @BindView(R.id.capd_alerts_button)
    Button alertsButton;
    @BindView(R.id.fesr_normals_button)
    Button normalsButton;
    @BindView(R.id.fesr_record_button)
    AudioMeterButton recordButton;

    @BindView(R.id.fesr_recognizer_active)
    ProgressBar progressBar;
    @BindView(R.id.fesr_web_view)
    WebView webView;

    private FESROptionListDialogFragment fesrOptionsListDialogFragment;
    private TextView statLabel;

    private d_2<String, String> contextPair;

    private WorktypeDisplayOption worktypeDisplayOption;

    String localDocumentId;

    private DocumentListViewHolder documentListViewHolder;
    private boolean allowDictation;

    private GestureDetectorCompat webViewTouchDetector;
    private String lastSelectedPhrase;
    private boolean wasRecordingPriorToNetworkLoss;

    boolean webViewLoaded;

    /**
     * cdaSaveFlag is volatile and is waited on under cdaSaveLock with cdaSaveCondition (see
     * GetPdfTask).
     */
    final Lock cdaSaveLock;
    final Condition cdaSaveCondition;
    volatile boolean cdaSaveFlag;

    /**
     * Held by SessionInitTask while it checks isSessionReady and runs the capture helper's initial
     * setup.
     */
    private final Lock connectivityLock;
    private boolean isSessionReady;



    @OnClick(R.id.fesr_options_button)
    void optionsButtonTapped() {
        final FragmentManager  fragmentManager=getSupportFragmentManager();
        fesrOptionsListDialogFragment = new FESROptionListDialogFragment();
        fesrOptionsListDialogFragment.setOptionSelectActionHandler(new FESROptionListDialogFragment.OptionSelectAction() {
            @Override
            public void selectedOption(int stringResourceId) {
                if (stringResourceId == R.string.dialog_fesr_help_option_title) {
                    logger.info("Commands button tapped");
                    FragmentManager  fragmentManager1 =getSupportFragmentManager();
                    FESRCommandsListDialogFragment commandsListDialogFragment = new FESRCommandsListDialogFragment();
                    commandsListDialogFragment.show(fragmentManager1, "dialog_commands_list");
                } else if (stringResourceId == R.string.dialog_fesr_job_note_option_title) {
                    captureRejectNote();
                } else if (stringResourceId == R.string.dialog_fesr_patient_info_option_title) {
                    FragmentManager  fragmentManager1 =getSupportFragmentManager();
                    HistoricalDocumentListFragment historyDocListFragment
                            = new HistoricalDocumentListFragment();
                    Bundle args = new Bundle();
                    // The patient travels to the history list as a Serializable argument.
                    args.putSerializable("selected_patient", documentManager.getDocument(localDocumentId).getPatient());
                    historyDocListFragment.setArguments(args);
                    if (!historyDocListFragment.isAdded()) historyDocListFragment.show
                            (fragmentManager1, "history");
                }
            }
        });
        fesrOptionsListDialogFragment.setCancelable(true);
        // The job note option is always shown. The patient info option is hidden when
        // ShowDocumentHistory is absent or equals "false" ignoring case; any other value keeps the
        // default.
        User user=loginManager.getCurrentUser();

        fesrOptionsListDialogFragment.setShowJobNoteButton(true);
        UserSetting userSetting = user.getSettings().get("ShowDocumentHistory");
        if (userSetting==null || userSetting.getValue().equalsIgnoreCase("false")) {
            fesrOptionsListDialogFragment.setShowPatientInfoButton(false);
        }
        fesrOptionsListDialogFragment.show(fragmentManager, "dialog_fesr_option_list");
    }

    @OnClick(R.id.fesr_edit_cp_button)
    void prevFieldButtonTapped() {
        logger.info("Prev field button tapped");
        // evaluateJavascript hands back the script result JSON-encoded, so a JavaScript false
        // arrives as the string "false".
        this.webView.evaluateJavascript("documentHasFields();", new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String value) {
                if (value.equalsIgnoreCase("false")) {
                    FESRDictationActivity.this.webView.evaluateJavascript("goToPrevSection();", null);
                } else {
                    // contextChanged runs in the callback so the context is read after the cursor
                    // has moved, not before.
                    FESRDictationActivity.this.webView.evaluateJavascript("moveCursorToPreviousField();",
                            new ValueCallback<String>() {
                                @Override
                                public void onReceiveValue(String value) {
                                    contextChanged(false);
                                }
                            });
                }
            }
        });
    }

    @OnClick(R.id.fesr_record_button)
    void recordButtonTapped() {
        logger.info("Record button tapped");

        // Without a ready session, a non-cancelable dialog is shown, and its only button finishes
        // the activity.
        if (!isSessionReady) {
            AlertDialog.Builder localAlertDialog = new AlertDialog.Builder(this);
            localAlertDialog.setNeutralButton(R.string.string_ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finishActivity();
                }
            });
            AlertDialog localAlert = localAlertDialog.create();
            // Every occurrence of the title_activity_nav text in the message is replaced with
            // app_name.
            localAlert.setMessage(this.getString(R.string.error_fesr_dictation_no_connection).replace(this.getString(R.string.title_activity_nav),
                    this.getString(R.string.app_name)));
            localAlert.setCancelable(false);
            localAlert.show();
            return;
        }

        // Disabled so repeated taps cannot start a second recording. Both start callbacks
        // re-enable it.
        this.recordButton.setEnabled(false);
        if (this.captureHelper.isRecording()) {
            // Cleared before stopping, so that a stop by the user is not later treated as
            // recording cut off by network loss.
            wasRecordingPriorToNetworkLoss = false;
            this.abandonAudioFocus();
            this.stopRecording();
        } else {
            // Recording may start offline only when the local recognizer is used.
            if (this.isUserConnected() || captureHelper.getIsLocalRecognizerUsed()) {
                logger.info("Will start recording");
                // Context is refreshed before capture begins, so recognition starts from the
                // current cursor position.
                contextChanged(false);
                this.captureHelper.startRecording()
                        .a(bindUntilEvent(c.f.a.a_2.STOP))
                        .b(h.n.d_2.c())
                        .a(h.g.b.a_2.a())
                        .a(new b_2<Object>() {
                            @Override
                            public void call(Object aVoid) {
                                FESRDictationActivity.logger.debug("start record on success");
                                FESRDictationActivity.this.recordButton.setEnabled(true);
                                FESRDictationActivity.this.recordButton.setOn();
                                // Start pumping amplitude data to update the record button visual.
                                startPumpingAudioAmplitude();
                                // Set only once capture has actually started. Audio focus is
                                // requested after that, not before.
                                wasRecordingPriorToNetworkLoss = true;
                                requestAudioFocus();
                            }
                        }, new b_2<Throwable>() {
                            @Override
                            public void call(Throwable e) {
                                FESRDictationActivity.logger.debug("start record on failure");
                                FESRDictationActivity.this.recordButton.setEnabled(true);
                                wasRecordingPriorToNetworkLoss = false;
                            }
                        });
            } else {
                Toast.makeText(this, R.string.string_userOffline, Toast.LENGTH_LONG).show();
                logger.info("The user is offline and using the cloud, could not start recording");
            }

        }

    }

    /**
     * Gestures are only tracked while dictation is allowed. Returning false leaves the event
     * unconsumed, so the WebView still receives every touch.
     */
    @OnTouch(2131362185)
    boolean webViewTouched(MotionEvent event) {
        if (allowDictation) {
            webViewTouchDetector.onTouchEvent(event);
        }
        return false;
    }

    private void alertPhysicianOnAudioRouteChange() {
    }

    @Override
    public void cutSelection() {

    }

    @Override
    public void copySelection() {

    }

    @Override
    public void pasteSelection() {

    }

    @Override
    public void deleteSelection() {

    }

    @Override
    public void deletePreviousWords(int numOfWords) {

    }

    @Override
    public void deleteNextWords(int numOfWords) {

    }

    @Override
    public void deletePreviousSentence() {

    }

    @Override
    public void deleteCurrentSentence() {

    }

    @Override
    public void deleteNextSentence() {
    }


    @Override
    public void deletePreviousParagraph() {

    }

    @Override
    public void deleteCurrentParagraph() {

    }

    @Override
    public void deleteNextParagraph() {
    }

    @Override
    public void adjustCaretLocation() {
    }

    /**
     * Returns "" until the web view has loaded. On the main thread, contextPair must be non-null
     * once webViewLoaded is true, because it is used without a check.
     */
    @Override
    public String rightContext() {
        if (!webViewLoaded) {
            return "";
        }

        if (Looper.myLooper() != Looper.getMainLooper()) {
            logger.debug("not main thread");
            // Reads the field once into a local so that a concurrent write cannot null it between
            // the check and the use.
            d_2<String, String> pair = contextPair;
            if(pair != null) {
                return pair.b;
            }
            return "";
        }
        return contextPair.b;
    }

    @Override
    public void addTextChangeListener(TextWatcher textWatcher) {

    }

    @Override
    public void setEditorText(String s) {
    }

    @Override
    public void replaceSelectionWith(String s) {
    }

    @Override
    public void undoLastAction() {
    }

    @Override
    public void selectNext() {
    }

    @Override
    public void selectPrev() {
    }

    @Override
    public void selectPreviousWords(int numOfWords) {
    }

    @Override
    public void selectNextWords(int numOfWords) {
    }

    @Override
    public void selectPreviousSentence() {
    }

    @Override
    public void selectCurrentSentence() {
    }

    @Override
    public void selectNextSentence() {

    }

    @Override
    public void selectPreviousParagraph() {
    }

    @Override
    public void selectCurrentParagraph() {

    }

    @Override
    public void selectNextParagraph() {
    }

    @Override
    public void moveCaretToBeginOfText(String s) {
    }

    @Override
    public void moveCaretToEndOfText(String s) {
    }

    @Override
    public void moveCaretToBeginOfSentence() {
    }

    @Override
    public void moveCaretToBeginOfParagraph() {
    }

    @Override
    public void moveCaretToBeginOfDocument() {
    }

    @Override
    public void moveCaretToEndOfSentence() {
    }

    @Override
    public void moveCaretToEndOfParagraph() {
    }

    @Override
    public void moveCaretToEndOfDocument() {
    }

    @Override
    public void toggleCase() {
    }

    @Override
    public void uppercaseSelection() {

    }

    @Override
    public void lowercaseSelection() {

    }

    @Override
    public void uppercasePreviousWords(int numOfWords) {
    }

    @Override
    public void lowercasePreviousWords(int numOfWords) {
    }

    @Override
    public void uppercaseNextWords(int numOfWords) {

    }

    @Override
    public void lowercaseNextWords(int numOfWords) {
    }

    @Override
    public boolean canEditText() {
        return false;
    }

    @Override
    public void nextField() {

    }

    @Override
    public void previousField() {
    }

    @Override
    public void selectAll() {
    }

    @Override
    public void scrollUp() {
    }

    @Override
    public void scrollSelectionToVisible() {
    }

    @Override
    public void scrollDown() {

    }

    @Override
    public void deselect() {

    }

    @Override
    public boolean hasFocus() {
        return false;
    }

    @Override
    public void requestFocus() {

    }

    @Override
    public void selectText(String phrase) {
        logger.info("Select text called : " + phrase);
        // Stored before the script runs, regardless of whether the phrase is found in the page.
        lastSelectedPhrase = phrase;
        // The phrase is quoted as a JavaScript string literal so that quotes in it cannot break the script.
        this.webView.evaluateJavascript("selectWord(" + JSONObject.quote(phrase) + ",true);", null);
    }

    public void showSoftKeyboard(View view) {

    }

    public void setUIState() {

        this.recordButton.setEnabled(true);
        this.normalsButton.setEnabled(false);
        this.alertsButton.setVisibility(View.GONE);
        this.progressBar.setVisibility(View.INVISIBLE);
        if (allowDictation) {
            // The document is locked before it is read and bound, and only when dictation is
            // allowed.
            this.documentManager.lockDocument(localDocumentId);
            Document document = this.documentManager.getDocument(this.localDocumentId);
            this.documentListViewHolder.bindDocumentForDictationView(document, this.worktypeDisplayOption);
            updateCCButton(document);

            if (document.getStat())
                this.statLabel.setVisibility(View.VISIBLE);
            else
                this.statLabel.setVisibility(View.GONE);

            if (document.getVersionConflict()) {
                alertOnVersionConflict(document);
            }
        } else {
            // Without dictation rights the action toolbar is hidden and the CDA is loaded
            // read-only.
            this.actionToolbar.setVisibility(View.GONE);
            loadCDAInReadOnlyMode();
        }


        // The toolbar is enabled only while the user is connected.
        if (!isUserConnected()) {
            this.enableToolbar(false);
        } else
            this.enableToolbar(true);

        isBluetoothConnected();

    }



    public void showCourtseyCopy(View v) {
        // Passes the document and whether its client facility allows custom CC fax and telephone.
        // The result returns under UPDATE_CC_REQUEST.
        Intent ccIntent = new Intent(this, AddRemoveCCActivity.class);
        Document document = this.documentManager.getDocument(localDocumentId);
        ccIntent.putExtra("document", document);
        ccIntent.putExtra("showCCTelFax", document.getClientFacility().getAllowCustomCCFaxAndTel());
        startActivityForResult(ccIntent, AddRemoveCCActivity.UPDATE_CC_REQUEST);
    }

    public void showDocumentOption(View v) {
        Intent documentADTDetailsIntent = new Intent(this, DocumentAdtDetailsActivity.class);
        documentADTDetailsIntent.putExtra("document", this.documentManager.getDocument(localDocumentId));
        // The details screen may edit only when dictation is allowed here.
        documentADTDetailsIntent.putExtra("isEditingAllowed", allowDictation);

        logger.info("Will show Document ADT Details Screen ");
        startActivityForResult(documentADTDetailsIntent, DocumentAdtDetailsActivity.SHOW_DOCUMENT_DETAILS);
    }


    private class AudioRouteChangeReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Reacts only to ACTION_AUDIO_BECOMING_NOISY, which the platform sends when audio
            // output is about to switch back to the speaker.
            if (AudioManager.ACTION_AUDIO_BECOMING_NOISY.equals(intent.getAction())) {
                logger.info("audio is too noicy");
                alertPhysicianOnAudioRouteChange();
            }
        }
    }

    /**
     * Background job that produces the formatted PDF. onPreExecute runs on the main thread before
     * doInBackground, so the spinner is shown and getCDAFromEditor is called before the worker
     * starts waiting. onPostExecute always opens FormattedDocumentActivity, even when pdfData is
     * null.
     */
    private class GetPdfTask extends AsyncTask<Document, Void, byte[]> {

        @Override
        protected byte[] doInBackground(Document... params) {
            logger.debug("GetPdfTask background");
            DocumentUpdater dUpdater = DependencyInjectionDelegate.getDataAccessComponent().documentUpdater();
            // The document's last-updated time is stamped and stored before waiting for the CDA,
            // so this happens even if the PDF step later yields nothing.
            dUpdater.prepare(localDocumentId);
            dUpdater.setLastUpdatedOn(new Date());
            documentManager.updateDocument(dUpdater);
            logger.debug("update document done");

            // Blocks the worker until cdaSaveFlag is true. Whatever sets the flag must signal
            // cdaSaveCondition while holding cdaSaveLock, or this wait never returns. Interrupts
            // do not end the wait, and the loop re-checks the flag after every wakeup.
            cdaSaveLock.lock();
            try {
                while (!cdaSaveFlag) {
                    logger.debug("waiting...");
                    cdaSaveCondition.awaitUninterruptibly();
                }
            } finally {
                cdaSaveLock.unlock();
            }
            byte[] pdfData = null;
            Document document = params[0];
            pdfFileHelper.updateToDownloadedPDFFile(document);

            // A non-empty server document id means the PDF is fetched by job. Otherwise it is
            // formatted from the local document. Only the formatting path catches exceptions,
            // which leave pdfData null.
            if (document.getDocumentId() != null && !document.getDocumentId().isEmpty()) {
                pdfData = InternalDependencyInjectionDelegate.getInternalDataAccessComponent()
                        .getFormattedDocumentService().invokeGetJob(document.getDocumentId());
            } else {
                try {
                    pdfData = InternalDependencyInjectionDelegate.
                            getInternalDataAccessComponent()
                            .getFormattedDocumentDetailsService()
                            .formatDocument(document);
                } catch (Exception e) {
                    logger.error("Format document exception", e);
                }

                logger.debug("pdf text for the document:" + document.getDocumentId() + " " + pdfData);
            }

            // With null pdfData nothing is written, and the null is passed on to the next
            // activity.
            if (pdfData != null) {
                // Decoded with the platform default charset only to compare against "*".
                String pdfDataResponse = new String(pdfData);
                //We don't have to show the PDF if any is returned as '*'
                if (pdfDataResponse.equals("*")) {
                    // A new byte[1] holds a single zero byte, so the file write and the returned
                    // value are still non-null.
                    pdfData = new byte[1];
                }
                DocumentDataOutputStream docDataOut = DependencyInjectionDelegate.getDocumentDataComponent().pdfFileHelper()
                        .getPDFDataOutputStream(document, DocumentDataFileType.Downloaded);

                // If no output stream is available the data is not saved, but it is still
                // returned.
                if (docDataOut != null) {
                    docDataOut.write(pdfData);
                    docDataOut.flush();
                    docDataOut.close();
                }
            }
            return pdfData;
        }

        @Override
        protected void onPreExecute() {
            showLoadingSpinner(true);
            getCDAFromEditor();
        }

        @Override
        protected void onPostExecute(byte[] pdfData) {
            logger.debug("get pdf task:" + pdfData);
            showLoadingSpinner(false);
            Intent formattedDocumentIntent = new Intent(FESRDictationActivity.this, FormattedDocumentActivity.class);
            formattedDocumentIntent.putExtra("document",
                    FESRDictationActivity.this.documentManager.getDocument(localDocumentId));
            formattedDocumentIntent.putExtra("pdfData", pdfData);
            startActivityForResult(formattedDocumentIntent, FormattedDocumentActivity.FORMAT_DOCUMENT_REQUEST);
        }
    }

    /**
     * Runs the capture helper's initial setup in the background while no session is ready.
     */
    private class SessionInitTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            FESRDictationActivity.this.connectivityLock.lock();
            try {
                // Setup is skipped once a session is ready or when there is no capture helper.
                if (!FESRDictationActivity.this.isSessionReady && captureHelper != null) {
                    captureHelper.initialSetup();
                }
            } finally {
                FESRDictationActivity.this.connectivityLock.unlock();
            }
            return null;
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            logger.debug("isSession Ready:" + isSessionReady);
            // The UI is reset only if the session is still not ready after setup.
            if(!isSessionReady) {
                FESRDictationActivity.this.setUIState();
            }
        }
    }

}
