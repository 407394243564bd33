package com.talmezo.fluencyflex.gui.document;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.AssetManager;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.Button;

import androidx.core.util.Pair;

import butterknife.BindView;

import com.github.barteksc.pdfviewer.PDFView;
import com.github.barteksc.pdfviewer.listener.OnErrorListener;
import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener;
import com.talmezo.fluencyflex.DependencyInjectionDelegate;
import com.talmezo.fluencyflex.R;
import com.talmezo.fluencyflex.beans.ADTData;
import com.talmezo.fluencyflex.beans.Document;
import com.talmezo.fluencyflex.beans.Normal;
import com.talmezo.fluencyflex.beans.UserSetting;
import com.talmezo.fluencyflex.beans.WorktypeDisplayOption;
import com.talmezo.fluencyflex.data_access.DocumentManager;
import com.talmezo.fluencyflex.data_access.DocumentUpdater;
import com.talmezo.fluencyflex.data_access.LoginManager;
import com.talmezo.fluencyflex.data_access.NormalsManager;
import com.talmezo.fluencyflex.document_data.audio.AudioFileHelper;
import com.talmezo.fluencyflex.document_data.cda.CDAFileHelper;
import com.talmezo.fluencyflex.gui.HandleBackgroundingActivity;
import com.talmezo.fluencyflex.gui.common.PermissionChecker;
import com.talmezo.fluencyflex.gui.common.XSLTUtil;
import com.talmezo.mobile.MMEditorAccess;
import com.trello.rxlifecycle.ActivityEvent;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import org.json.JSONArray;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func0;
import rx.schedulers.Schedulers;

public class FESRDictationActivity extends HandleBackgroundingActivity implements MMEditorAccess {

    static final Logger logger = LoggerFactory.getLogger(FESRDictationActivity.class.getSimpleName());

    @BindView(R.id.fesr_web_view)
    WebView webView;

    private DocumentListViewHolder documentListViewHolder;

    @BindView(R.id.fesr_record_button)
    AudioMeterButton recordButton;

    @BindView(R.id.fesr_normals_button)
    Button normalsButton;

    PDFView pdfView;

    final List<Normal> normalList;

    NormalsManager normalsManager;

    private boolean backButtonEnabled;

    /**
     * Handshake for signing: the sign path clears the flag and waits on cdaSaveCondition under
     * cdaSaveLock until the flag turns true.
     */
    volatile boolean cdaSaveFlag;
    final Lock cdaSaveLock;
    final Condition cdaSaveCondition;

    DocumentManager documentManager;
    LoginManager loginManager;
    CDAFileHelper cdaFileHelper;
    AudioFileHelper audioFileHelper;

    String localDocumentId;
    private volatile boolean dirty;

    /**
     * Set by the Done button in the mandatory ADT dialog before the checks run again.
     */
    ArrayList<ADTData> updatedADTItems;


    private WorktypeDisplayOption worktypeDisplayOption;
    /**
     * Unboxed in performDocumentChecksAndSign, so these need values before signing starts.
     */
    private Boolean ignoreMandatoryADT;
    private Boolean ignoreEmptyMandatorySections;
    private Boolean ignoreAllEmptySections;
    private Boolean ignoreExceedingMaxLengthCheck;
    private Boolean ignoreEmptyFieldsInSections;
    private Boolean ischeckingSections;
    private Boolean ignoreFutureDOS;
    private Boolean ignoreDeleteSectionRequest;
    private Boolean ignoreSpellCheckErrors;


