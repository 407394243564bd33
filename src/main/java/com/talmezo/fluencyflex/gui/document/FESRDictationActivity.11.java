package com.talmezo.fluencyflex.gui.document;

import a.g.l.d_2;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Handler;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.Toast;

import butterknife.BindView;
import com.talmezo.fluencyflex.DependencyInjectionDelegate;
import com.talmezo.fluencyflex.R;
import com.talmezo.fluencyflex.beans.CapdAlertItem;
import com.talmezo.fluencyflex.beans.Document;
import com.talmezo.fluencyflex.data_access.CapdAlertsSearchManager;
import com.talmezo.fluencyflex.data_access.DocumentManager;
import com.talmezo.fluencyflex.data_access.DocumentUpdater;
import com.talmezo.fluencyflex.data_access.PreferenceManager;
import com.talmezo.fluencyflex.document_data.DocumentDataFileType;
import com.talmezo.fluencyflex.document_data.DocumentDataOutputStream;
import com.talmezo.fluencyflex.document_data.audio.InteractiveCaptureHelper;
import com.talmezo.fluencyflex.document_data.cda.CDAFileHelper;
import com.talmezo.fluencyflex.gui.HandleBackgroundingActivity;
import com.talmezo.mobile.MMEditorAccess;

import h.i.n;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.apache.commons.lang3.StringEscapeUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Hosts the dictation editor in a WebView. The editor calls back through JavascriptBridge, and
 * three AsyncTasks manage the CAPD session and its alerts.
 */
public class FESRDictationActivity extends HandleBackgroundingActivity implements MMEditorAccess {
    static final Logger logger = LoggerFactory.getLogger(FESRDictationActivity.class.getSimpleName());

    DocumentManager documentManager;
    CDAFileHelper cdaFileHelper;
    PreferenceManager preferenceManager;

    @BindView(R.id.fesr_web_view)
    WebView webView;
    InteractiveCaptureHelper captureHelper;

    String localDocumentId;

    @BindView(R.id.capd_alerts_button)
    Button alertsButton;

    private GetCapdSessionIdTask mGetCapdSessionIdTask;
    private DeleteCapdSessionIdTask mDeleteCapdSessionIdTask;
    private CapdAlertsTask mGetCapdAlertsTask;
    private String capdSessionId;
    private Boolean shouldSendNarrativeToCapd;

    CapdAlertsSearchManager mCapdAlertsSearchManager;
    List<CapdAlertItem> capdAlerts;
    private Boolean hasError;

    private boolean isNewDocument;

    boolean interactiveAvailable;
    boolean webViewLoaded;

    /**
     * Volatile because the keyboard callback sets it, and other threads may read it.
     */
    private volatile boolean dirty;

    private d_2<String, String> contextPair;
    private String plainEditorText;

    /**
     * Handshake for CDA saves. A waiter blocks on cdaSaveCondition until cdaSaveFlag is true. The
     * flag is set after a successful file save or when the editor reports it could not produce the
     * CDA. Set it only while holding cdaSaveLock, and call signalAll, or a waiter can miss the
     * wake-up.
     */
    final Lock cdaSaveLock = new ReentrantLock();
    final Condition cdaSaveCondition = cdaSaveLock.newCondition();
    volatile boolean cdaSaveFlag = false;

    /**
     * Every tap, double tap or long press moves the cursor out of an empty section, then
     * recomputes the dictation context so the next dictation lands where the user touched.
     */
    private class GestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onDoubleTapEvent(MotionEvent e) {
            logger.debug("Web view was double tapped. Will change context.");

            webView.evaluateJavascript("advanceCursorInEmptySection()", null);
            contextChanged(false);
            return false;
        }

