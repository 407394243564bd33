package com.talmezo.fluencyflex.gui.document;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GestureDetectorCompat;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.github.barteksc.pdfviewer.PDFView;
import com.talmezo.fluencyflex.DependencyInjectionDelegate;
import com.talmezo.fluencyflex.R;
import com.talmezo.fluencyflex.beans.Document;
import com.talmezo.fluencyflex.beans.User;
import com.talmezo.fluencyflex.beans.UserSetting;
import com.talmezo.fluencyflex.beans.WorktypeDisplayOption;
import com.talmezo.fluencyflex.data_access.DocumentManager;
import com.talmezo.fluencyflex.data_access.LoginManager;
import com.talmezo.fluencyflex.data_access.PreferenceManager;
import com.talmezo.fluencyflex.document_data.audio.InteractiveCaptureHelper;
import com.talmezo.fluencyflex.gui.HandleBackgroundingActivity;
import com.talmezo.mobile.MMEditorAccess;

import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@SuppressWarnings("FieldCanBeLocal")
public class FESRDictationActivity extends HandleBackgroundingActivity implements MMEditorAccess {
  static final Logger logger = LoggerFactory.getLogger(FESRDictationActivity.class.getSimpleName());
  @BindView(R.id.fesr_action_toolbar)
  Toolbar actionToolbar;
  @BindView(R.id.fesr_recognizer_active)
  ProgressBar progressBar;

  AtomicBoolean cdsReady;
  boolean interactiveAvailable;

  private AudioManager audioManager;
  private final BroadcastReceiver micReceiver;
  private final BroadcastReceiver btServiceReceiver;
  private boolean isRecoveringFromBackground;

  private Button courtseyCopybutton;
  private Button documentDetailsButton;
  private DocumentListViewHolder documentListViewHolder;
  private TextView statLabel;
  private boolean isNewDocument;
  private Boolean isUnknownTypeinPatientInfo;
  private boolean ccListChanged;
  private GetCapdSessionIdTask mGetCapdSessionIdTask;
  private DeleteCapdSessionIdTask mDeleteCapdSessionIdTask;
  private GetPdfTask mGetPdfTask;
  private String capdSessionId;
  private boolean allowDictation;
  String localDocumentId;