    private void loadCDAInReadOnlyMode() {
        Observable.defer(new Func0<Observable<String>>() {
            @Override
            public Observable<String> call() {
                Document document = documentManager.getDocument(localDocumentId);
                // The document is read on the io thread, but view binding has to run on the main
                // thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showLoadingSpinner(false);
                        documentListViewHolder.bindDocumentForDictationView(document, worktypeDisplayOption);
                        updateCCButton(document);
                    }
                });

                String cdaContent = cdaFileHelper.getCDAFileContent(document);
                String htmlData = XSLTUtil.applyXSLT(cdaContent, getResources().openRawResource(R.raw.cda2html));

                StringBuilder buf = new StringBuilder();
                BufferedReader reader = null;

                try {
                    InputStream html = getAssets().open("index_viewonly.html");
                    reader = new BufferedReader(new InputStreamReader(html, StandardCharsets.UTF_8));

                    String str;
                    while ((str = reader.readLine()) != null) {
                        // readLine drops line terminators, so the page is joined into one line
                        // with no newlines.
                        buf.append(str);
                    }
                } catch (IOException e) {
                    logger.error("Error while loading the HTML file", e);
                } finally {
                    try {
                        if(reader != null) {
                            reader.close();
                        }
                    } catch (IOException e) {
                        logger.error("Error while closing the reader", e);
                    }
                }

                // The XSLT output of the CDA replaces the marker in the view-only page. If the
                // asset could not be read, the result is empty.
                String unescapedHtml = buf.toString().replace("||PLACEHOLDER||", htmlData);

                return Observable.just(unescapedHtml);
            }
        }).compose(this.<String>bindUntilEvent(ActivityEvent.STOP))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<String>() {
                    @Override
                    public void call(String html) {
                        logger.debug("Will load in viewonly mode: " + html);
                        // With an asset base URL, relative references in the page resolve against
                        // the app's assets.
                        webView.loadDataWithBaseURL("file:///android_asset/", html, "text/html", "utf-8", "");
                    }
                });
    }

    private void loadLocalDictionaries() {
        AssetManager manager = getAssets();
        ArrayList<String> wordList = new ArrayList<>();

        try {
            String files[] = manager.list("ma");
            if (files.length > 0) {
                for (String file : files) {
                    BufferedReader in = null;
                    try {
                        in = new BufferedReader(new InputStreamReader(getAssets().open("ma/" + file)));

                        String line;
                        while ((line = in.readLine()) != null) {
                            // Lines containing "#" anywhere are skipped, and so are empty lines.
                            if (!line.contains("#") && line.length() > 0) {
                                wordList.add(line);
                            }
                        }
                    } catch (IOException e) {
                        // A file that fails to read is skipped, and the words from the other files
                        // are still sent.
                        logger.error("unable to load dictionary : " + file);
                    } finally {
                        try {
                            if (in != null) {
                                in.close();
                            }
                        } catch (IOException e) {
                            // ignored
                        }
                    }
                }

                if (wordList.size() > 0) {
                    // JSONArray quotes and escapes each word, so the call becomes a JavaScript
                    // array literal; for example, words a and b give
                    // addWordsToDictionary(["a","b"]);
                    JSONArray wordArray = new JSONArray(wordList);
                    String wordArrayString = wordArray.toString();
                    // call the js function and pass all acquired words
                    webView.evaluateJavascript("addWordsToDictionary(" + wordArrayString + ");", new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(String response) {
                        }
                    });

                }
            }
        } catch (Exception e) {
            // Any other failure, including one thrown while listing "ma", leaves the dictionary
            // without the extra words.
            logger.error("unable to find dictionary files");
        }
    }

    private void loadNormalsList() {
        Document document = documentManager.getDocument(localDocumentId);
        normalsManager.getNormals(document.getClientFacility(), document.getWorktype())
                .compose(this.<List<Normal>>bindUntilEvent(ActivityEvent.STOP))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<List<Normal>>() {
                    @Override
                    public void call(List<Normal> normals) {
                        // The list is final and replaced in place, so holders of the reference see
                        // the new normals.
                        normalList.clear();
                        normalList.addAll(normals);
                        // The normals button is enabled only after the list has been filled.
                        normalsButton.setEnabled(true);
                    }
                });
    }

    private void loadPdfText(byte[] pdfText) {
        // The bytes are decoded with the platform default charset, for logging only.
        logger.debug("pdfText:" + new String(pdfText));

        if (pdfView != null) {
            PDFView.Configurator configurator = pdfView.fromBytes(pdfText);

            configurator.enableSwipe(true).swipeHorizontal(false)
                    .enableDoubletap(true)
                    .defaultPage(0)
                    .onLoad(new OnLoadCompleteListener() {
                        @Override
                        public void loadComplete(int nbPages) {
                            logger.debug("pdf load complete");
                            // Zoom is applied only after loading completes, once pages exist.
                            pdfView.zoomTo(2.0f);
                        }
                    })
                    .onError(new OnErrorListener() {
                        @Override
                        public void onError(Throwable t) {
                            logger.error("error in loading pdf", t);
                            // If the PDF fails to load, the web view is shown in its place.
                            webView.setVisibility(View.VISIBLE);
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
     * Returns true when a dialog was shown and signing must stop. Returns false, letting signing
     * go on, when nothing is missing, the setting is absent, its value is "yes", or it is any
     * other value than "no" or "warn".
     */
    private Boolean missingRequiredMandatoryADT() {
        UserSetting userSetting = DependencyInjectionDelegate.getDataAccessComponent()
                .loginManager().getCurrentUser().getSettings().get("AllowSignWithMissingMandatoryADT");
        AlertDialog.Builder builder = new AlertDialog.Builder(FESRDictationActivity.this);
        // Cancelling the dialog restores the controls that the sign path disabled.
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                backButtonEnabled = true;
                recordButton.setEnabled(true);
            }
        });
        final HandleMandatoryAdt mandatoryAdtHandler = new HandleMandatoryAdt();
        ArrayList<ADTData> missingADTItems = getMissingMandatoryItems();
        if (missingADTItems.size() > 0 && userSetting != null) {
            String value = userSetting.getValue();
            if (value.equalsIgnoreCase("yes")) {
                return false;
            } else if (value.equalsIgnoreCase("no")) {
                // "no" gives only a Done button: the missing ADT must be filled before the checks
                // run again.
                builder.setPositiveButton(getText(R.string.string_done), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        updatedADTItems = mandatoryAdtHandler.updateAdt(localDocumentId);
                        performDocumentChecksAndSign();
                    }
                });

                mandatoryAdtHandler.showMissingMandatoryAdtAlert(builder.create(), missingADTItems, this);
                return true;
            } else if (value.equalsIgnoreCase("warn")) {
                // "warn" also offers Ignore, which sets ignoreMandatoryADT so the rerun skips this
                // check.
                builder.setNegativeButton(getText(R.string.string_ignore), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ignoreMandatoryADT = true;
                        performDocumentChecksAndSign();
                    }
                });
                builder.setPositiveButton(getText(R.string.string_done), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        updatedADTItems = mandatoryAdtHandler.updateAdt(localDocumentId);
                        performDocumentChecksAndSign();
                    }
                });

                mandatoryAdtHandler.showMissingMandatoryAdtAlert(builder.create(), missingADTItems, this);
                return true;
            }
        }

        return false;
    }

    /**
     * Takes the conflict version as the job version and clears the conflict. It then creates the
     * session from the downloaded audio and marks the document dirty.
     */
    private void overwriteLocalAudioWithDownloaded(Document document) {
        DocumentUpdater documentUpdater = DependencyInjectionDelegate.getDataAccessComponent().documentUpdater();
        documentUpdater.prepare(document.getLocalDocumentId());

        documentUpdater.setJobVersion(document.getConflictVersion());
        documentUpdater.setVersionConflict(false);

        documentManager.updateDocument(documentUpdater);

        checkPermissionAndCreateSession(true);

        dirty = true;
    }

    /**
     * Keeps local audio: the downloaded audio and CDA files are deleted before the session is
     * created with false, and the document is saved last.
     */
    private void overwriteServerAudioWithLocal(Document document) {
        DocumentUpdater documentUpdater = DependencyInjectionDelegate.getDataAccessComponent().documentUpdater();
        documentUpdater.prepare(document.getLocalDocumentId());

        documentUpdater.setJobVersion(document.getConflictVersion());
        documentUpdater.setVersionConflict(false);

        documentManager.updateDocument(documentUpdater);


        audioFileHelper.deleteDownloadedAudioFile(document);
        cdaFileHelper.deleteDownloadedCDAFile(document);

        checkPermissionAndCreateSession(false);

        documentManager.saveDocument(document.getLocalDocumentId());
    }

    /**
     * Runs the pre-sign checks in a fixed order. A check that shows a dialog or returns stops
     * signing here, and its ignore flag decides whether the next run skips it. While
     * ischeckingSections is true, no section check and no signing happens.
     */
    private void performDocumentChecksAndSign() {
        if (!ignoreMandatoryADT) {
            if (missingRequiredMandatoryADT()) {
                logger.info("SIGN_TAPPED", "missing mandatory adt check triggered");
                backButtonEnabled = true;
                recordButton.setEnabled(true);
                return;
            }
        }

        if (!ignoreEmptyMandatorySections) {
            if (!ischeckingSections) {
                checkEmptyMandatorySections();
            }
        }

        if (!ignoreAllEmptySections) {
            if (!ischeckingSections) {
                checkAllEmptySections();
            }
        }

        if (!ignoreEmptyFieldsInSections) {
            if (!ischeckingSections) {
                checkEmptyFields();
            }
        }

        if (!ignoreExceedingMaxLengthCheck) {
            if (!ischeckingSections) {
                checkSectionTitleExceedAllowedLimit();
            }
        }

        if (!ignoreFutureDOS) {
            if (!ischeckingSections) {
                if (hasFutureDos()) {
                    logger.info("SIGN_TAPPED", "has future date of service");
                    return;
                }
            }
        }

        // Always returns without signing, so signing needs this method to run again with
        // ignoreDeleteSectionRequest set.
        if (!ignoreDeleteSectionRequest) {
            if (!ischeckingSections) {
                showAlertToConfirmDeleteEmptySections();
                return;
            }
        }

        // Same rule as above: signing needs a later run with ignoreSpellCheckErrors set.
        if (!ignoreSpellCheckErrors) {
            if (!ischeckingSections) {
                checkSpellingErrors();
                return;
            }
        }

        if (!ischeckingSections) {
            // Both buttons are disabled before the asynchronous removal and save, so a second tap
            // cannot start another sign.
            enableSendButton(false);
            enableSignButton(false);

            webView.evaluateJavascript("removeFieldPlaceHolders();", new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String r) {
                    // Reset before requesting the CDA so that a true value left over from an
                    // earlier save cannot end the wait below early.
                    cdaSaveFlag = false;
                    getCDAFromEditor();

                    // block until the editor's CDA has been saved before signing
                    cdaSaveLock.lock();
                    try {
                        // The loop re-tests the flag after every wake-up, so spurious or unrelated
                        // signals do not lead to signing. It ends only once cdaSaveFlag is true,
                        // which has to be set and signalled on cdaSaveCondition while holding
                        // cdaSaveLock.
                        while (!cdaSaveFlag) {
                            logger.debug("Flex-> waiting...");
                            cdaSaveCondition.awaitUninterruptibly();
                        }
                    } finally {
                        cdaSaveLock.unlock();
                    }

                    signDocument();
                }
            });
        } else {
            // Only the back button is re-enabled here, not the record button.
            backButtonEnabled = true;
        }
    }

    private void isBluetoothConnected() {
        // Subscribing comes before checkPermission so the result is not missed. Only BLUETOOTH
        // results are handled here.
        permissionChecker.getPermissionObservable().compose(bindUntilEvent(ActivityEvent.STOP)).subscribe(new Action1<Pair<String, PermissionChecker.Result>>() {
            @Override
            public void call(Pair<String, PermissionChecker.Result> permission) {
                if(permission.first.equals(android.Manifest.permission.BLUETOOTH)){
                    if(permission.second == PermissionChecker.Result.Allowed){
                        logger.debug("BT calling to check if bt is available");
                        bluetoothAudioDevice();
                    }else if(permission.second == PermissionChecker.Result.Denied){
                        AlertDialog.Builder builder = new AlertDialog.Builder(FESRDictationActivity.this);
                        builder.setNeutralButton(R.string.string_ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                logger.debug("BT disabled to access");
                            }
                        });
                        AlertDialog alertDialog = builder.create();
                        alertDialog.setMessage("Bluetooth permission denied");
                        alertDialog.setCancelable(false);
                        alertDialog.show();
                    }
                }
            }
        });
        // Reuses the microphone rationale text, with the navigation title replaced by the app
        // name.
        final String rationale = getString(R.string.permission_rationale_mic_recording).replace(
                getString(R.string.title_activity_nav),
                getString(R.string.app_name)
        );
        this.permissionChecker.checkPermission(android.Manifest.permission.BLUETOOTH, this, rationale);
    }
}