        @Override
        public void onLongPress(MotionEvent e) {
            logger.debug("Web view was double tapped. Will change context.");

            webView.evaluateJavascript("advanceCursorInEmptySection()", null);
            contextChanged(false);
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            logger.debug("Web view was touched. Will change context.");

            webView.evaluateJavascript("advanceCursorInEmptySection()", null);
            contextChanged(false);
            return false;
        }

    }

    private class EditorWebViewClient extends WebViewClient {
        @Override
        public void onPageFinished(WebView view, String url) {
            logger.info("Editor web page loaded: " + url);

            // Once the asset root itself has finished loading, only the spinner is hidden. Any
            // other page gets the thin editor, with spell check switched on or off from the stored
            // preference.
            if (!url.equals("file:///android_asset/")) {
                if (preferenceManager.getEnableSpellCheck()) {
                    view.evaluateJavascript("loadThinEditor(true);", new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(String s) {
                            logger.info("loadThinEditor() called");
                        }
                    });
                } else {
                    view.evaluateJavascript("loadThinEditor(false);", new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(String s) {
                            logger.info("loadThinEditor() called");
                        }
                    });
                }
            } else {
                showLoadingSpinner(false);
            }

        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            logger.error("Editor web page load failed. Error code: " + errorCode + ", " + description);
        }
    }

    public class JavascriptBridge {
        @JavascriptInterface
        public void cdaLoaded() {
            logger.info("CDA loaded");

            hideDefaultSectionTitle();

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showLoadingSpinner(false);
                    final String lastSection = preferenceManager.getLastDictatedSection();
                    logger.info("Last Dictated section = " + lastSection);
                    webView.evaluateJavascript("placeCursorInSection(\"" + lastSection + "\");", new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(String s) {
                            logger.info("cda loaded placeCursorInFirstSection() called");
                            showSoftKeyboard(webView);
                            enableToolbarButtons();
                        }
                    });
                    // Set before contextChanged runs below, so that call sees the editor as
                    // loaded.
                    webViewLoaded = true;
                    webView.evaluateJavascript("addKeyboardUseListener();", new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(String s) {
                            logger.info("addKeyboardUseListener() called");
                        }
                    });
                    if (interactiveAvailable) {
                        FESRDictationActivity.this.enableToolbarButtons();
                        FESRDictationActivity.this.updateMandatorySectionsBackground();
                    }
                    contextChanged(false);
                }
            });

        }

        @JavascriptInterface
        public void emptyCdaLoaded() {
            logger.info("Empty CDA loaded");

            hideDefaultSectionTitle();
            runOnUiThread(new DocumentLoadRunnable(this));
        }

        @JavascriptInterface
        public void gotCDAFromEditor(String cda) {
            logger.info("Got CDA from the editor");

            // A null or empty CDA is ignored. Nothing is written and the save flag is not set.
            if (cda != null && cda.length() > 0) {

                String newCda = cda;
                final String finalCda;
                String openTag = "ClinicalDocument xmlns=\"urn:hl7-org:v3\"";

                // The root element must declare the mm namespace so that mm-prefixed extension
                // elements stay well-formed XML. The declaration is added only when it is absent,
                // so it is never declared twice.
                if (!newCda.contains("xmlns:mm=\"http://vendor.example/cdaExtensions\"")) {
                    newCda = newCda.replace(openTag, "ClinicalDocument xmlns:mm=\"http://vendor.example/cdaExtensions\" xmlns=\"urn:hl7-org:v3\"");
                } else {
                    newCda = newCda.replace(openTag, "ClinicalDocument xmlns=\"urn:hl7-org:v3\"");
                }

                finalCda = newCda;

                h.a_2.a(new n<h.a_2<Void>>() {
                    @Override
                    public h.a_2<Void> call() {
                        Document document = documentManager.getDocument(localDocumentId);
                        DocumentDataOutputStream cdaOutputStream = cdaFileHelper.getCDADataOutputStream(document, DocumentDataFileType.Standard);
                        // A null stream means the file could not be opened. The document record is
                        // then left unchanged.
                        if (null != cdaOutputStream) {

                            // The file is written as UTF-8 bytes, then flushed and closed before
                            // the Document record is updated, so the record never points at a
                            // half-written file.
                            cdaOutputStream.write(finalCda.getBytes(Charset.forName("UTF-8")));
                            cdaOutputStream.flush();
                            cdaOutputStream.close();

                            // save the updated Document version with the CDA data.
                            final DocumentUpdater updater = DependencyInjectionDelegate.getDataAccessComponent().documentUpdater();
                            updater.prepare(localDocumentId);
                            updater.setCdaLength(finalCda.length());
                            updater.setLastUpdatedOn(new Date());

                            documentManager.updateDocument(updater);
                        }
                        return h.a_2.b(null);
                    }
                }).b(h.n.d_2.b()).a(new h.i.b_2<Void>() {
                    @Override
                    public void call(Void aVoid) {
                        logger.info("CDA File save completed");
                        // Wakes any thread waiting for the save to finish.
                        cdaSaveLock.lock();
                        try {
                            cdaSaveFlag = true;
                            cdaSaveCondition.signalAll();
                        } finally {
                            cdaSaveLock.unlock();
                        }
                    }
                }, new h.i.b_2<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        logger.error("Exception while saving the CDA", throwable);
                    }
                });
            }
        }

        @JavascriptInterface
        public void insertedNormal(final String normal) {
            logger.info("Inserted normal " + normal);

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    enableSignButton(true);
                    contextChanged(false);
                    showNormalSpinner(false);

                    Toast toast = Toast.makeText(getApplicationContext(), getString(R.string.added_normal) + normal, Toast.LENGTH_LONG);
                    toast.show();
                }
            });
        }

        @JavascriptInterface
        public void failedToInsertNormal(final String normal, String error) {
            logger.error(getString(R.string.couldnt_add_normal) + normal + "," + getString(R.string.string_error) + error);

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showNormalSpinner(false);
                    Toast toast = Toast
                            .makeText(getApplicationContext(), getString(R.string.couldnt_add_normal) + " " + normal, Toast.LENGTH_LONG);
                    toast.show();
                }
            });
        }

        @JavascriptInterface
        public void failedToGetCDAFromEditor(String reason) {
            logger.error("Failed to get CDA from editor: " + reason);

            // A failure still counts as a finished save attempt. Without this, a waiter would
            // block forever.
            cdaSaveLock.lock();
            try {
                cdaSaveFlag = true;
                cdaSaveCondition.signalAll();
            } finally {
                cdaSaveLock.unlock();
            }
        }

        @JavascriptInterface
        public void failedToLoadCDA(String reason) {
            showLoadingSpinner(false);
            logger.error("Failed to load CDA: " + reason);
        }

        @JavascriptInterface
        public void userUsedKeyboard() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    enableSignButton(true);
                    dirty = true;
                    // Alerts are fetched 500 ms after the keystroke, and only when a non-empty
                    // CAPD session id exists. The Handler is created on the UI thread, so the
                    // delayed runnable also runs there.
                    if (shouldSendNarrativeToCapd) {
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (capdSessionId != null && capdSessionId.length() > 0)
                                    getCdaTextNFetchAlerts();
                            }
                        }, 500);
                    }
                }
            });
        }

        @JavascriptInterface
        public void finishedSentenceWithPeriod() {
            logger.info("finishedSentenceWithPeriod");
            // While a CapdAlertsTask is running, this flag is false, so new sentences do not start
            // a second request.
            if (shouldSendNarrativeToCapd) {
                FESRDictationActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (capdSessionId != null && capdSessionId.length() > 0) {
                            getCdaTextNFetchAlerts();
                        }
                    }
                });
            }

        }

        @JavascriptInterface
        public void editorText(String text) {
            plainEditorText = text;
            logger.debug("Got Text " + text);
            captureHelper.setDelegate(FESRDictationActivity.this);
        }

        @JavascriptInterface
        public void fixPlaceholderIfDeleted() {
            FESRDictationActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    webView.evaluateJavascript("fixFieldPlaceHolder()", null);
                }
            });
        }

        @JavascriptInterface
        public void leftRightContext(String leftCtx, String rightCtx) {
            // Stores the text on either side of the cursor, as reported by the editor.
            contextPair = new d_2(leftCtx, rightCtx);
            logger.debug("left ctx :" + leftCtx + "   right ctx: " + rightCtx);
        }

        @JavascriptInterface
        public void scrollToTop() {

            FESRDictationActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    logger.debug("scroll -> Will scroll to Top");
                    webView.scrollTo(0, 0);
                    webView.setScrollY(0);
                }
            });
        }

        @JavascriptInterface
        public void scrollDown(final int scrollY) {
            FESRDictationActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The editor's offset is reduced by 14 before scrolling. For example, scrollY
                    // 100 scrolls the view down by 86.
                    int sy = scrollY - 14;
                    webView.scrollBy(0, sy);
                }
            });
        }

        @JavascriptInterface
        public void editorLoaded() {
            logger.info("Thin editor loaded");

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Document document = documentManager.getDocument(localDocumentId);

                    if (preferenceManager.getEnableSpellCheck()) {
                        loadLocalDictionaries();
                    }

                    // Resize happens before the CDA is loaded or created.
                    resizeEditor();

                    if (isNewDocument) {
                        webViewLoaded = true;
                    }

                    // A positive stored CDA length means a saved CDA exists and is loaded. A null
                    // document or a length of zero creates a new document instead.
                    if (document != null && document.getCdaLength().intValue() > 0) {

                        h.a_2.a(new n<h.a_2<String>>() {
                            @Override
                            public h.a_2<String> call() {
                                String cda = cdaFileHelper.getCDAFileContent(document);
                                if (cda != null) {
                                    // The CDA is embedded in a single-quoted JavaScript string
                                    // literal below. Escaping stops quotes, backslashes and
                                    // newlines in the XML from ending the literal or breaking the
                                    // script.
                                    return h.a_2.b(StringEscapeUtils.escapeEcmaScript(cda));
                                }

                                // An unreadable file goes to the error callback, which only logs
                                // it. The editor is then left without content.
                                throw new RuntimeException("Couldn't read the CDA");
                            }
                        }).a(bindUntilEvent(c.f.a.a_2.STOP)).b(h.n.d_2.b()).a(h.g.b.a_2.a()).a(new h.i.b_2<String>() {
                            @Override
                            public void call(String cda) {
                                logger.info("Will load the exitsing CDA in editor");
                                webView.evaluateJavascript("loadCdaInThinEditor('" + cda + "');", new ValueCallback<String>() {
                                    @Override
                                    public void onReceiveValue(String s) {
                                        logger.info("loadCdaInThinEditor() called");
                                    }
                                });
                            }
                        }, new h.i.b_2<Throwable>() {
                            @Override
                            public void call(Throwable throwable) {
                                logger.error("Error reading the CDA", throwable);
                            }
                        });

                    } else {

                        logger.info("Will create a new CDA in editor");
                        webView.evaluateJavascript("createNewDocument();", new ValueCallback<String>() {
                            @Override
                            public void onReceiveValue(String s) {
                                logger.info("createNewDocument() called");
                            }
                        });

                    }

                }
            });
        }
    }

    private class CapdAlertsTask extends AsyncTask<String, Void, List<CapdAlertItem>> {
        @Override
        protected List<CapdAlertItem> doInBackground(String... nar) {
            if (mGetCapdAlertsTask.isCancelled())
                return null;

            Thread.currentThread().setName(CapdAlertsTask.class.getSimpleName());
            // Cleared for the duration of the request and restored in onPostExecute. This blocks
            // overlapping narrative sends from keystrokes and finished sentences.
            shouldSendNarrativeToCapd = false;
            for (String s : nar) {
                // Strips surrounding quotes, then removes the two-character sequence backslash-n.
                // Real newline characters are left as they are.
                s = stripQuotesFromEnds(s);
                s = s.replace("\\n", "");
                logger.debug("Alerts Narrative :" + s);
                try {
                    // With several narratives, each call replaces capdAlerts, so only the last
                    // result is kept.
                    capdAlerts = mCapdAlertsSearchManager.sendNarrative(capdSessionId, s);
                } catch (IOException e) {
                    // A FileNotFoundException is handled as a session that is no longer valid:
                    // onPostExecute fetches a new session id instead of showing alerts. Other
                    // IOExceptions are dropped, and capdAlerts keeps its previous value.
                    if (e instanceof FileNotFoundException) {
                        hasError = true;
                    }
                }
            }
            return capdAlerts;
        }

        @Override
        protected void onPostExecute(List<CapdAlertItem> alerts) {
            shouldSendNarrativeToCapd = true;
            // The flag is reset before the new session request starts, so one failure triggers
            // only one re-fetch.
            if (hasError) {
                hasError = false;
                mGetCapdSessionIdTask = new GetCapdSessionIdTask();
                mGetCapdSessionIdTask.execute();
                return;
            }

            // A null list leaves the button as it was. An empty list hides it and stops its
            // animation.
            if (alerts != null) {
                if (alerts.size() > 0) {
                    capdAlerts = new ArrayList<>(alerts);
                    alertsButton.setVisibility(View.VISIBLE);
                    boolean drawablehidden = false;

                    if ((FESRDictationActivity.this.getResources().getConfiguration().screenLayout &
                            Configuration.SCREENLAYOUT_SIZE_MASK) != Configuration.SCREENLAYOUT_SIZE_LARGE) {
                        drawablehidden = (FESRDictationActivity.this.getResources().getConfiguration().screenLayout &
                                Configuration.SCREENLAYOUT_SIZE_MASK) != Configuration.SCREENLAYOUT_SIZE_NORMAL;
                    }

                    // The button shows the alert count. Three alerts display as "3".
                    String alertText = String.format("%s", capdAlerts.size());
                    alertsButton.setTextColor(Color.WHITE);
                    alertsButton.setText(alertText);
                    logger.debug("Alerts list :" + capdAlerts);
                    animateCapdButton();
                } else {
                    logger.debug("Alerts list :" + capdAlerts);
                    alertsButton.setVisibility(View.GONE);
                    alertsButton.clearAnimation();
                }
            }
        }
    }

    private class GetCapdSessionIdTask extends AsyncTask<Void, Void, String> {
        @Override
        protected String doInBackground(Void... nar) {
            if (mGetCapdSessionIdTask.isCancelled())
                return null;

            Thread.currentThread().setName(GetCapdSessionIdTask.class.getSimpleName());
            return mCapdAlertsSearchManager.getCapdSessionId();
        }

        @Override
        protected void onPostExecute(String response) {
            // A null response keeps the previous session id.
            if (response != null)
                capdSessionId = response;
            logger.info("Capd SessionId :" + capdSessionId);
        }
    }

    private class DeleteCapdSessionIdTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... nar) {
            if (mDeleteCapdSessionIdTask.isCancelled())
                return null;

            Thread.currentThread().setName(DeleteCapdSessionIdTask.class.getSimpleName());
            // Deletes whatever session id is current when this runs in the background.
            mCapdAlertsSearchManager.deleteCapdSessionId(capdSessionId);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            logger.info("Capd SessionId :" + capdSessionId + "deleted");
        }
    }

}
