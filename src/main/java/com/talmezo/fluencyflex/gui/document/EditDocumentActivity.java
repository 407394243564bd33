package com.talmezo.fluencyflex.gui.document;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.ActionMode;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.github.barteksc.pdfviewer.PDFView;
import com.github.barteksc.pdfviewer.listener.OnErrorListener;
import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener;
import com.google.common.base.Optional;
import com.talmezo.fluencyflex.DependencyInjectionDelegate;
import com.talmezo.fluencyflex.FlexApplication;
import com.talmezo.fluencyflex.R;
import com.talmezo.fluencyflex.beans.ADTData;
import com.talmezo.fluencyflex.beans.ADTDisplayDataType;
import com.talmezo.fluencyflex.beans.Document;
import com.talmezo.fluencyflex.beans.DocumentHeading;
import com.talmezo.fluencyflex.beans.Physician;
import com.talmezo.fluencyflex.beans.TextFormat;
import com.talmezo.fluencyflex.beans.UserSetting;
import com.talmezo.fluencyflex.beans.Worktype;
import com.talmezo.fluencyflex.beans.WorktypeDisplayOption;
import com.talmezo.fluencyflex.data_access.ADTDataManager;
import com.talmezo.fluencyflex.data_access.DocumentManager;
import com.talmezo.fluencyflex.data_access.DocumentUpdater;
import com.talmezo.fluencyflex.data_access.LoginManager;
import com.talmezo.fluencyflex.data_access.PreferenceManager;
import com.talmezo.fluencyflex.data_access.WorktypesManager;
import com.talmezo.fluencyflex.data_access.internal.InternalDependencyInjectionDelegate;
import com.talmezo.fluencyflex.document_data.DocumentDataFileType;
import com.talmezo.fluencyflex.document_data.DocumentDataOutputStream;
import com.talmezo.fluencyflex.document_data.audio.AudioFileHelper;
import com.talmezo.fluencyflex.document_data.cda.CDAFileHelper;
import com.talmezo.fluencyflex.document_data.pdf.PDFFileHelper;
import com.talmezo.fluencyflex.gui.HandleBackgroundingActivity;
import com.talmezo.fluencyflex.gui.common.XSLTUtil;
import com.talmezo.fluencyflex.gui.schedule.ProviderSearchActivity;

import rx.Observable;
import rx.Subscriber;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import javax.inject.Inject;

import org.json.JSONArray;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import rx.schedulers.Schedulers;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Action0;

/**
 * Activity that holds the editor and the sign flow. Several fields below are shared between the
 * main thread, the JavaScript bridge thread and AsyncTask background threads; the field comments
 * say which.
 */
public class EditDocumentActivity extends HandleBackgroundingActivity {

    private static final Logger logger = LoggerFactory.getLogger(EditDocumentActivity.class.getSimpleName());

    /**
     * The injected managers and helpers stay null until onCreate calls the GUI component's inject,
     * so nothing may use them before that point.
     */
    @Inject
    CDAFileHelper cdaFileHelper;

    @Inject
    AudioFileHelper audioFileHelper;

    @Inject
    LoginManager loginManager;

    @Inject
    DocumentManager mDocumentManager;

    @Inject
    PDFFileHelper pdfFileHelper;

    @Inject
    WorktypesManager worktypesManager;

    @Inject
    PreferenceManager mPreferenceManager;

    Toolbar actionToolbar;

    /**
     * Display formats for Date and DateTime values that are already filled in the missing-info
     * dialog. They use the default locale, so month names follow the device language. They are
     * used from showAlertForMissingADT on the main thread.
     */
    private SimpleDateFormat toUIDateFormatDate =  new SimpleDateFormat("MMM dd, yyyy");

    private SimpleDateFormat toUIDateFormatDateTime =  new SimpleDateFormat ("MMM dd, yyyy HH:mm");

    /**
     * One ProgressDialog, created lazily by showSpinner, hidden by removeSpinner and dismissed in
     * onDestroy.
     */
    private ProgressDialog loadingDialog;

    /**
     * The document being edited. It is replaced by the returned copy after an updateDocument, so
     * later checks see the saved changes. cdaText holds the raw CDA read from the file; it is
     * later escaped in place so it can be embedded in a JavaScript string.
     */
    private Document documentWithCda;
    private WorktypeDisplayOption worktypeDisplayOption;
    private String cdaText;

    /**
     * CDA forms of the editor content. preEditedDoc is the snapshot taken once the editor reports
     * the CDA loaded; editedDoc is the latest content pulled back. Both pass through the same
     * html2cda XSLT, so an unedited document compares equal as strings.
     */
    private String preEditedDoc;
    private String editedDoc;

    /**
     * dialog is the reject-note dialog, and its text watcher reads this field to enable or disable
     * the Reject button. rejectNote is the note last confirmed there.
     */
    private AlertDialog dialog;
    private String rejectNote;

    private Button documentDetailsButton;

    private WebViewClient mWebViewClient = new EditorWebViewClient();
    private WebView mWebView;
    private ActionMode mActionMode;
    /**
     * Holds the tag type the page last reported through setSelectedNode. It is written on the
     * JavaScript bridge thread and read in onActionModeStarted to choose the context menu.
     */
    private String selectedNode = null;

    /**
     * Sign-check flags. Once an ignore flag is true, performDocumentChecksAndSign skips its check
     * for the rest of this activity instance; nothing in this class sets them back to false.
     * ischeckingSections is true while an asynchronous section check waits for the page, and it
     * stops the later checks and the final sign in that pass. isDefaultSectionHidden is passed to
     * the page's empty-section test.
     */
    private Boolean ignoreMandatoryADT = false,
            ignoreQAMarkers = false,
            ignoreDictatedFor = false,
            ignoreQANote = false,
            ignoreEmptyMandatorySections = false,
            ignoreAllEmptySections = false,
            ischeckingSections = false,
            isDefaultSectionHidden = true;

    /**
     * isPageLoaded turns true once the editor reports the CDA loaded, and it gates the exit
     * dialog. isScreenPaused is true between onPause and the next onStart, and it keeps
     * SaveDocumentTask from finishing the activity.
     */
    private boolean isPageLoaded = false;
    private boolean isScreenPaused = false;
    private Boolean ignoreFutureDOS = false;

    private DocumentListViewHolder documentListViewHolder;

    private boolean ignoreSignAndRouteWarning = false;

    PDFView pdfView;
    private GetPdfTask mGetPdfTask;
    /**
     * After Discard or a completed sign, onPause still pulls the editor content. These flags make
     * the pause branch of setCdaText skip the background save in that case.
     */
    private boolean isDocumentDiscarded = false;

    private boolean isDocumentSigned = false;

    private SignDocumentTask mSignDocumentTask;

    private RejectDocumentTask mRejectDocumentTask;

    private SaveDocumentTask mSaveDocumentTask;
    /**
     * Handshake between a preview and the save it depends on. GetPdfTask clears cdaSaveFlag and
     * blocks on cdaSaveCondition until the flag is set under cdaSaveLock with signalAll. The flag
     * is set either by SaveDocumentTask after writing the CDA or by the pause branch when nothing
     * changed. The flag is re-checked in a loop, so a wakeup without the flag set waits again.
     */
    private final Lock cdaSaveLock = new ReentrantLock();

    private final Condition cdaSaveCondition = cdaSaveLock.newCondition();

    private volatile boolean cdaSaveFlag = false;
    private GetCdaXmlTask mGetCdaXmlTask;

    private final Lock cdsJobLock = new ReentrantLock();
    /**
     * True from the preview menu action until FormattedDocumentActivity returns, so the save made
     * for the preview does not finish this activity.
     */
    private Boolean previewingDocument = false;
    /**
     * ADT values typed in the missing-info dialog. updateAdt merges them into the document and
     * then clears the list.
     */
    final ArrayList<ADTData> updatedADTItems = new ArrayList<ADTData>();


    /**
     * Bridge object exposed to the editor page as window.Android. The WebView calls its methods on
     * a background thread, not the main thread.
     */
    public class JsInterface {