  @BindView(R.id.fesr_record_button)
  AudioMeterButton recordButton;
  @BindView(R.id.fesr_web_view)
  WebView webView;
  PDFView pdfView;
  private boolean concludeNeededOnStop;
  private ActionMode mActionMode;
  private boolean isSessionReady;
  private boolean wasRecordingPriorToNetworkLoss;
  AudioRouteChangeReceiver myNoisyAudioStreamReceiver;
  DocumentManager documentManager;
  PreferenceManager preferenceManager;
  LoginManager loginManager;
  private WorktypeDisplayOption worktypeDisplayOption;
  InteractiveCaptureHelper captureHelper;
  private boolean backButtonEnabled;
  private IntentFilter noicyReceiver;
  private IntentFilter filter;
  private IntentFilter aclDisconnectedFilter;
  private IntentFilter aclConnectedFilter;
  private IntentFilter audioStateChangedFilter;
  private IntentFilter micFilter;
  private TelephonyManager telephonyManager;
  private PhoneStateListener phoneStateListener;
  private BroadcastReceiver bluetoothDisconnectedReceiver;
  private BroadcastReceiver bluetoothConnectedReceiver;
  private BroadcastReceiver bluetoothAudioStateChangeReciever;
  protected BroadcastReceiver networkStateChangedReceiver1;
  private ImageView bluetoothImageView;
  private Menu optionsMenu;
  private GestureDetectorCompat webViewTouchDetector;

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    if (requestCode == DocumentAdtDetailsActivity.SHOW_DOCUMENT_DETAILS && resultCode == RESULT_OK) {
      if (data.getBooleanExtra("statSwitchFlag", false))
        statLabel.setVisibility(View.VISIBLE);
      else
        statLabel.setVisibility(View.GONE);
    }
    if (requestCode == AddRemoveCCActivity.UPDATE_CC_REQUEST) {
      if (data != null) {
        ccListChanged = data.getBooleanExtra("ccListChanged", false);
        if (ccListChanged) {
          updateCCButton((Document) data.getSerializableExtra("updatedDocument"));
        }
      }
    }
    if (requestCode == FormattedDocumentActivity.FORMAT_DOCUMENT_REQUEST) {
      // nothing to handle for the formatted document screen
    }
  }

  @Override
  public void onBackPressed() {
    backButtonTapped();
  }

  public void onContextualMenuItemClicked(MenuItem item) {
    switch (item.getItemId()) {
      case R.id.action_mode_paste_text:
        String stringFromClipBoard = getTextFromClipboard();

        if (!TextUtils.isEmpty(stringFromClipBoard)) {
          logger.info("Will invoke pasteText() with: " + stringFromClipBoard);
          // JSONObject.quote turns the clipboard text into one quoted JavaScript string literal.
          // For example, a"b becomes "a\"b", so quotes, backslashes and line breaks reach
          // pasteHtmlText as data and cannot end the script early.
          webView.evaluateJavascript("pasteHtmlText(" + JSONObject.quote(stringFromClipBoard) + ");", new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String value) {
              // The callback runs only after the page has evaluated the paste, so contextChanged
              // sees the editor with the pasted text in it.
              contextChanged(true);
              logger.info("pasteText() called");
            }
          });
        } else {
          logger.info("Will not act on paste command because nothing in the clipboard");
        }
        break;
      default:
        logger.debug("did nothing on context action");
        break;
    }

    // The contextual bar closes after any item, including unknown ones and an empty clipboard.
    if (mActionMode != null) {
      mActionMode.finish();
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    DependencyInjectionDelegate.getGuiComponent().inject(this);
    // The launching intent must carry extras. getExtras() returns null without them, and
    // document_id is read with no fallback.
    localDocumentId = getIntent().getExtras().getString("document_id");
    allowDictation = getIntent().getBooleanExtra("allow_dictation", false);
    isNewDocument = getIntent().getBooleanExtra("is_new_document", false);
    isUnknownTypeinPatientInfo = getIntent().getBooleanExtra("is_using_unknown_typein", false);
    setContentView(R.layout.activity_dictation_fesr);
    ButterKnife.bind(this);
    // Every receiver registered here is unregistered in onDestroy. Adding or removing one on one
    // side only makes unregisterReceiver throw IllegalArgumentException or leaks the receiver.
    registerReceiver(myNoisyAudioStreamReceiver, noicyReceiver);
    filter.addAction(BluetoothDevice.ACTION_ACL_CONNECTED);
    filter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
    filter.addAction(BluetoothAdapter.ACTION_CONNECTION_STATE_CHANGED);
    filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);

    registerReceiver(btServiceReceiver, filter);
    registerReceiver(bluetoothDisconnectedReceiver, aclDisconnectedFilter);
    registerReceiver(bluetoothConnectedReceiver, aclConnectedFilter);
    registerReceiver(bluetoothAudioStateChangeReciever, audioStateChangedFilter);
    registerReceiver(micReceiver, micFilter);
    telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
    if (telephonyManager != null) {
      // The call-state listener stays active until onDestroy passes LISTEN_NONE for the same
      // listener.
      telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
    }
    logger.info("registering the BT receivers");
    audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
    if (audioManager != null) {
      requestAudioFocus();
    }
    bluetoothImageView = (ImageView) findViewById(R.id.bluetoothImage);
    actionToolbar.setContentInsetsAbsolute(0, 0);
    // Remote WebView debugging is on only when the app is built debuggable.
    WebView.setWebContentsDebuggingEnabled((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
    webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
    webView.getSettings().setJavaScriptEnabled(true);
    webView.setWebViewClient(new EditorWebViewClient());
    // Page scripts reach this bridge through the global name Fluency, so renaming it breaks every
    // call from the editor page.
    webView.addJavascriptInterface(new JavascriptBridge(), "Fluency");
    if (allowDictation) {
      webViewTouchDetector = new GestureDetectorCompat(this, new GestureListener());
      UserSetting capdSetting = loginManager.getCurrentUser().getSettings().get("ShowCAPD");
      // A missing ShowCAPD setting means no alerts. Boolean.valueOf gives true only for "true" in
      // any case, and false for null or anything else.
      Boolean showCapdAlerts = false;
      if (capdSetting != null) {
        showCapdAlerts = Boolean.valueOf(capdSetting.getValue());
      }
      if (showCapdAlerts) {
        mGetCapdSessionIdTask = new GetCapdSessionIdTask();
        mGetCapdSessionIdTask.execute();
      }
    }
    UserSetting worktypeSetting = loginManager.getCurrentUser().getSettings().get("WorkTypeListSortOption");
    if (worktypeSetting != null)
      worktypeDisplayOption = WorktypeDisplayOption.getFromValue(worktypeSetting.getValue());
    else
      worktypeDisplayOption = WorktypeDisplayOption.NameOnly;
    documentListViewHolder = new DocumentListViewHolder(findViewById(R.id.document_list_card_view));
    documentDetailsButton = (Button) findViewById(R.id.document_button);
    documentDetailsButton.setText(getString(R.string.string_details));
    documentDetailsButton.setVisibility(View.VISIBLE);
    documentDetailsButton.setEnabled(true);

    courtseyCopybutton = (Button) findViewById(R.id.cc_button);
    courtseyCopybutton.setText(getString(R.string.cc_string));
    courtseyCopybutton.setVisibility(View.VISIBLE);
    statLabel = (TextView) findViewById(R.id.document_list_stat);
    pdfView = findViewById(R.id.pdfView_fesr);
    final RelativeLayout webViewParent = findViewById(R.id.fesr_webview_parent);
    ViewTreeObserver vto = webViewParent.getViewTreeObserver();
    // The listener is never removed, so resizeEditor runs on every layout pass of the parent, not
    // just the first one.
    vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
      @Override
      public void onGlobalLayout() {
        resizeEditor();
      }
    });
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    logger.debug("onCreateOptionsMenu: " + menu);
    optionsMenu = menu;
    getMenuInflater().inflate(R.menu.menu_dictation_fesr, menu);
    User user = loginManager.getCurrentUser();
    if (user != null) {
      Map<String, UserSetting> userSettings = user.getSettings();
      UserSetting setting = userSettings.get("CanSendToHIM");
      UserSetting canSendToTranscription = userSettings.get("CanSendToTranscription");
      boolean isHIMAvailable = false;
      boolean isMTAvailable = false;
      UserSetting sendToHimText = userSettings.get("SendToHimText");
      if (setting != null && !TextUtils.isEmpty(setting.getValue()))
        isHIMAvailable = Boolean.parseBoolean(setting.getValue());
      if (canSendToTranscription != null && !TextUtils.isEmpty(canSendToTranscription.getValue()))
        isMTAvailable = Boolean.parseBoolean(canSendToTranscription.getValue());
      // With neither send target available, Sign is the only final action, so it is always shown
      // in the toolbar.
      if (!isHIMAvailable && !isMTAvailable)
        menu.findItem(R.id.action_sign_dictation_fesr).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
      if (!isMTAvailable)
        menu.findItem(R.id.action_send_dictation_fesr_MT).setVisible(true);
      if (!isHIMAvailable)
        menu.findItem(R.id.action_send_dictation_fesr_HIM).setVisible(false);
      // This default title is used when SendToHimText is missing or empty.
      String sendHIMActionText = "Send To HIM";
      if (sendToHimText != null && sendToHimText.getValue() != null && sendToHimText.getValue().length() > 0)
        sendHIMActionText = sendToHimText.getValue();
      menu.findItem(R.id.action_send_dictation_fesr_HIM).setTitle(sendHIMActionText);
    }
    // Send and Sign always start disabled, whatever the user settings allow.
    enableSendButton(false);
    enableSignButton(false);

    return true;
  }

  @Override
  protected void onDestroy() {
    logger.info("unregistering the BT receivers");
    unregisterReceiver(bluetoothDisconnectedReceiver);
    unregisterReceiver(bluetoothConnectedReceiver);
    unregisterReceiver(btServiceReceiver);
    unregisterReceiver(bluetoothAudioStateChangeReciever);
    unregisterReceiver(micReceiver);
    unregisterReceiver(myNoisyAudioStreamReceiver);
    abandonAudioFocus();
    if (telephonyManager != null) {
      telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
    }
    super.onDestroy();
  }

  public void onNetworkRestored() {
    logger.debug("network restored:" + isUserConnected() + "," + isSessionReady);
    // The callback may arrive off the main thread, and the work below touches views and toasts.
    runOnUiThread(new Runnable() {
      @Override
      public void run() {
        if (isUserConnected() && isSessionReady) {
          enableToolbar(true);
          Toast.makeText(FESRDictationActivity.this, "network restored", Toast.LENGTH_SHORT).show();
          logger.debug("cdsReady:" + cdsReady.get());
          // This replays a tap on the record button so that recording resumes only if it was
          // running when the network dropped.
          if (wasRecordingPriorToNetworkLoss) {
            recordButton.callOnClick();
          }
        }
      }
    });
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    // Handle item selection
    final int itemId = item.getItemId();
    if (itemId == android.R.id.home) {
      backButtonTapped();
      return true;
    } else if ((R.id.action_send_dictation_fesr_MT == itemId) ||
        (R.id.action_send_dictation_fesr_HIM == itemId)) {
      // Back, record, send and sign are all disabled before concluding, so no second action can
      // start while the session closes.
      backButtonEnabled = false;
      logger.debug("Record button false");
      recordButton.setEnabled(false);
      enableSendButton(false);
      enableSignButton(false);
      concludeSession(new Runnable() {
        public void run() {
          // The remembered section resets to the first one once the document is sent.
          preferenceManager.setLastDictatedSection("0");
          if (R.id.action_send_dictation_fesr_HIM ==
              itemId) {
            documentManager.sendDocumentToHIM(localDocumentId);
          } else {
            documentManager.sendDocument(localDocumentId);
          }
          Toast.makeText(getApplicationContext(), "Upload in progress...", Toast.LENGTH_LONG).show();
          finishActivity();
        }
      }, new Runnable() {
        public void run() {
          logger.debug("I am finished in error");
          // The screen closes on failure too. The document is not sent on this path.
          finishActivity();
        }
      });
    } else if (R.id.action_sign_dictation_fesr == itemId) {
      backButtonEnabled = false;
      recordButton.setEnabled(false);
      logger.debug("Record button false");
      stopRecording();
      performDocumentChecksAndSign();
      // Returning false here skips the super call, unlike the send items.
      return false;
    } else if (R.id.action_show_preview == itemId) {
      mGetPdfTask = new GetPdfTask();
      Document currentDocument = documentManager.getDocument(localDocumentId);
      if (currentDocument != null) {
        // THREAD_POOL_EXECUTOR lets the preview run alongside other AsyncTasks instead of queuing
        // behind them on the default serial executor. Nothing happens if the document is not
        // found.
        mGetPdfTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, currentDocument);
      }
    }
    return super.onOptionsItemSelected(item);
  }

  @Override
  protected void onPause() {
    logger.info("onPause was called");
    super.onPause();
    // Audio focus is released and recording stops only when interactive capture is available. The
    // record button is re-enabled in every case.
    if (interactiveAvailable) {
      abandonAudioFocus();
      stopRecording();
    }
    recordButton.setEnabled(true);
    progressBar.setVisibility(View.INVISIBLE);
  }

  @Override
  protected void onRestart() {
    logger.info("onRestart was called");
    // onRestart runs only when an existing, stopped instance comes back, and always before
    // onStart. This flag is how onStart tells a return from the background apart from a first
    // start.
    isRecoveringFromBackground = true;
    super.onRestart();
  }

  @Override
  protected void onResume() {
    logger.info("onResume was called");
    super.onResume();
    requestAudioFocus();
    // The record button is enabled only while interactive capture is available.
    recordButton.setEnabled(interactiveAvailable);
    // Keeping the screen on lasts from onResume until onStop clears the flag.
    getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
  }

  @Override
  protected void onStart() {
    logger.info("onStart was called");
    super.onStart();
    // This is registered on every start and unregistered in onStop, so the two calls must stay
    // paired. unregisterReceiver throws for a receiver that is not registered.
    registerReceiver(networkStateChangedReceiver1, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    if (!isRecoveringFromBackground) {
      if (allowDictation) {
        checkPermissionAndCreateSession(true);
      }
      setUIState();
    } else {
      // If the speech server connection dropped while stopped, a new session is created. Otherwise
      // the existing session is kept and every result handler is attached to it again.
      if (!captureHelper.isConnectedToSpeechServer() && allowDictation) {
        logger.debug("session expired. create new session");
        checkPermissionAndCreateSession(true);
      } else {
        if (allowDictation) {
          createSessionForDictation();
          waitForSessionReadiness();
          handleDictationResults();
          handleInteractiveCommandResults();
          handleAudioProcessingStatusUpdates();
          handleCloudConnectionLossUpdates();
        }
      }
      // This is cleared so that the next onStart counts as a return from the background only if
      // onRestart runs first again.
      isRecoveringFromBackground = false;
    }
  }

  @SuppressLint("NewApi")
  @Override
  protected void onStop() {
    logger.info("onStop was called");

    ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
    // Leaving this screen replaces the primary clip with a single space, so the text that was on
    // the clipboard is no longer offered for pasting by this or any other app.
    ClipData clip = ClipData.newPlainText(FESRDictationActivity.class.getCanonicalName(), " ");
    clipboard.setPrimaryClip(clip);

    super.onStop();
    // A CAPD session is deleted only when a non-empty id was received.
    if (capdSessionId != null && capdSessionId.length() > 0) {
      mDeleteCapdSessionIdTask = new DeleteCapdSessionIdTask();
      mDeleteCapdSessionIdTask.execute();
    }
    if (concludeNeededOnStop) {
      concludeSession(new Runnable() {
        @Override
        public void run() {
          logger.info("Conclude done on stop");
        }
      }, new Runnable() {
        @Override
        public void run() {
          logger.error("Conclude error on stop");
        }
      });
    }
    runOnUiThread(new Runnable() {
      @Override
      public void run() {
        showConcludingSpinner(false);
      }
    });
    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    // evaluateJavascript is asynchronous and returns the result JSON-encoded. A numeric index 3
    // arrives as the string "3", which matches the "0" stored after a send. The value may be
    // stored after onStop has returned.
    webView.evaluateJavascript("getCurrentSectionIdx()", new ValueCallback<String>() {
      @Override
      public void onReceiveValue(String value) {
        preferenceManager.setLastDictatedSection(value);
      }
    });
    unregisterReceiver(networkStateChangedReceiver1);
    if (captureHelper != null) {
      captureHelper.getCloudConnectionLossObservable().c(h.n.d_2.c());
      captureHelper.getDictationResultObservable().c(h.n.d_2.a());
      captureHelper.getInteractiveResultObservable().c(h.n.d_2.a());
      captureHelper.getSessionReadyObservable().c(h.n.d_2.a());
      captureHelper.getAudioProcessingStatusObservable().c(h.n.d_2.c());
    }
  }



  private class GetCapdSessionIdTask extends AsyncTask<Void, Void, String> {

    @Override
    protected String doInBackground(Void... params) {
      // This checks the activity's current task field, not this instance. A newer task stored
      // there decides whether this one stops.
      if (mGetCapdSessionIdTask.isCancelled()) {
        return null;
      }
      Thread.currentThread().setName(GetCapdSessionIdTask.class.getSimpleName());
      return mCapdAlertsSearchManager.getCapdSessionId();
    }

    @Override
    protected void onPostExecute(String capdSessionId) {
      // A null result keeps any id already stored. The field is written in onPostExecute, which
      // runs on the main thread.
      if (capdSessionId != null)
        FESRDictationActivity.this.capdSessionId = capdSessionId;
      logger.info("Capd SessionId :" + FESRDictationActivity.this.capdSessionId);
    }
  }

  private class DeleteCapdSessionIdTask extends AsyncTask<Void, Void, Void> {

    @Override
    protected Void doInBackground(Void... params) {
      if (mDeleteCapdSessionIdTask.isCancelled()) {
        return null;
      }
      Thread.currentThread().setName(DeleteCapdSessionIdTask.class.getSimpleName());
      // This reads the activity's capdSessionId when the task runs, not when it was created.
      mCapdAlertsSearchManager.deleteCapdSessionId(capdSessionId);
      return null;
    }

    @Override
    protected void onPostExecute(Void capdSessionId) {
      logger.info("Capd SessionId :" + FESRDictationActivity.this.capdSessionId + "deleted");
    }
  }

}