        /**
         * Receives the editor HTML and a state tag that says why it was requested. The work is
         * posted to the main looper because it touches views, dialogs and activity fields. For
         * each known state the HTML is first turned into CDA with the html2cda XSLT; an unknown
         * state does nothing.
         */
        @JavascriptInterface
        public void setCdaText(final String html, final String state) {

            new Handler(EditDocumentActivity.this.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {

                    logger.debug("state:" + state);
                    // Initial snapshot, requested once the page reports the CDA loaded. It becomes
                    // the baseline for change detection, and the user's text format is applied
                    // after it.
                    if (state.equals("ios://originalCDAText")) {
                        preEditedDoc = XSLTUtil.applyXSLT(html, getResources().openRawResource(R.raw.html2cda));
                        updateEditorFormat();

                    } else if (state.equals("ios://editedCDAText_cancel")) {
                        editedDoc = XSLTUtil.applyXSLT(html, getResources().openRawResource(R.raw.html2cda));
                        if (!editedDoc.equals(preEditedDoc)) {
                            showBackButtonMenu();
                        } else {
                            finish();
                        }
                    } else if (state.equals("ios://editedCDAText_pause")) {
                        editedDoc = XSLTUtil.applyXSLT(html, getResources().openRawResource(R.raw.html2cda));
                        logger.debug("document paused because of onDiscard :" + isDocumentDiscarded);
                        if (!editedDoc.equals(preEditedDoc)) {
                            if (!isDocumentDiscarded && !isDocumentSigned) {
                                //saving data in background
                                mSaveDocumentTask = new SaveDocumentTask();
                                mSaveDocumentTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

                            }
                        } else {
                            // Nothing needs writing, so a GetPdfTask blocked in doInBackground is
                            // woken here by setting the flag and signalling.
                            cdaSaveLock.lock();
                            try {
                                cdaSaveFlag = true;
                                cdaSaveCondition.signalAll();
                            } finally {
                                cdaSaveLock.unlock();
                            }

                        }
                    } else if (state.equals("ios://editedCDAText_sign")) {
                        editedDoc = XSLTUtil.applyXSLT(html, getResources().openRawResource(R.raw.html2cda));
                        mSignDocumentTask = new SignDocumentTask();
                        mSignDocumentTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, documentWithCda.getLocalDocumentId());
                    }

                }
            });

        }

        /**
         * Called from the page in answer to getSelectedNode(), which onCreateContextMenu requests.
         * The value picks the body or the section menu.
         */
        @JavascriptInterface
        public void setSelectedNode(String tagType) {
            selectedNode = tagType;
        }

    }

    /**
     * Writes the final CDA and signs the document off the main thread. The spinner shows
     * meanwhile, and the screen closes when the task is done.
     */
    private class SignDocumentTask extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {

            // Checks the task held in the field, which is this same object, because the field is
            // assigned just before execution.
            if (mSignDocumentTask.isCancelled()) {
                return null;
            }

            String localId = params[0];
            // The edited CDA is stored as UTF-8 in the Standard file. If no stream is returned,
            // the metadata update is skipped but the document is still signed.
            DocumentDataOutputStream documentOutputStream = cdaFileHelper.getCDADataOutputStream(documentWithCda, DocumentDataFileType.Standard);

            if (documentOutputStream != null) {
                documentOutputStream.write(editedDoc.getBytes(Charset.forName("UTF-8")));

                documentOutputStream.flush();
                documentOutputStream.close();

                DocumentUpdater mDocumentUpdater = DependencyInjectionDelegate.getDataAccessComponent().documentUpdater();
                // Records the new length and update time and an empty note text, so signing also
                // clears any QA note.
                mDocumentUpdater.prepare(documentWithCda.getLocalDocumentId());
                mDocumentUpdater.setCdaLength(editedDoc.length());
                mDocumentUpdater.setLastUpdatedOn(new Date());
                mDocumentUpdater.setNoteText("");
                mDocumentManager.updateDocument(mDocumentUpdater);
            }
            // Signing follows the write. isDocumentSigned then keeps the pause branch of
            // setCdaText from saving again after finish().
            mDocumentManager.signDocument(localId);
            isDocumentSigned = true;
            return localId;
        }

        @Override
        protected void onPreExecute() {
            showSpinner();
        }

        @Override
        protected void onPostExecute(String result) {
            removeSpinner();
            finish();
        }

    }

    /**
     * Sends each note passed to execute as a rejection of the document; the reject dialog passes
     * one note. The screen closes afterwards.
     */
    private class RejectDocumentTask extends AsyncTask<String, Void, Void> {

        @Override
        protected Void doInBackground(String... params) {
            if (mRejectDocumentTask.isCancelled()) {
                return null;
            }
            for (String rejectNote : params) {
                mDocumentManager.rejectDocument(documentWithCda.getLocalDocumentId(), rejectNote);
            }
            return null;
        }

        @Override
        protected void onPreExecute() {
            showSpinner();
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            removeSpinner();
            finish();
        }
    }

    /**
     * Preview: saves pending edits, asks the formatted-document service for the PDF bytes, and
     * opens them in FormattedDocumentActivity.
     */
    private class GetPdfTask extends AsyncTask<Document, Void, byte[]> {

        @Override
        protected byte[] doInBackground(Document... params) {
            logger.debug("GetPdfTask background");
            // Blocks this pool thread until the save started in onPreExecute has finished, or was
            // found unnecessary. awaitUninterruptibly ignores thread interrupts, so cancelling the
            // task does not end the wait.
            cdaSaveLock.lock();
            try {
                while (!cdaSaveFlag) {
                    logger.debug("waiting...");
                    cdaSaveCondition.awaitUninterruptibly();
                }
            } finally {
                cdaSaveLock.unlock();
            }

            Document document = params[0];
            // Re-reads the document after the save so the service call uses the stored record and
            // its server document id.
            Document doc = mDocumentManager.getDocument(document.getLocalDocumentId());
            byte[] pdfText = null;
            // Any failure of the service call is logged and leaves pdfText null, so nothing is
            // written and no preview opens.
            try {
                pdfText = InternalDependencyInjectionDelegate.getInternalDataAccessComponent().getFormattedDocumentService().invokeGetFormattedDocument(doc.getDocumentId());
            } catch (Exception ex) {
                logger.error("Format document exception", ex);
            }
            logger.debug("pdf text for the document:" + doc.getDocumentId() + " " + pdfText);
            if (pdfText != null) {
                String pdfTextStr = new String(pdfText);
                // A reply that is a single asterisk is replaced by a one-byte zero array before it
                // is stored and returned.
                if (pdfTextStr.equals("*")) {
                    pdfText = new byte[1];
                }
                // The bytes are kept as the document's Downloaded PDF file. A null stream skips
                // the write, but the bytes are still returned.
                DocumentDataOutputStream pdfFileOutputStream = DependencyInjectionDelegate.getDocumentDataComponent().pdfFileHelper().getPDFDataOutputStream(doc, DocumentDataFileType.Downloaded);
                if (pdfFileOutputStream != null) {
                    pdfFileOutputStream.write(pdfText);
                    pdfFileOutputStream.flush();
                    pdfFileOutputStream.close();
                }
            }

            return pdfText;
        }

        @Override
        protected void onPreExecute() {
            showSpinner();
            // The flag is cleared before the page is asked for its content, so the background wait
            // cannot pass on a flag left set by an earlier save.
            cdaSaveLock.lock();
            try {
                cdaSaveFlag = false;
            } finally {
                cdaSaveLock.unlock();
            }
            // The page's reply goes through the pause branch of setCdaText, which either saves or
            // signals.
            getCdaFromEditor("ios://editedCDAText_pause");
        }

        @Override
        protected void onPostExecute(byte[] result) {
            logger.debug("get pdf task:" + result);
            removeSpinner();
            if (result != null && !result.equals("")) {
                logger.debug("setting cda view diabled");
                try {
                    // The PDF bytes travel as an intent extra together with the document.
                    // FORMAT_DOCUMENT_REQUEST lets onActivityResult clear previewingDocument. If
                    // the start fails, the editor view is shown again and the PDF view hidden.
                    Intent formatDocumentIntent = new Intent(EditDocumentActivity.this, FormattedDocumentActivity.class);
                    formatDocumentIntent.putExtra("document", documentWithCda);
                    formatDocumentIntent.putExtra("pdfData", result);
                    startActivityForResult(formatDocumentIntent, FormattedDocumentActivity.FORMAT_DOCUMENT_REQUEST);
                } catch (Exception ex) {
                    mWebView.setVisibility(View.VISIBLE);
                    pdfView.setVisibility(View.GONE);
                }
            }
        }
    }

    private void loadPdfText(byte[] pdfText) {
        logger.debug("pdfView:" + pdfView);
        logger.debug("pdfText:" + new String(pdfText));
        if (pdfView != null) {
            pdfView.fromBytes(pdfText)
                    .enableSwipe(true)
                    .swipeHorizontal(false)
                    .enableDoubletap(true)
                    .defaultPage(0)
                    .onLoad(new OnLoadCompleteListener() {
                        @Override
                        public void loadComplete(int nbPages) {
                            logger.debug("pdf load complete");
                            pdfView.zoomTo(2.0f);
                        }
                    })
                    .onError(new OnErrorListener() {
                        @Override
                        public void onError(Throwable t) {
                            logger.error("error in loading pdf", t);
                            mWebView.setVisibility(View.VISIBLE);
                            pdfView.setVisibility(View.GONE);
                        }
                    })
                    .enableAnnotationRendering(false)
                    .password(null)
                    .scrollHandle(null)
                    .load();
        }
    }

    /**
     * Saves the edited CDA as a pending-signature draft. It is started from the pause branch of
     * setCdaText and from Save Draft in the exit dialog.
     */
    private class SaveDocumentTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            if (mSaveDocumentTask.isCancelled()) {
                logger.debug("saving the document,but got cancelled");
                return null;
            }

            logger.debug("saving the document");
            DocumentDataOutputStream documentOutputStream = cdaFileHelper.getCDADataOutputStream(documentWithCda, DocumentDataFileType.Standard);
            // The file, the metadata and the pending-signature state are written, and a waiting
            // preview released, only when a stream is obtained.
            if (documentOutputStream != null) {
                documentOutputStream.write(editedDoc.getBytes(Charset.forName("UTF-8")));

                documentOutputStream.flush();
                documentOutputStream.close();

                DocumentUpdater mDocumentUpdater = DependencyInjectionDelegate.getDataAccessComponent().documentUpdater();
                mDocumentUpdater.prepare(documentWithCda.getLocalDocumentId());
                mDocumentUpdater.setCdaLength(editedDoc.length());
                mDocumentUpdater.setLastUpdatedOn(new Date());
                mDocumentUpdater.setNoteText("");
                mDocumentManager.updateDocument(mDocumentUpdater);
                // The document is marked pending signature only after its CDA and metadata are
                // saved.
                mDocumentManager.savePendingSignatureDocument(documentWithCda.getLocalDocumentId());

                cdaSaveLock.lock();
                try {
                    cdaSaveFlag = true;
                    cdaSaveCondition.signalAll();
                } finally {
                    cdaSaveLock.unlock();
                }
            }


            return null;
        }

        /**
         * After Save Draft the activity closes. After a save triggered by onPause or by a preview,
         * isScreenPaused or previewingDocument keeps it open.
         */
        @Override
        protected void onPostExecute(Void result) {
            logger.debug("most likely Saved the document");
            if (!isScreenPaused) {
                if (!previewingDocument) {
                    finish();
                }
            }
        }

    }

    /**
     * Asks the page to send its edited HTML back. The page replies through Android.setCdaText with
     * this id as the state, so the id decides the next step. The call returns before the reply
     * arrives.
     */
    private void getCdaFromEditor(String cdaResponseId) {
        mWebView.loadUrl("javascript:getEditiedCDAhtml('" + cdaResponseId + "')");
    }

    private class EditorWebViewClient extends WebViewClient {

        /**
         * Each time index.html finishes loading, the CDA is escaped and the editor is started.
         */
        @Override
        public void onPageFinished(final WebView view, String url) {
            super.onPageFinished(view, url);

            loadCdaEditorInWebView();
        }

        @Override
        public void onReceivedError(WebView view, int errorCode,
                                    String description, String failingUrl) {
            logger.error("failed to load page");
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (url.equals("ios://loadedEditor")) {

                // Once the editor is ready, after a 300 ms delay on the main thread: dictionary
                // words are added when spell check is on, the escaped CDA goes to loadCda, and the
                // editor height is sent.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        logger.debug("ios://loadedEditor");
                        if (mPreferenceManager.getEnableSpellCheck()) {
                            EditDocumentActivity.this.loadLocalDictionaries();
                        }
                        mWebView.loadUrl("javascript:loadCda('" + cdaText + "')");
                        resizeEditor();
                    }
                }, 300);

            }

            // The CDA is now in the editor. The default section title is hidden, the original
            // snapshot is requested and exit is allowed. The spinner is removed, mandatory
            // sections are highlighted, and the QA marker toolbar is shown if markers exist.
            if (url.equals("ios://loadedCDA")) {
                logger.debug("ios://loadCDA");
                hideDefaultSectionTitle();
                getCdaFromEditor("ios://originalCDAText");
                isPageLoaded = true;
                removeSpinner();
                updateMandatorySectionsBackground();
                showQAMarkerToolbar();
            }

            return true;
        }
    }

    /**
     * Escapes cdaText in place so it can sit inside the single-quoted argument of loadCda.
     * Backslashes are doubled first, so the backslashes added for quotes are not doubled again.
     * For example, it's becomes it\'s, and a\b becomes a\\b.
     */
    private void loadCdaEditorInWebView() {
        cdaText = cdaText.replace("\\", "\\\\");
        cdaText = cdaText.replace("\"", "\\\"");
        cdaText = cdaText.replace("'", "\\'");
        cdaText = cdaText.replaceAll("/(\r\n|\n|\r)/gm", "");
        // A raw line break would end the JavaScript string literal, so CR and LF characters are
        // removed outright rather than escaped.
        cdaText = cdaText.replace("\n", "");
        cdaText = cdaText.replace("\r", "");
        cdaText = cdaText.replace("\r\n", "");
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mPreferenceManager.getEnableSpellCheck()) {
                    mWebView.loadUrl("javascript:loadEditor(true)");
                } else {
                    mWebView.loadUrl("javascript:loadEditor(false)");
                }
                logger.debug("loading url completed");
            }
        }, 300);

    }

    /**
     * Opens provider search for a dictated-for provider. The chosen physician comes back in
     * onActivityResult under SEARCH_REQUEST and becomes the attending.
     */
    private void showProviderSearchScreen() {
        Intent providerSearchIntent = new Intent(this, ProviderSearchActivity.class);
        providerSearchIntent.putExtra("searchType", ProviderSearchActivity.SEARCH_DICTATED_FOR);
        startActivityForResult(providerSearchIntent, ProviderSearchActivity.SEARCH_REQUEST);
    }

    private void resizeEditor() {
        // Passes the web view height in dp, less a margin, to the editor for scrolling
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // Example: a view 1600 px tall on a screen with ydpi 320 gives 320 / 160 = 2. Then 1600 /
        // 2 = 800 and 800 - 50 = 750, sent as '750px'. ydpi is the physical vertical density.
        int desiredIntValue = (Math.round(mWebView.getHeight() / (metrics.ydpi / DisplayMetrics.DENSITY_MEDIUM))) - 50;
        mWebView.loadUrl("javascript:updateHeightOfEditorForScrolling('" + desiredIntValue + "px')");
    }

    /**
     * Loading this asset leads to onPageFinished and the rest of the editor start-up.
     */
    private void loadIndexHtmlInWebview() {
        mWebView.loadUrl("file:///android_asset/index.html");
    }

    private void hideDefaultSectionTitle() {
        mWebView.evaluateJavascript("hideDefaultSectionTitleHeader()", null);
    }


    /**
     * Hides rather than dismisses, so the same dialog can be shown again. Nothing is done once the
     * activity is destroyed.
     */
    private void removeSpinner()
    {
        if (loadingDialog != null) {
            if (isActivityDestroyed(this)) {
                return;
            }
            loadingDialog.hide();
        }
    }

    /**
     * The dialog is created on first use and reused, and it is not shown once the activity is
     * destroyed.
     */
    private void showSpinner() {
        if (loadingDialog == null) {
            loadingDialog = new ProgressDialog(this);
        }

        if (isActivityDestroyed(this)) {
            return;
        }

        loadingDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        loadingDialog.setIndeterminate(true);
        loadingDialog.setMessage(getString(R.string.string_loading));
        loadingDialog.show();
    }
    /**
     * Loads the document's CDA off the main thread. The downloaded CDA file is updated first, then
     * the document record is re-read into documentWithCda and the file content is returned.
     */
    private class GetCdaXmlTask extends AsyncTask<Document, Void, String> {

        @Override
        protected String doInBackground(Document... params) {
            Document doc = params[0];
            try {
                cdaFileHelper.updateToDownloadedCDAFile(doc);
            } catch (FileNotFoundException e) {
                logger.error("Error in updating the downloaded CDA file", e);
                ((FlexApplication)getApplication()).chechIfUserValid(EditDocumentActivity.this);
            }
            documentWithCda = mDocumentManager.getDocument(doc.getLocalDocumentId());
            String cdaText = cdaFileHelper.getCDAFileContent(doc);
            // No content yields an empty string, so the later escaping and loadCda get a non-null
            // value.
            if (cdaText == null) {
                cdaText = "";
            }
            return cdaText;
        }

        @Override
        protected void onPreExecute() {
            showSpinner();
        }

        @Override
        protected void onPostExecute(String cdaText) {
            // Stored before the page loads because onPageFinished reads cdaText.
            EditDocumentActivity.this.cdaText = cdaText;
            loadIndexHtmlInWebview();
        }
    }

    /**
     * Sends the user's font name, font size and colors to the page. Colors keep only the low 24
     * RGB bits: 0xFF336699 & 0xFFFFFF is 0x336699, formatted as #336699. No call is made when no
     * format is stored.
     */
    private void updateEditorFormat() {
        TextFormat textFormat = mPreferenceManager.getEditorTextFormat();
        if (textFormat != null) {

            String fontColor = String.format("#%06X", 0xFFFFFF & textFormat.getTextColor());
            String bgColor = String.format("#%06X", 0xFFFFFF & textFormat.getEditorBackgroundColor());
            String editorFontSize = textFormat.percentIncreaseInFont(textFormat.getFontSize());
            String url = "javascript:updateFormat('" + textFormat.getFontName() + "','" + editorFontSize +
                    "','" + fontColor + "','" + bgColor + "')";
            mWebView.loadUrl(url);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DependencyInjectionDelegate.getGuiComponent().inject(this);
        setContentView(R.layout.activity_edit_document);

        // The document to edit comes as the serializable extra named cdaText.
        Intent editDocumentIntent = getIntent();
        Bundle extras = editDocumentIntent.getExtras();
        if (extras != null && extras.containsKey("cdaText")) {
            documentWithCda = (Document) editDocumentIntent.getSerializableExtra("cdaText");
        }

        // Without a WorkTypeListSortOption setting, the worktype is shown by name only.
        UserSetting setting = loginManager.getCurrentUser().getSettings().get("WorkTypeListSortOption");
        if (setting != null) {
            worktypeDisplayOption = WorktypeDisplayOption.getFromValue(setting.getValue());
        } else {
            worktypeDisplayOption = WorktypeDisplayOption.NameOnly;
        }

        documentListViewHolder = new DocumentListViewHolder(findViewById(R.id.document_list_card_view));

        // JavaScript must be enabled for the javascript: URLs and the bridge. The bridge is
        // registered under the name Android, which is the name the page calls.
        mWebView = (WebView) findViewById(R.id.cda_editor);
        mWebView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.setWebViewClient(mWebViewClient);
        mWebView.addJavascriptInterface(new JsInterface(), "Android");
        mWebView.setWebChromeClient(new WebChromeClient());
        pdfView = (PDFView) findViewById(R.id.pdfView);

        actionToolbar = findViewById(R.id.cda_editor_action_toolbar);
        actionToolbar.setContentInsetsAbsolute(0, 0);

        Button prevQaMarkerButton = (Button) actionToolbar.findViewById(R.id.prev_qa_marker);
        Button nextQaMarkerButton = (Button) actionToolbar.findViewById(R.id.next_qa_marker);

        // These buttons move the editor cursor between QA markers. Their toolbar is made visible
        // by showQAMarkerToolbar.
        prevQaMarkerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mWebView.evaluateJavascript("moveCursorToPreviousQAMarker();", null);
            }
        });
        nextQaMarkerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mWebView.evaluateJavascript("moveCursorToNextQAMarker();", null);
            }
        });
        // Starts loading the CDA; the rest of editor start-up follows from its onPostExecute.
        mGetCdaXmlTask = new GetCdaXmlTask();
        mGetCdaXmlTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, documentWithCda);

        documentDetailsButton = findViewById(R.id.document_button);
        documentDetailsButton.setText(R.string.string_details);
        documentDetailsButton.setVisibility(View.VISIBLE);
        documentDetailsButton.setEnabled(true);

        // Registering the WebView for a context menu makes a long press call onCreateContextMenu,
        // which asks the page for the selected node.
        registerForContextMenu(mWebView);

        RelativeLayout webviewParentLayout = (RelativeLayout) findViewById(R.id.webview_parent);
        // Re-sends the editor height on every layout pass of the parent, for example after
        // rotation or a keyboard change.
        webviewParentLayout.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {

                    @Override
                    public void onGlobalLayout() {
                        resizeEditor();
                    }
                });
    }


    /**
     * Adds no menu items. It only asks the page which node is selected, and the answer feeds
     * onActionModeStarted.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        mWebView.loadUrl("javascript:getSelectedNode()");

    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        switch (newConfig.hardKeyboardHidden) {
            case Configuration.HARDKEYBOARDHIDDEN_NO:
                logger.info("hidden no");
                break;
            case Configuration.HARDKEYBOARDHIDDEN_YES:
                logger.info("hidden yes");
                break;

        }
    }


    /**
     * Keeps the first action mode until it finishes. Content, paragraph, list and text nodes get
     * the body formatting items; section and title nodes get the section items. Any other node, or
     * none, leaves the system menu unchanged.
     */
    @Override
    public void onActionModeStarted(ActionMode mode) {
        if (mActionMode == null) {
            mActionMode = mode;
            Menu menu = mode.getMenu();
            logger.info("Selected Node for Formatting ****> : " + selectedNode);
            logger.debug("Selected Node for Formatting ****> : " + selectedNode);
            if (selectedNode != null) {
                if (selectedNode.equals("CDA-CONTENT") || selectedNode.equals("CDA-PARAGRAPH")
                        || selectedNode.equals("UL") || selectedNode.equals("OL")
                        || selectedNode.equals("LI") || selectedNode.equals("CDA-TEXT") || selectedNode.equals("SHOW-BODY-MENU")) {
                    MenuInflater inflater = new MenuInflater(this);
                    inflater.inflate(R.menu.menu_context_edit_body, menu);
                } else if (selectedNode.equals("CDA-SECTION") || selectedNode.equals("CDA-TITLE") || selectedNode.equals("SHOW-TITLE-MENU")) {
                    MenuInflater inflater = new MenuInflater(this);
                    inflater.inflate(R.menu.menu_context_edit_section, menu);
                }
            }

        }
        super.onActionModeStarted(mode);
    }

    @Override
    public void onActionModeFinished(ActionMode mode) {
        mActionMode = null;
        super.onActionModeFinished(mode);
    }

    /**
     * Method to handle Contextual Menu Item Clicks
     */
    public boolean onContextualMenuItemClicked(MenuItem contextMenuItem) {

        // Each item runs the editor function for that action, and then the action mode is closed;
        // an unknown id only closes it.
        switch (contextMenuItem.getItemId()) {

            case R.id.bold_action:
                mWebView.loadUrl("javascript:makeBold()");
                break;

            case R.id.italics_action:
                mWebView.loadUrl("javascript:makeItalics()");
                break;

            case R.id.underline_action:
                mWebView.loadUrl("javascript:makeUnderline()");
                break;

            case R.id.undo_action:
                mWebView.loadUrl("javascript:undo()");
                break;


            case R.id.redo_action:
                mWebView.loadUrl("javascript:redo()");
                break;


            case R.id.insert_bullet_list_action:
                mWebView.loadUrl("javascript:insertBulletList()");
                break;

            case R.id.insert_Number_list_action:
                mWebView.loadUrl("javascript:insertNumberList()");
                break;

            case R.id.insert_section_action:
                mWebView.loadUrl("javascript:insertSection()");
                break;

            case R.id.delete_section_action:
                mWebView.loadUrl("javascript:deleteSection()");
                break;
            case R.id.move_section_down_action:
                mWebView.loadUrl("javascript:moveSectionDown()");
                break;
            case R.id.move_section_up_action:
                mWebView.loadUrl("javascript:moveSectionUp()");
                break;

            default:

                break;

        }
        if (null != mActionMode) {
            mActionMode.finish();
        }
        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_edit_document, menu);
        // The preview item follows the AllowPrinting setting. When the setting is absent, the
        // visibility from the menu resource stays.
        UserSetting userSetting = loginManager.getCurrentUser().getSettings().get("AllowPrinting");
        if (userSetting != null) {
            logger.info("allow printing:" + userSetting.getValue());
            if (Boolean.parseBoolean(userSetting.getValue())) {
                menu.findItem(R.id.action_show_preview_edit_screen).setVisible(true);
            } else {
                menu.findItem(R.id.action_show_preview_edit_screen).setVisible(false);
            }
        }

        return true;
    }

    @Override
    public void onDestroy() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        logger.debug("onKeyDown:" + keyCode + "," + KeyEvent.KEYCODE_BACK);
        // Back is consumed here. The editor content is pulled with the cancel state, and
        // setCdaText decides between the exit dialog and finish.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            getCdaFromEditor("ios://editedCDAText_cancel");
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        logger.debug("on back button" + id);

        if (id == android.R.id.home) {
            logger.debug("on back button cancel button tapped");
            getCdaFromEditor("ios://editedCDAText_cancel");
            return true;
        }if (R.id.sign_action_edit_screen == id) {

            performDocumentChecksAndSign();
            return false;
        }
        if (id == R.id.action_settings) {

            return true;
        }
        else if (R.id.action_show_preview_edit_screen == id) {
            // previewingDocument is set before GetPdfTask starts, so the save it triggers does not
            // close the screen.
            mGetPdfTask = new GetPdfTask();
            if (documentWithCda != null) {
                previewingDocument = true;
                mGetPdfTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, documentWithCda);
            }

        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Collects a non-empty reject note. The Reject button stays disabled until the field has text,
     * and confirming runs RejectDocumentTask with the note.
     */
    private void captureRejectNote() {

        LayoutInflater li = LayoutInflater.from(this);
        final View rejectDialogView = li.inflate(R.layout.reject_alert_dialog, null);
        AlertDialog.Builder dialogbuilder = new AlertDialog.Builder(this);
        dialogbuilder.setView(rejectDialogView);

        final EditText rejectNoteEditText = (EditText) rejectDialogView.findViewById(R.id.editText_reject_note);
        rejectNoteEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                if (s.length() == 0)
                    dialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);
                else
                    dialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(true);

            }
        });
        dialogbuilder.setCancelable(false)
                .setPositiveButton(getString(R.string.string_reject),
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(final DialogInterface dialog, int id) {
                                EditDocumentActivity.this.rejectNote = rejectNoteEditText.getText().toString();

                                dialog.dismiss();
                                mRejectDocumentTask = new RejectDocumentTask();
                                mRejectDocumentTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, rejectNote);
                            }
                        })
                .setNegativeButton(getString(R.string.string_cancel),
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });

        dialog = dialogbuilder.create();
        dialog.show();

        // Dialog buttons exist only after show(), so the Reject button is disabled here rather
        // than through the builder.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);

    }

    /**
     * Exit dialog for an edited document. Cancel stays on the screen, Discard closes without
     * saving, Save Draft saves as pending signature and closes, and Reject asks for a note. Until
     * the editor reports the CDA loaded, only a toast is shown.
     */
    private void showBackButtonMenu() {
        logger.debug("showBackButton Menu");
        if (!isPageLoaded) {
            logger.debug("page not loaded");
            Toast.makeText(this, "The page is still loading...", Toast.LENGTH_LONG).show();
            return;
        }
        final Dialog exitBackdialog = new Dialog(this);
        exitBackdialog.setCancelable(true);
        exitBackdialog.setContentView(R.layout.dialog_editor_exit);
        exitBackdialog.setTitle(R.string.exit_dialog_title);

        Button exitBackCancelBtn = (Button) exitBackdialog.findViewById(R.id.dialog_editor_exit_cancel);
        exitBackCancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exitBackdialog.dismiss();

            }
        });

        Button exitBackDiscardBtn = (Button) exitBackdialog.findViewById(R.id.dialog_editor_exit_discard);
        exitBackDiscardBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exitBackdialog.dismiss();
                // Set before finish(), so the pull from onPause does not save the discarded
                // changes.
                isDocumentDiscarded = true;
                finish();
            }
        });

        Button exitBackSaveDraftBtn = (Button) exitBackdialog.findViewById(R.id.dialog_editor_exit_saveDraft);
        exitBackSaveDraftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exitBackdialog.dismiss();

                mSaveDocumentTask = new SaveDocumentTask();
                mSaveDocumentTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        });

        Button exitBackRejectBtn = (Button) exitBackdialog.findViewById(R.id.dialog_editor_exit_reject);
        exitBackRejectBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                exitBackdialog.dismiss();
                captureRejectNote();
            }
        });

        UserSetting userSetting = loginManager.getCurrentUser().getSettings().get("AllowRejectOfTranscribedDoc");

        // Reject is hidden only when AllowRejectOfTranscribedDoc is present and not true; a
        // missing setting shows it.
        if (userSetting != null && !Boolean.parseBoolean(userSetting.getValue())) {
            exitBackRejectBtn.setVisibility(View.GONE);
        } else {
            exitBackRejectBtn.setVisibility(View.VISIBLE);
        }
        exitBackdialog.show();
    }

    /**
     * Each pause pulls the editor content with the pause state, which saves changed text in the
     * background. isScreenPaused keeps that save from closing the activity.
     */
    @Override
    protected void onPause() {
        super.onPause();
        logger.debug("pausing the document");
        isScreenPaused = true;
        getCdaFromEditor("ios://editedCDAText_pause");

    }

    /**
     * Locks the document while its summary card is bound and unlocks it right after. The
     * signatories line is hidden on this screen.
     */
    @Override
    protected void onStart() {
        super.onStart();
        logger.info("Starting edit document activity");
        isScreenPaused = false;
        mDocumentManager.lockDocument(documentWithCda.getLocalDocumentId());
        documentListViewHolder.bindDocumentForSignView(documentWithCda, worktypeDisplayOption);
        documentListViewHolder.signatoriesTextView.setVisibility(View.GONE);
        mDocumentManager.unlockDocument(documentWithCda.getLocalDocumentId());

    }

    @Override
    protected void onStop() {
        super.onStop();
        logger.info("Stopping EditDocument activity");
        mDocumentManager.unlockDocument(documentWithCda.getLocalDocumentId());
    }




    /**
     * Opens the ADT details with editing allowed. A dirty result is reloaded in onActivityResult.
     */
    public void showDocumentOption(View view) {

        Intent documentAdtDetailsIntent = new Intent(EditDocumentActivity.this, DocumentAdtDetailsActivity.class);
        documentAdtDetailsIntent.putExtra("document", documentWithCda);
        documentAdtDetailsIntent.putExtra("isEditingAllowed", true);
        logger.info("Will show Document ADT Details Screen ");
        startActivityForResult(documentAdtDetailsIntent, DocumentAdtDetailsActivity.SHOW_DOCUMENT_DETAILS);
    }

    private void createCdsJob(Document doc, Boolean filesUploaded) {

    }

    // Highlights the worktype's mandatory sections in the editor
    private void updateMandatorySectionsBackground() {
        logger.debug("updateMandatorySectionsBackground");
        // Builds the headings on the computation scheduler and posts them to the page on the main
        // thread. An empty list or a completion without headings changes nothing, and errors are
        // dropped.
        getMandatoryHeadings()
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<ArrayList<String>>() {
                    @Override
                    public void call(ArrayList<String> headings) {
                        if (headings.size() > 0) {
                            String mandatorySections = new JSONArray(headings).toString();
                            if (mandatorySections != null) {
                                // JSONObject.quote wraps the JSON array text in an escaped string
                                // literal, so the page receives a string to parse rather than an
                                // array.
                                mWebView.evaluateJavascript("updateBackgroundColorForSections(" + JSONObject.quote(mandatorySections) + ");", null);
                            }
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {

                    }
                }, new Action0() {
                    @Override
                    public void call() {
                        logger.debug("no mandatory sections found");
                    }
                });
    }


    /**
     * Collects mandatory ADT items whose value is null or empty. A value of spaces counts as
     * filled, and a null item list yields an empty result.
     */
    private ArrayList<ADTData> getMissingMandatoryItems() {

        ArrayList<ADTData> missingMandatoryItems = new ArrayList<ADTData>();

        if (documentWithCda.getAdtDataItems() != null) {
            for (ADTData adtData : documentWithCda.getAdtDataItems()) {
                if (adtData.getMandatory()) {
                    if (adtData.getValue() == null
                            || (adtData.getValue() != null
                            && adtData.getValue().length() == 0)) {
                        missingMandatoryItems.add(adtData);
                    }
                }
            }
        }
        return missingMandatoryItems;
    }

    /**
     * Returns true when a dialog was shown and signing must pause. With missing items,
     * AllowSignWithMissingMandatoryADT set to yes passes. With no, only Done is offered; it saves
     * the typed values and reruns the chain, so the check repeats against the updated document.
     * With warn, Ignore is added. A missing setting or any other value passes.
     */
    private boolean missingRequiredMandatoryADT() {
        UserSetting allowSignWithMissingMandatoryADTSetting = loginManager.getCurrentUser().getSettings().get("AllowSignWithMissingMandatoryADT");
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        final ArrayList<ADTData> missingMandatoryItems = getMissingMandatoryItems();
        if (missingMandatoryItems.size() > 0) {
            if (allowSignWithMissingMandatoryADTSetting != null) {

                logger.debug("allowSignWithMissingMandatoryADT:" + allowSignWithMissingMandatoryADTSetting.getValue());
                if (allowSignWithMissingMandatoryADTSetting.getValue().equalsIgnoreCase("yes")) {
                    return false;
                } else if (allowSignWithMissingMandatoryADTSetting.getValue().equalsIgnoreCase("no")) {

                    builder.setPositiveButton(getString(R.string.string_done), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            updateAdt();
                            performDocumentChecksAndSign();
                        }
                    });
                    showAlertForMissingADT(builder.create(), missingMandatoryItems);
                    return true;

                } else if (allowSignWithMissingMandatoryADTSetting.getValue().equalsIgnoreCase("warn")) {
                    builder.setNegativeButton(getString(R.string.string_ignore), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ignoreMandatoryADT = true;
                            performDocumentChecksAndSign();
                        }
                    });
                    builder.setPositiveButton(getString(R.string.string_done), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            updateAdt();
                            performDocumentChecksAndSign();
                        }
                    });
                    showAlertForMissingADT(builder.create(), missingMandatoryItems);
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Same pattern for a future date of service, under setting "AllowSignWithFutureDOS"; the date
     * item is found by its HL7 identifier. Here Done saves but does not resume signing, while
     * Ignore does. A missing setting passes.
     */
    private boolean hasFutureDos() {
        UserSetting allowSignWithFutureDosSetting = loginManager.getCurrentUser().getSettings().get("AllowSignWithFutureDOS");
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        HandleMandatoryAdt mAdt = new HandleMandatoryAdt();
        ADTDataManager adtManager = DependencyInjectionDelegate.getDataAccessComponent().adtDataManager();
        ADTData dateOfService = null;
        if (documentWithCda.getAdtDataItems() != null) {
            for (ADTData adtData : documentWithCda.getAdtDataItems()) {
                // The first item with the date-of-service HL7 identifier is used. When none
                // matches, dateOfService stays null and is passed on as null.
                if (adtData.getHl7Identifier().equals(ADTDataManager.dateOfServiceHl7)) {
                    dateOfService = adtData;
                    break;
                }
            }
        }
        if (adtManager.isDateOfServiceInFuture(dateOfService)) {
            ArrayList<ADTData> mMandatoryDataItem = new ArrayList<ADTData>();
            mMandatoryDataItem.add(dateOfService);
            if (allowSignWithFutureDosSetting == null || allowSignWithFutureDosSetting.getValue().equalsIgnoreCase("yes")) {
                return false;
            } else if (allowSignWithFutureDosSetting.getValue().equalsIgnoreCase("no")) {
                builder.setPositiveButton(getString(R.string.string_done), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        updateAdt();
                    }
                });
                showAlertForMissingADT(builder.create(), mMandatoryDataItem);
                return true;
            } else if (allowSignWithFutureDosSetting.getValue().equalsIgnoreCase("warn")) {
                builder.setNegativeButton(getString(R.string.string_ignore), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ignoreFutureDOS = true;
                        performDocumentChecksAndSign();
                    }
                });
                builder.setPositiveButton(getString(R.string.string_done), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        updateAdt();
                    }
                });
                showAlertForMissingADT(builder.create(), mMandatoryDataItem);
                return true;
            }
        }
        return false;
    }

    /**
     * Returns true when a dictated-for dialog is shown. For a midlevel provider with no attending,
     * AllowSignWithMissingDictatedFor decides: yes passes, no offers only Fix, and warn offers Fix
     * and Ignore. For other users the prompt appears only when AllowOptionalDictatedFor is true,
     * the worktype enables dictated-for and no attending is set. Fix opens provider search and
     * does not resume signing.
     */
    private boolean missingDictatedFor() {
        UserSetting allowSignWithMissingDictatedFor = loginManager.getCurrentUser().getSettings().get("AllowSignWithMissingDictatedFor");
        UserSetting allowOptionalDictatedFor = loginManager.getCurrentUser().getSettings().get("AllowOptionalDictatedFor");
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        if (documentWithCda == null) {
            return false;
        } else {
            logger.info("debug_ allowOptionalDictatedFor : " + (allowOptionalDictatedFor != null ? allowOptionalDictatedFor.getValue() : null));
            logger.info("debug_ worktype require dictated for :  " + documentWithCda.getWorktype().getEnableDictatedForFlag());
            logger.info("debug_ has attending " +documentWithCda.getAttending());
            if (loginManager.getCurrentUser().isMidleveProvider()){

                logger.info("debug_ isMidlevel:"+ loginManager.getCurrentUser().isMidleveProvider());
                if (documentWithCda.getAttending() == null) {
                    if (allowSignWithMissingDictatedFor != null) {
                        if (allowSignWithMissingDictatedFor.getValue().equalsIgnoreCase("yes")) {
                            return false;
                        }
                        else if (allowSignWithMissingDictatedFor.getValue().equalsIgnoreCase("no")) {

                            builder.setPositiveButton(getString(R.string.string_fix), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    showProviderSearchScreen();
                                }
                            });
                            AlertDialog mAlertDialog = builder.create();
                            mAlertDialog.setTitle(getString(R.string.string_missing_info));
                            mAlertDialog.setMessage(getString(R.string.string_dictated_for_missing));
                            mAlertDialog.show();
                            return true;
                        } else if (allowSignWithMissingDictatedFor.getValue().equalsIgnoreCase("warn")) {

                            builder.setNegativeButton(getString(R.string.string_ignore), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    ignoreDictatedFor = true;
                                    performDocumentChecksAndSign();
                                }
                            });
                            builder.setPositiveButton(getString(R.string.string_fix), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    showProviderSearchScreen();
                                }
                            });
                            AlertDialog mAlertDialog = builder.create();
                            mAlertDialog.setTitle(getString(R.string.string_missing_info));
                            mAlertDialog.setMessage(getString(R.string.string_dictated_for_missing));
                            mAlertDialog.show();
                            return true;
                        }
                    }
                }
            }
            else {

                if ( allowOptionalDictatedFor != null && allowOptionalDictatedFor.getValue().equalsIgnoreCase("true")
                        && documentWithCda.getWorktype().getEnableDictatedForFlag()
                        && documentWithCda.getAttending() == null ){

                    logger.debug("resident flow:"+allowOptionalDictatedFor.getValue());
                    builder.setNegativeButton(getString(R.string.string_ignore), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ignoreDictatedFor = true;
                            performDocumentChecksAndSign();
                        }
                    });
                    builder.setPositiveButton(getString(R.string.string_fix), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            showProviderSearchScreen();
                        }
                    });
                    AlertDialog mAlertDialog = builder.create();
                    mAlertDialog.setTitle(getString(R.string.string_missing_info));
                    mAlertDialog.setMessage(getString(R.string.string_dictated_for_missing));
                    mAlertDialog.show();
                    return true;
                }
            }
            // Any path that shows no dialog marks this check passed, so later runs of the chain
            // skip it.
            ignoreDictatedFor = true;
            return false;
        }
    }

    /**
     * With a non-empty note, AllowSignWithUnactionedNote set to yes passes. Any other value, or no
     * setting, shows the note and pauses signing. A null document or an absent or empty note
     * passes.
     */
    private boolean hasUnhandledQANote() {
        UserSetting allowSignWithUnactionedNote = loginManager.getCurrentUser().getSettings().get("AllowSignWithUnactionedNote");
        if (documentWithCda != null
                && documentWithCda.getNoteText() != null
                && documentWithCda.getNoteText().length() > 0) {
            if (allowSignWithUnactionedNote != null) {
                logger.info("allowSignWithUnactionedNote:" + allowSignWithUnactionedNote.getValue());
                if (allowSignWithUnactionedNote.getValue().equalsIgnoreCase("yes")) {
                    ignoreQANote = true;
                    return false;


                } else if (allowSignWithUnactionedNote.getValue().equalsIgnoreCase("no")) {

                } else if (allowSignWithUnactionedNote.getValue().equalsIgnoreCase("warn")) {

                }

            }
            showQANoteAlertOnSign();
            return true;
        } else {
            ignoreQANote = true;
        }
        return false;
    }

    /**
     * Receives the page text from evaluateJavascript. AllowSignWithQAMarkers set to yes resumes at
     * once; no shows an alert whose Fix button only closes it; warn adds Ignore. No marker, no
     * setting, or any other value passes. Every passing path sets ignoreQAMarkers before resuming,
     * so the chain does not come back here.
     */
    private void missingRequiredQAMArkersInText(final String cdaText) {
        UserSetting allowSignWithQAMarkers = loginManager.getCurrentUser().getSettings().get("AllowSignWithQAMarkers");
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        if (cdaText.contains("[QAMARKER]")) {
            if (allowSignWithQAMarkers != null) {
                if (allowSignWithQAMarkers.getValue().equalsIgnoreCase("yes")) {
                    ignoreQAMarkers = true;
                    performDocumentChecksAndSign();
                    return;
                } else if (allowSignWithQAMarkers.getValue().equalsIgnoreCase("no")) {

                    builder.setPositiveButton(getString(R.string.string_fix), null);
                    builder.setTitle(getString(R.string.string_missing_info));
                    builder.setMessage(getString(R.string.string_hasQAMarkers));
                    AlertDialog dialog = builder.create();
                    dialog.show();
                    return;

                } else if (allowSignWithQAMarkers.getValue().equalsIgnoreCase("warn")) {
                    builder.setNegativeButton(getString(R.string.string_ignore), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ignoreQAMarkers = true;
                            performDocumentChecksAndSign();

                        }
                    });
                    builder.setPositiveButton(getString(R.string.string_fix), null);
                    builder.setTitle(getString(R.string.string_missing_info));
                    builder.setMessage(getString(R.string.string_hasQAMarkers));
                    AlertDialog dialog = builder.create();
                    dialog.show();
                    return;

                }
            }
        }
        ignoreQAMarkers = true;
        performDocumentChecksAndSign();
    }

    /**
     * Sign check chain, rerun by each dialog button or callback that clears a step. The order is:
     * empty mandatory sections, any empty sections, QA note, mandatory ADT, dictated-for, midlevel
     * sign-and-route, future date of service, QA markers, then the sign. A check that shows a
     * dialog or waits on the page returns; later the chain starts again from the top and skips
     * steps whose ignore flag is set.
     */
    private void performDocumentChecksAndSign() {
        // This step always returns here, because its answer arrives asynchronously; its callback
        // sets the flag and calls back in.
        if (!ignoreEmptyMandatorySections) {
            checkEmptyMandatorySections();
            return;
        }
        // checkAllEmptySections sets ischeckingSections before returning, so the rest of this pass
        // is skipped, and its callback resumes the chain.
        if (!ignoreAllEmptySections && !ischeckingSections) {
            checkAllEmptySections();
        }

        if (!ignoreQANote && !ischeckingSections) {
            if (hasUnhandledQANote()) {
                logger.info("SIGN_TAPPED", "has unhandled QA notes");
                return;
            }
        }

        if (!ignoreMandatoryADT && !ischeckingSections) {
            if (missingRequiredMandatoryADT()) {
                logger.info("SIGN_TAPPED", "missing mandatory adt check triggered");
                return;
            }
        }

        if (!ignoreDictatedFor && !ischeckingSections) {
            if (missingDictatedFor()) {
                logger.info("SIGN_TAPPED", "missing dictated for check triggered");
                return;
            }
        }

        // Applies only to a midlevel provider whose document has an attending; requireRouteCheck
        // decides whether to ask.
        if (!ignoreSignAndRouteWarning && !ischeckingSections) {
            if (loginManager.getCurrentUser().isMidleveProvider()) {

                if (documentWithCda.getAttending() != null) {
                    if (requireRouteCheck()) {
                        logger.info("SIGN_TAPPED", "midelevel sign and route check required");
                        return;
                    }
                }
            }
        }

        if (!ignoreFutureDOS && !ischeckingSections) {
            if (hasFutureDos()) {
                logger.info("SIGN_TAPPED", "has future date of service");
                return;
            }
        }

        // The text comes back asynchronously, so this pass ends here.
        // missingRequiredQAMArkersInText then resumes or stops the chain.
        if (!ignoreQAMarkers && !ischeckingSections) {
            mWebView.evaluateJavascript("getCurrentTextInBrowser()", new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String cdaText) {
                    missingRequiredQAMArkersInText(cdaText);
                    logger.info("SIGN_TAPPED", "document qa markers not handled check triggered");
                }
            });
            return;
        }

        if (!ischeckingSections) {
            // Reached with no section check pending and every other step passed. The content is
            // pulled with the sign state, which starts SignDocumentTask.
            getCdaFromEditor("ios://editedCDAText_sign");
        }
    }

    /**
     * Shows the QA note. Resolved clears the stored note text, keeps the returned document and
     * resumes signing; CANCEL leaves signing stopped.
     */
    private void showQANoteAlertOnSign() {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setPositiveButton("Resolved", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ignoreQANote = true;
                DocumentUpdater mDocumentUpdater = DependencyInjectionDelegate.getDataAccessComponent().documentUpdater();
                mDocumentUpdater.prepare(documentWithCda.getLocalDocumentId());
                mDocumentUpdater.setNoteText("");
                documentWithCda = mDocumentManager.updateDocument(mDocumentUpdater);
                performDocumentChecksAndSign();

            }
        });

        builder.setNeutralButton("CANCEL", null);
        AlertDialog mAlertDialog = builder.create();
        mAlertDialog.setTitle(getString(R.string.string_hasNote));
        mAlertDialog.setMessage(documentWithCda.getNoteText());
        mAlertDialog.show();
    }

    /**
     * Asks the editor whether any mandatory heading's section is empty. With no mandatory headings
     * no editor call is made; the check is marked as passed and signing resumes.
     */
    private void checkEmptyMandatorySections() {

        getMandatoryHeadings()
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<ArrayList<String>>() {
                    @Override
                    public void call(ArrayList<String> headings) {

                        if (headings.size() > 0) {
                            String mandatorySections = new JSONArray(headings).toString();
                            if (mandatorySections != null) {

                                ischeckingSections = true;
                                mWebView.evaluateJavascript("hasEmptyMandatorySection(" + JSONObject.quote(mandatorySections) + ");", new ValueCallback<String>() {
                                    @Override
                                    public void onReceiveValue(String hasEmptyMandatorySection) {
                                        logger.info("SIGN_TAPPED", "document empty mandatory section check triggered");
                                        ischeckingSections = false;
                                        // Only the result text false, in any case, counts as no
                                        // empty mandatory section; any other result shows the
                                        // alert.
                                        if (hasEmptyMandatorySection.equalsIgnoreCase("false")) {
                                            ignoreEmptyMandatorySections = true;
                                            performDocumentChecksAndSign();
                                            return;
                                        } else {
                                            showAlertForEmptyMandatorySections();
                                            return;

                                        }
                                    }
                                });
                            }
                        } else {
                            ignoreEmptyMandatorySections = true;
                            performDocumentChecksAndSign();
                        }
                    }
                }, new Action1<Throwable>() {
                    // A failure while reading headings lets signing go on as if no mandatory
                    // section were empty.
                    @Override
                    public void call(Throwable throwable) {
                        ignoreEmptyMandatorySections = true;
                        performDocumentChecksAndSign();
                    }
                }, new Action0() {
                    @Override
                    public void call() {
                        logger.debug("no mandatory sections to show");
                        ignoreEmptyMandatorySections = true;
                        performDocumentChecksAndSign();
                    }
                });
    }

    /**
     * Asks the page whether any section is empty, passing isDefaultSectionHidden as a quoted
     * string, as in hasEmptySections('true'). Only a result of false passes; anything else goes to
     * showAlertForAnyEmptySection.
     */
    private void checkAllEmptySections() {

        ischeckingSections = true;
        mWebView.evaluateJavascript("hasEmptySections('" + isDefaultSectionHidden + "');", new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String value) {
                logger.info("SIGN_TAPPED", "document empty section check triggered");
                ischeckingSections = false;
                if (value.equalsIgnoreCase("false")) {
                    ignoreAllEmptySections = true;
                    performDocumentChecksAndSign();
                    return;
                }
                showAlertForAnyEmptySection();
            }
        });

    }

    /**
     * AllowSignWithEmptySections set to yes passes at once. With no, the alert's Fix button only
     * closes it; with warn, Ignore is added. A missing setting or any other value passes. The
     * setting is read through the data access component's loginManager rather than the injected
     * field.
     */
    private void showAlertForAnyEmptySection() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {

            }
        });
        UserSetting userSetting = DependencyInjectionDelegate.getDataAccessComponent().loginManager()
                .getCurrentUser().getSettings().get("AllowSignWithEmptySections");
        if (userSetting != null) {
            if (userSetting.getValue().equalsIgnoreCase("yes")) {

                ignoreAllEmptySections = true;
                performDocumentChecksAndSign();
                return;
            } else if (userSetting.getValue().equalsIgnoreCase("no")) {
                builder.setPositiveButton(getString(R.string.string_fix), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
                showAlertWithMessage(builder, getString(R.string.string_doc_issue), getString(R.string.string_has_empty_sections));
                return;
            } else if (userSetting.getValue().equalsIgnoreCase("warn")) {
                builder.setNegativeButton(getString(R.string.string_ignore), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ignoreAllEmptySections = true;
                        performDocumentChecksAndSign();
                    }
                });
                builder.setPositiveButton(getString(R.string.string_fix), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
                showAlertWithMessage(builder, getString(R.string.string_doc_issue), getString(R.string.string_has_empty_sections));
                return;
            }
        }
        ignoreAllEmptySections = true;
        performDocumentChecksAndSign();
    }

    private void showAlertWithMessage(AlertDialog.Builder builder, String title, String message) {
        builder.setTitle(title);
        builder.setMessage(message);
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * This alert reads no setting: Ignore resumes signing, and Fix just closes the alert.
     */
    private void showAlertForEmptyMandatorySections() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {

            }
        });
        builder.setNegativeButton(getString(R.string.string_ignore), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ignoreEmptyMandatorySections = true;
                performDocumentChecksAndSign();
            }
        });
        builder.setPositiveButton(getString(R.string.string_fix), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        showAlertWithMessage(builder, getString(R.string.string_doc_issue), getString(R.string.string_mandatory_section_empty));
    }


    /**
     * Builds the texts of the mandatory headings for the document's worktype. The lookup runs
     * inside the callback passed to Observable.create, not at the time this method is called. The equal
     * worktype from the facility's list is preferred; the document's own worktype is the fallback
     * when none is equal. A null worktype list sends no headings and calls subscriber.onCompleted() instead.
     */
    private Observable<ArrayList<String>> getMandatoryHeadings() {

        return Observable.create(new Observable.OnSubscribe<ArrayList<String>>() {
            @Override
            public void call(Subscriber<? super ArrayList<String>> subscriber) {
                Worktype  worktypeWithMandatorySections = documentWithCda.getWorktype();
                List<Worktype> worktypes = DependencyInjectionDelegate.getDataAccessComponent().worktypeManager().getWorktypes(documentWithCda.getClientFacility(), false);
                if (worktypes != null) {
                    for (Worktype worktypeFromList : worktypes) {
                        // Worktype.equals decides the match, and the matching list entry supplies
                        // the headings.
                        if (worktypeFromList.equals(documentWithCda.getWorktype())) {
                            worktypeWithMandatorySections = worktypeFromList;
                            break;
                        }
                    }

                    ArrayList<String> headingsList = new ArrayList<String>();
                    Optional<List<DocumentHeading>> sectionHeadingsOpt = worktypeWithMandatorySections.getHeadings();
                    if (sectionHeadingsOpt.isPresent()) {
                        List<DocumentHeading> sectionHeadings = sectionHeadingsOpt.get();
                        if (sectionHeadings.size() > 0) {
                            for (DocumentHeading docHeadingItem : sectionHeadings) {
                                if (docHeadingItem.getMandatory()) {
                                    headingsList.add(docHeadingItem.getText());
                                }
                            }
                        }
                    }
                    // An empty list is still emitted when the worktype has no headings or none of
                    // them is mandatory; both callers treat that as nothing to check.
                    subscriber.onNext(headingsList);

                } else {
                    subscriber.onCompleted();
                }
            }
        });
    }

    /**
     * Asked only for a midlevel provider with an attending. When
     * AllowMidlevelRequestDictatedForSig is true, a dialog offers three choices. Sign and route
     * marks the document as needing the dictated-for signature and then resumes; Sign resumes
     * without that mark; No stops. Returns true while the dialog is shown.
     */
    private boolean requireRouteCheck() {
        UserSetting allowMidlevelRequestDictatedForSig = this.loginManager.getCurrentUser().getSettings().get("AllowMidlevelRequestDictatedForSig");
        logger.info("debug_ allowMidlevelRequestDictatedForSig" + (allowMidlevelRequestDictatedForSig != null ? allowMidlevelRequestDictatedForSig.getValue() : null));
        logger.info("debug_ has attending " +documentWithCda.getAttending());
        if(allowMidlevelRequestDictatedForSig != null && (allowMidlevelRequestDictatedForSig.getValue().equalsIgnoreCase("true")) && documentWithCda.getAttending() != null){
            logger.info("debug_ prompt for routing check to midlevel provider");
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setPositiveButton(getString(R.string.string_sign_route), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    ignoreSignAndRouteWarning = true;
                    DocumentUpdater documentUpdater = DependencyInjectionDelegate.getDataAccessComponent().documentUpdater();
                    documentUpdater.prepare(documentWithCda.getLocalDocumentId());
                    documentUpdater.setDictatedForSignatureRequired(true);
                     mDocumentManager.updateDocument(documentUpdater);
                    EditDocumentActivity.this.performDocumentChecksAndSign();
                }
            });
            builder.setNeutralButton(getString(R.string.menu_sign_document), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    ignoreSignAndRouteWarning = true;
                    EditDocumentActivity.this.performDocumentChecksAndSign();
                }
            });
            builder.setNegativeButton(getString(R.string.string_no), null);
            AlertDialog alert = builder.create();
            alert.setTitle(getString(R.string.string_missing_info));
            alert.setMessage(getString(R.string.string_sure_sign));
            alert.show();
            return true;
        }else {
            return false;
        }
    }




    /**
     * Writes the values typed in the missing-info dialog. Each update replaces the equal entry, by
     * ADTData.equals, in a copy of the document's items; an update with no equal entry is dropped.
     * The list is then cleared and documentWithCda replaced by the saved document, so a rerun of
     * the checks sees the new values.
     */
    private void updateAdt() {
        ArrayList<ADTData> docAdtDataItems = new ArrayList<ADTData>(documentWithCda.getAdtDataItems());

        for (ADTData adtData : updatedADTItems) {
            if (docAdtDataItems.contains(adtData)) {
                int index = docAdtDataItems.indexOf(adtData);
                docAdtDataItems.set(index, adtData);
            }
        }
        updatedADTItems.clear();

        DocumentUpdater documentUpdater = DependencyInjectionDelegate.getDataAccessComponent().documentUpdater();
        documentUpdater.prepare(documentWithCda.getLocalDocumentId());
        documentUpdater.setAdtDataItem(docAdtDataItems);
        documentWithCda = mDocumentManager.updateDocument(documentUpdater);

        return;


    }

    /**
     * Fills the given dialog with one label and one input per item and shows it. Typed text is
     * recorded in updatedADTItems, and the dialog's own buttons decide whether updateAdt runs.
     * With no items, nothing is shown and the sign step starts directly.
     */
    private void showAlertForMissingADT(AlertDialog dialog, final ArrayList<ADTData> missingMandatoryItems) {

        if (missingMandatoryItems.size() > 0) {
            dialog.setTitle("Missing Info");
            LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View baseView = inflater.inflate(R.layout.missing_adt_alert, null);
            LinearLayout missingADTView = (LinearLayout) baseView.findViewById(R.id.layout_missing_adt_fields);
            missingADTView.setOrientation(LinearLayout.VERTICAL);
            // One calendar is shared by every date field in this dialog, so a picker opens on the
            // last date picked in any of them.
            final Calendar myCalendar = Calendar.getInstance();
            final SimpleDateFormat dateFormat =  new SimpleDateFormat("yyyy-MM-dd", Locale.US);
            for (ADTData missingItem : missingMandatoryItems) {
                TextView label = new TextView(this);
                label.setText(missingItem.getDisplayName());

                final EditText valueEditText = new EditText(this);
                valueEditText.setTag(missingItem);
                valueEditText.setEnabled(true);

                 SimpleDateFormat toUIDateFormat= null;
                 // Date and DateTime items that already hold a value are shown in readable form,
                 // and the dialog switches to the date-of-service title and message. A value that
                 // fails to parse leaves the field empty.
                 if(missingItem != null && missingItem.getDisplayDataType() == ADTDisplayDataType.DateTime && missingItem.getValue() != null && missingItem.getValue().length() > 0 ) {
                        toUIDateFormat = toUIDateFormatDateTime;

                 }
                 else if(missingItem != null && missingItem.getDisplayDataType() == ADTDisplayDataType.Date && missingItem.getValue() != null && missingItem.getValue().length() > 0){
                     toUIDateFormat = toUIDateFormatDate;
                 }

                if(toUIDateFormat != null){
                    dialog.setTitle(getString(R.string.string_dateService));
                    SimpleDateFormat formatToParse = formatToParseIncomingDate(missingItem.getValue());
                    dialog.setMessage(getString(R.string.string_future_dos));
                    try {
                        Date dateToParse = formatToParse.parse(missingItem.getValue());
                        String toUI = toUIDateFormat.format(dateToParse);
                        valueEditText.setText(toUI);
                    } catch (ParseException e) {
                        logger.info("unable to parse future dos and set in text field");
                    }
                }
                // Picked dates are written in yyyy-MM-dd form, and the afterTextChanged watcher
                // then records them.
                final DatePickerDialog.OnDateSetListener listener = new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        myCalendar.set(Calendar.YEAR, year);
                        myCalendar.set(Calendar.MONTH, monthOfYear);
                        myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);

                        valueEditText.setText(dateFormat.format(myCalendar.getTime()));
                    }
                };
                if (missingItem.getDisplayDataType() == ADTDisplayDataType.Date || missingItem.getDisplayDataType() == ADTDisplayDataType.DateTime) {
                    // Date fields cannot be typed in; a tap opens the picker. show() does not
                    // block, so the next line writes the calendar's current date at once, and a
                    // later pick overwrites it.
                    valueEditText.setFocusable(false);
                    valueEditText.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            new DatePickerDialog(EditDocumentActivity.this, listener, myCalendar
                                    .get(Calendar.YEAR), myCalendar.get(Calendar.MONTH),
                                    myCalendar.get(Calendar.DAY_OF_MONTH)).show();
                            valueEditText.setText(dateFormat.format(myCalendar.getTime()));
                        }
                    });
                } else {
                    valueEditText.setFocusable(true);
                    valueEditText.setInputType(InputType.TYPE_CLASS_TEXT);
                }

                valueEditText.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {

                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        // Each change builds a new ADTData from the tagged source item, carrying
                        // the typed text. It replaces an entry equal to the source or is appended,
                        // so repeated edits of one field keep a single entry when ADTData.equals
                        // matches the copy to its source.
                        ADTData srcMissingItem = (ADTData) valueEditText.getTag();
                        ADTData missingItem = new ADTData(srcMissingItem.getDisplayName(),
                                srcMissingItem.getReadOnly(),
                                srcMissingItem.getMandatory(),
                                srcMissingItem.getSegmentType(),
                                srcMissingItem.getSource(),
                                srcMissingItem.getMergeResult(),
                                srcMissingItem.getCreatedDate(),
                                s.toString(),
                                srcMissingItem.getValues(),
                                s.toString(),
                                srcMissingItem.getDisplayDataType(),
                                srcMissingItem.getHl7Identifier(),
                                srcMissingItem.getOrdinal());

                        if (updatedADTItems.contains(srcMissingItem)) {
                            updatedADTItems.set(updatedADTItems.indexOf(srcMissingItem), missingItem);
                        } else {
                            updatedADTItems.add(missingItem);
                        }

                        return;
                    }
                });

                missingADTView.addView(label);
                missingADTView.addView(valueEditText);

            }
            dialog.setView(baseView);
            dialog.show();
        } else {
            getCdaFromEditor("ios://editedCDAText_sign");
        }
    }

    /**
     * Picks the parser by the shape of the raw ADT value. Any value containing T is read as
     * yyyy-MM-dd'T'HH:mm:ss in UTC. Otherwise 10 characters mean yyyy-MM-dd, 12 mean yyyyMMddHHmm,
     * 14 mean yyyyMMddHHmmss, and 8 or any other length means yyyyMMdd. The T test comes first, so
     * a 10-character value containing T takes the first pattern.
     */
    private SimpleDateFormat formatToParseIncomingDate(String incomingDate) {

        SimpleDateFormat dateFormat = null;
       if(incomingDate.contains("T")){
            dateFormat =  new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
            dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));

        }
       else if (incomingDate.length() == 10){
           dateFormat =  new SimpleDateFormat("yyyy-MM-dd");
      }
      else if (incomingDate.length() == 12){
            dateFormat =  new SimpleDateFormat("yyyyMMddHHmm");
        }
      else if (incomingDate.length() == 14){
            dateFormat =  new SimpleDateFormat("yyyyMMddHHmmss");
        }
      else if (incomingDate.length() == 8){
            dateFormat =  new SimpleDateFormat("yyyyMMdd");
        }
      else {
          dateFormat =  new SimpleDateFormat("yyyyMMdd");
        }
     return  dateFormat;
    }

    /**
     * Reads every file under the ma assets folder, keeps each non-empty line with no # anywhere in
     * it, and sends all the words in one JSON array to addWordsToDictionary. A file that fails to
     * read is logged and skipped; a failure to list the folder skips everything.
     */
    private void loadLocalDictionaries() {
        AssetManager am = getAssets();
        String[] ma = null;
        ArrayList<String> words = new ArrayList<String>();
        try {
            ma = am.list("ma");

            if (ma.length > 0) {
                for (String file : ma) {
                    BufferedReader reader = null;
                    try {
                        reader = new BufferedReader(new InputStreamReader(getAssets().open("ma" + "/" + file)));
                        String tempString;
                        while ((tempString = reader.readLine()) != null) {
                            if (!tempString.contains("#") && tempString.length() > 0) {
                                words.add(tempString);
                            }
                        }
                        reader.close();
                    } catch (IOException e) {
                        logger.error("unable to load dictionary : " + file);
                    } finally {
                        if (reader != null) {
                            try {
                                reader.close();
                            } catch (IOException e1) {
                            }
                        }
                    }
                }
                if (words.size() > 0) {
                    // The JSON array is placed in the script as an array literal, not as a quoted
                    // string.
                    String dictionary = new JSONArray(words).toString();
                    mWebView.evaluateJavascript("addWordsToDictionary(" + dictionary + ");", new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(String s) {
                        }
                    });
                }
            }
        } catch (Exception e) {
            logger.error("unable to find dictionary files");
        }
    }

    private static String formatTime(int miliSeconds) {

        int hours = miliSeconds / (1000 * 60 * 60);
        miliSeconds -= hours * 1000 * 60 * 60;
        int min = miliSeconds / (1000 * 60);
        miliSeconds -= min * 1000 * 60;
        int sec = miliSeconds / 1000;

        if (hours > 0) {
            return String.format("%02d:%02d:%02d", hours, min, sec);
        }
        return String.format("%02d:%02d", min, sec);
    }

    /**
     * Handles three results. A chosen dictated-for provider becomes the attending. A dirty ADT
     * details result reloads the document, marks its ADT as changed and rebinds the card under a
     * lock. The return from the formatted preview clears previewingDocument. None of them resumes
     * the sign chain.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == ProviderSearchActivity.SEARCH_REQUEST) {
            if (resultCode == RESULT_OK) {
                Physician newAttending = (Physician) data.getSerializableExtra("selectedProvider");
                if (newAttending != null) {

                    DocumentUpdater documentUpdater = DependencyInjectionDelegate.getDataAccessComponent().documentUpdater();
                    documentUpdater.prepare(documentWithCda.getLocalDocumentId());
                    documentUpdater.setAttending(newAttending);
                    documentWithCda = mDocumentManager.updateDocument(documentUpdater);
                }
            }
        }
        if (requestCode == DocumentAdtDetailsActivity.SHOW_DOCUMENT_DETAILS) {
            if (data != null) {
                // A missing isDirty extra counts as unchanged.
                if ((data.hasExtra("isDirty") && data.getBooleanExtra("isDirty", false))) {
                    logger.info("isDirty == true");
                    documentWithCda = mDocumentManager.getDocument(documentWithCda.getLocalDocumentId());
                    mDocumentManager.lockDocument(documentWithCda.getLocalDocumentId());
                    DocumentUpdater documentUpdater = DependencyInjectionDelegate.getDataAccessComponent().documentUpdater();
                    documentUpdater.prepare(documentWithCda.getLocalDocumentId());
                    documentUpdater.setAdtUnchanged(false);
                    documentWithCda =  mDocumentManager.updateDocument(documentUpdater);
                    documentListViewHolder.bindDocumentForSignView(documentWithCda, worktypeDisplayOption);
                    mDocumentManager.unlockDocument(documentWithCda.getLocalDocumentId());
                }
            }
        }
        if (requestCode == FormattedDocumentActivity.FORMAT_DOCUMENT_REQUEST) {
            previewingDocument = false;

        }
    }

    private void showQAMarkerToolbar() {
        // The toolbar is shown when the page text contains [QAMARKER]; nothing here hides it
        // again.
        mWebView.evaluateJavascript("getCurrentTextInBrowser()", new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String cdaText) {
                if (cdaText.contains("[QAMARKER]")) {
                    actionToolbar.setVisibility(View.VISIBLE);
                }
            }
        });
    }




}
