/*
 * Runs dictation on one stored document, chosen by the id in the launching intent, with the editor
 * page shown in a WebView. Recognized text and voice commands arrive from InteractiveCaptureHelper
 * as Rx streams that last until the activity stops, and each becomes a JavaScript call whose
 * answer returns in a callback or through the bridge object. Signing walks a chain of checks: each
 * passed or ignored check sets a flag and re-enters performDocumentChecksAndSign, and the last
 * pass saves the editor's CDA under cdaSaveLock and concludes the session. Receivers route audio
 * between speaker, wired and Bluetooth headsets, and without dictation rights the CDA is only
 * displayed.
 */
package com.talmezo.fluencyflex.gui.document;

import androidx.core.util.Pair;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.os.AsyncTask;
import android.os.Build;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.ActionMode;
import android.view.Menu;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GestureDetectorCompat;
import butterknife.BindView;
import com.github.barteksc.pdfviewer.PDFView;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.talmezo.fluencyflex.beans.ADTData;
import com.talmezo.fluencyflex.beans.CapdAlertItem;
import com.talmezo.fluencyflex.beans.Normal;
import com.talmezo.fluencyflex.beans.WorktypeDisplayOption;
import com.talmezo.fluencyflex.data_access.CapdAlertsSearchManager;
import com.talmezo.fluencyflex.data_access.DocumentManager;
import com.talmezo.fluencyflex.data_access.LoginManager;
import com.talmezo.fluencyflex.data_access.NormalsManager;
import com.talmezo.fluencyflex.data_access.PreferenceManager;
import com.talmezo.fluencyflex.document_data.audio.AudioFileHelper;
import com.talmezo.fluencyflex.document_data.audio.InteractiveCaptureHelper;
import com.talmezo.fluencyflex.document_data.cda.CDAFileHelper;
import com.talmezo.fluencyflex.document_data.pdf.PDFFileHelper;
import com.talmezo.fluencyflex.gui.HandleBackgroundingActivity;
import com.talmezo.mobile.MMEditorAccess;
import com.talmezo.mobile.MMSpeechEditCustom;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import android.Manifest;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.webkit.ValueCallback;
import com.talmezo.fluencyflex.DependencyInjectionDelegate;
import com.talmezo.fluencyflex.FlexApplication;
import com.talmezo.fluencyflex.R;
import com.talmezo.fluencyflex.beans.Document;
import com.talmezo.fluencyflex.beans.UserSetting;
import com.talmezo.fluencyflex.data_access.DocumentUpdater;
import com.talmezo.fluencyflex.gui.common.PermissionChecker;
import java.io.FileNotFoundException;
import java.util.UUID;
import org.json.JSONArray;
import org.json.JSONObject;
import android.content.ClipDescription;
import android.os.Vibrator;
import android.text.TextUtils;
import android.widget.Toast;
import com.google.common.base.Optional;
import com.talmezo.fluencyflex.beans.DocumentHeading;
import com.talmezo.fluencyflex.data_access.ADTDataManager;
import com.trello.rxlifecycle.android.ActivityEvent;
import java.util.Map;
import org.apache.commons.lang3.tuple.Triple;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import com.talmezo.fluencyflex.beans.ADTDisplayDataType;
import com.talmezo.fluencyflex.beans.HL7Physician;
import com.talmezo.fluencyflex.beans.NormalContent;
import com.talmezo.fluencyflex.beans.Physician;
import com.talmezo.fluencyflex.gui.common.DateUtil;
import java.text.DateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Matcher;
import org.apache.commons.lang3.StringEscapeUtils;
import android.content.res.AssetManager;
import com.github.barteksc.pdfviewer.listener.OnErrorListener;
import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener;
import com.talmezo.fluencyflex.gui.common.XSLTUtil;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import rx.Observable;
import rx.functions.Action0;
import rx.functions.Func0;
import rx.schedulers.Schedulers;
import android.util.DisplayMetrics;
import android.view.WindowManager;
import androidx.fragment.app.FragmentManager;
import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothClass;
import android.os.Handler;
import android.os.Looper;
import android.view.MenuItem;
import butterknife.OnClick;
import butterknife.OnTextChanged;
import android.annotation.SuppressLint;
import android.content.pm.ApplicationInfo;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.view.ViewTreeObserver;
import android.webkit.WebSettings;
import android.widget.RelativeLayout;
import butterknife.ButterKnife;
import com.talmezo.fluencyflex.beans.User;
import android.view.MotionEvent;
import butterknife.OnTouch;
import com.talmezo.fluencyflex.data_access.internal.InternalDependencyInjectionDelegate;
import com.talmezo.fluencyflex.document_data.DocumentDataFileType;
import com.talmezo.fluencyflex.document_data.DocumentDataOutputStream;
import android.content.res.Configuration;
import android.graphics.Color;
import android.view.GestureDetector;
import android.webkit.JavascriptInterface;
import android.webkit.WebViewClient;
import java.nio.charset.Charset;

/**
 * Activity that hosts the dictation editor in a WebView; normals are inserted by building
 * JavaScript calls and running them in the page.
 *
 * Activity that hosts the FESR editor page in a WebView and turns recognized voice commands into
 * calls to JavaScript functions defined by that page. Each evaluateJavascript call returns at once
 * and its callback runs later, so nothing after a call in the same method can rely on the script
 * having finished.
 *
 * Dictation screen that hosts the web-based editor. It inserts formatted dictation at the editor's
 * cursor and runs the pre-sign document checks through confirmation dialogs.
 *
 * Hosts the dictation editor in a WebView. The editor calls back through JavascriptBridge, and
 * three AsyncTasks manage the CAPD session and its alerts.
 */
@SuppressWarnings("FieldCanBeLocal")
public class FESRDictationActivity extends HandleBackgroundingActivity implements MMEditorAccess {

    static final Logger logger = LoggerFactory.getLogger(FESRDictationActivity.class.getSimpleName());
    /**
     * Gson target type for the cursor-context JSON that performInsertText parses; the resulting
     * map is read by the keys "first" and "second".
     */
    private static final Type contextMapType = new TypeToken<HashMap<String, String>>() {}.getType();

    /**
     * Taken from the IS_NEW_DOCUMENT intent extra. When true, backButtonTapped offers the exit
     * dialog without the discard choice even if nothing was typed. editorLoaded also marks the
     * page loaded at once, because no stored CDA will be loaded.
     */
    private boolean isNewDocument = false;

    @BindView(com.talmezo.fluencyflex.R.id.fesr_web_view) WebView webView;
    /**
     * Becomes true only when the session-ready stream emits in waitForSessionReadiness, and false
     * on its error. onResume and performResume copy it into the record button's enabled state.
     * onPause stops recording only when it is true, and the network receiver starts
     * SessionInitTask while it is false.
     */
    boolean interactiveAvailable = false;
    /**
     * Set by the bridge's cdaLoaded, or by editorLoaded for a new document. Until then
     * leftContext, rightContext and getEditorText answer with an empty string, and
     * waitForSessionReadiness leaves the toolbar buttons alone.
     */
    boolean webViewLoaded = false;

    @BindView(com.talmezo.fluencyflex.R.id.fesr_action_toolbar) Toolbar actionToolbar;
    @BindView(com.talmezo.fluencyflex.R.id.capd_alerts_button) Button alertsButton;
    @BindView(com.talmezo.fluencyflex.R.id.fesr_text) EditText fesrText;
    @BindView(com.talmezo.fluencyflex.R.id.fesr_normals_button) Button normalsButton;
    @BindView(com.talmezo.fluencyflex.R.id.show_options_button) Button optionsButton;
    @BindView(com.talmezo.fluencyflex.R.id.fesr_recognizer_active) ProgressBar progressBar;
    @BindView(com.talmezo.fluencyflex.R.id.fesr_record_button) AudioMeterButton recordButton;

    final static private String viewonlyBaseURL = "file:///android_asset/";
    private AudioManager audioManager;
    private TelephonyManager telephonyManager;

    /**
     * Read from the ALLOW_DICTATION extra, default false. False puts the screen in read-only mode:
     * no permission check or session, no tap gestures, the action toolbar hidden and the CDA
     * rendered by loadCDAInReadOnlyMode; contextChanged and enableToolbarButtons then do nothing
     * dictation-related.
     */
    private boolean allowDictation;
    /**
     * Last value of the ccListChanged extra returned by AddRemoveCCActivity; the CC button is
     * rebuilt only when it is true.
     */
    private boolean ccListChanged;
    AudioFileHelper audioFileHelper;
    InteractiveCaptureHelper captureHelper;
    CDAFileHelper cdaFileHelper;
    PDFFileHelper pdfFileHelper;
    PDFView pdfView;
    DocumentManager documentManager;
    LoginManager loginManager;
    NormalsManager normalsManager;
    PreferenceManager preferenceManager;
    CapdAlertsSearchManager mCapdAlertsSearchManager;
    private ProgressDialog concludingSpinner;
    private ProgressDialog loadingSpinner;
    private DocumentListViewHolder documentListViewHolder;
    private GestureDetectorCompat webViewTouchDetector;

    /**
     * Key for every documentManager lookup, lock and update in this activity, read from the
     * DOCUMENT_ID extra in onCreate; every other method assumes it is already set.
     */
    String localDocumentId;

    /**
     * Random UUID naming the editor cursor position captured by the latest contextChanged.
     * dictationResult compares a result's context id with it, ignoring case, to decide whether the
     * text goes in at the live cursor or at an older captured position.
     */
    private String currentContextId = "";

    /**
     * serializeNulls keeps a null member of contextPair in the JSON as null instead of dropping
     * the key, so the map built from it still has both keys.
     */
    private Gson gson = new GsonBuilder().serializeNulls().create();

    /**
     * Marks edits from dictation, normals or the keyboard. It is volatile because insertNormal
     * sets it on an Rx io thread, while backButtonTapped reads it on the main thread to decide
     * whether to offer discard.
     */
    private volatile boolean dirty = false;
    /**
     * Guards cdaSaveFlag. A caller clears the flag, asks the editor for its CDA with
     * getCDAFromEditor, then waits on cdaSaveCondition in a loop until cdaSaveFinished sets the
     * flag after the CDA was written or the page reported a failure.
     */
    final Lock cdaSaveLock = new ReentrantLock();
    final Condition cdaSaveCondition = cdaSaveLock.newCondition();

    /**
     * True once the most recent CDA request has finished; performDocumentChecksAndSign and
     * GetPdfTask clear it before asking the editor and wait for it under cdaSaveLock.
     */
    volatile boolean cdaSaveFlag = false;
    /**
     * Normals for the document's facility and worktype, refilled in place by loadNormalsList. The
     * same list object is handed to each normals dialog, so a refill shows up in any dialog opened
     * later.
     */
    final List<Normal> normalList = new ArrayList<>();

    /**
     * False while a sign run, a send run or the exit dialog is in progress; backButtonTapped
     * returns at once while it is false. Check dialogs and their cancel or Fix buttons set it back
     * to true.
     */
    private boolean backButtonEnabled = true;

    /**
     * CAPD session id from GetCapdSessionIdTask, null until one arrives. Alerts are fetched only
     * while it is non-empty, and onStop deletes it on the server through DeleteCapdSessionIdTask.
     */
    private String capdSessionId;
    /**
     * ADT items returned by HandleMandatoryAdt.updateAdt after the user taps Done in a missing-ADT
     * or future-date dialog.
     */
    ArrayList<ADTData> updatedADTItems = new ArrayList<>();
    /**
     * Most recent CAPD alerts, replaced by CapdAlertsTask and handed to the list by
     * showAlertDialog.
     */
    List<CapdAlertItem> capdAlerts = new ArrayList<>();
    /**
     * Cleared while a CapdAlertsTask runs and set again in its onPostExecute, so keyboard and
     * end-of-sentence callbacks do not start a second narrative upload at the same time.
     */
    private Boolean shouldSendNarrativeToCapd = true;


    /**
     * Makes SessionInitTask runs take turns, so two network broadcasts in a row cannot run
     * captureHelper.initialSetup at once.
     */
    private final Lock connectivityLock = new ReentrantLock();

    /**
     * Lock for the session hand-off. concludeFinishedCondition wakes a session start that waits
     * while concludeNeeded is true. cdsReadyCondition is signalled when createSessionForDictation
     * gets its connection result, success or failure.
     */
    final Lock cdsJobLock = new ReentrantLock();
    final Condition concludeFinishedCondition = cdsJobLock.newCondition();
    final Condition cdsReadyCondition = cdsJobLock.newCondition();

    /**
     * createAndStartSession waits while concludeNeeded is true and then sets it true for the
     * session it starts. cdsReady is set false at that point and true again when the connection
     * result arrives, either way.
     */
    AtomicBoolean concludeNeeded = new AtomicBoolean(false);
    AtomicBoolean cdsReady = new AtomicBoolean(false);

    /**
     * Set by CapdAlertsTask when sending the narrative throws FileNotFoundException; onPostExecute
     * then clears it and requests a fresh CAPD session id instead of showing alerts.
     */
    private Boolean hasError = false;

    /**
     * Set once microphone permission is granted and a session is being created; onStop concludes
     * the session only while it is true. deleteDocument and the discard choice clear it, so
     * leaving does not conclude a document being thrown away.
     */
    private boolean concludeNeededOnStop = false;

    /**
     * Sign-check flags. Each one becomes true when its check passes or the user chooses Ignore.
     * performDocumentChecksAndSign skips a check whose flag is true, so a re-entry moves on to the
     * next check instead of repeating the one already passed.
     */
    private Boolean ignoreMandatoryADT = false;
    private Boolean ignoreEmptyMandatorySections = false;
    private Boolean ignoreAllEmptySections = false;
    private Boolean ignoreExceedingMaxLengthCheck = false;
    private Boolean ignoreEmptyFieldsInSections = false;
    /**
     * True while one JavaScript check awaits its answer or the delete-empty-sections prompt is
     * pending. performDocumentChecksAndSign starts no further check while it is true, so at most
     * one asynchronous check runs and its callback drives the next pass.
     */
    private Boolean ischeckingSections = false;
    private Boolean ignoreFutureDOS = false;
    private Boolean ignoreDeleteSectionRequest = false;
    private Boolean ignoreSpellCheckErrors = false;
    /**
     * Passed to the page's hasEmptySections as the text 'true' or 'false'; set by
     * hideDefaultSectionTitle from the worktype's headings.
     */
    private Boolean isDefaultSectionHidden = false;
    private ImageView bluetoothImageView;
    /**
     * Wired headset plugged in, as reported by micReceiver; the Bluetooth receivers fall back to
     * the speaker only when it is false.
     */
    private boolean isWiredHeadsetOn = false;
    /**
     * A headset, wired or Bluetooth, is carrying the audio. requestAudioFocus does nothing while
     * it is false, and after a call the listener turns the speaker back on only when it is false.
     */
    private boolean isHeadsetOn = false;
    private Boolean isBluetoothDeviceConnected = false;
    /**
     * Filters for the receivers registered in onCreate and unregistered in onDestroy; the plain
     * filter gets its four actions added in onCreate.
     */
    private IntentFilter f2 = new IntentFilter(BluetoothDevice.ACTION_ACL_DISCONNECTED);
    private IntentFilter f3 = new IntentFilter(BluetoothDevice.ACTION_ACL_CONNECTED);
    private IntentFilter micFilter = new IntentFilter(Intent.ACTION_HEADSET_PLUG);
    private IntentFilter f4 = new IntentFilter(BluetoothHeadset.ACTION_AUDIO_STATE_CHANGED);
    private IntentFilter filter = new IntentFilter();
    private IntentFilter noisyFilter = new IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
    /**
     * Receiver for the system's audio-becoming-noisy broadcast, registered with noisyFilter in
     * onCreate.
     */
    AudioRouteChangeReceiver myNoisyAudioStreamReceiver = new AudioRouteChangeReceiver();
    private BluetoothProfile.ServiceListener mProfileListener;
    /**
     * Default adapter, null on a device without Bluetooth; bluetoothAudioDevice checks for null
     * before asking for a profile proxy.
     */
    private final BluetoothAdapter  mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
    /**
     * Action mode of the current text selection. Only the first mode started while this is null
     * gets the custom paste item, and onActionModeFinished clears it.
     */
    private ActionMode mActionMode = null;
    /**
     * True after createSessionForDictation's connection succeeds. recordButtonTapped refuses to
     * record and offers only to close the screen while it is false, and SessionInitTask re-runs
     * setup only while it is false.
     */
    private boolean isSessionReady = false;
    /**
     * True while a recording started by the record button runs; onNetworkRestored taps the record
     * button again when it is true, so dictation resumes after a drop.
     */
    private boolean wasRecordingPriorToNetworkLoss = false;
    /**
     * Built once, on API 26 and above, the first time requestAudioFocus runs with a headset;
     * abandonAudioFocus releases it when present.
     */
    private AudioFocusRequest audioFocusRequest = null;
    /**
     * Text left and right of the editor cursor, replaced as a whole pair by the bridge's
     * leftRightContext. It starts as two empty strings, so reads before the page reports get empty
     * text.
     */
    private Pair<String, String> contextPair = new Pair<>("", "");
    /**
     * Phrase from the last selectText call; the SELECT_NEXT and SELECT_PREV voice commands search
     * for it again.
     */
    private String lastSelectedPhrase = "";
    /**
     * Plain text of the editor as last pushed by the bridge's editorText; getEditorText returns it
     * on any thread.
     */
    private String plainEditorText = "";
    /**
     * From the IS_USING_UNKNOWN_TYPEIN extra; when true, the insert-patient-name commands insert
     * nothing and show no toast.
     */
    private Boolean isUnknownTypeinPatientInfo = false;
    /**
     * Set in onRestart. onStart then tries to reuse the speech session, and createAndStartSession
     * skips reloading the editor page and normals, so the document already shown is kept.
     */
    private boolean isRecoveringFromBackground = false;

    private FESROptionListDialogFragment fesrOptionsListDialogFragment;
    private CapdListDialogFragment mCapdListDialogFragment;
    private TextView statLabel;
    private String rejectNote;
    private ProgressDialog normalSpinner;
    private Button documentDetailsButton;
    private Button courtseyCopybutton;
    private Menu optionsMenu;
    private FESRNormalsListDialogFragment normalsListDialogFragment;
    private WorktypeDisplayOption worktypeDisplayOption;
    private DictationExitDialogFragment dictationExitDialogFragment;
    private AlertDialog rejectDialog;

    /**
     * On a Bluetooth link drop, hides the headset icon. Unless a wired headset is plugged in, it
     * also marks no headset and turns the speaker on.
     */
    private BroadcastReceiver bluetoothDisconnectedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            logger.debug("BT Received broadcast on return bluetooth disconnected");
            bluetoothImageView.setVisibility(View.GONE);
            isBluetoothDeviceConnected = false;
            if (!isWiredHeadsetOn) {
                isHeadsetOn = false;
                audioManager.setSpeakerphoneOn(true);
            }
        }
    };

    private BroadcastReceiver bluetoothDisconnectRequestReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            logger.debug("BT Received broadcast on return bluetooth requesting disconnected");
        }
    };

    /**
     * On a Bluetooth link coming up, shows the icon and calls isBluetoothConnected. That method
     * asks for Bluetooth permission and then routes audio through a connected A2DP device in
     * bluetoothAudioDevice.
     */
    private BroadcastReceiver bluetoothConnectedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            logger.debug("BT Received broadcast on return bluetooth connected");
            isBluetoothDeviceConnected = true;
            logger.debug("BT  connected");
            bluetoothImageView.setVisibility(View.VISIBLE);
            isBluetoothConnected();
        }
    };

    /**
     * Registered for headset audio-state changes; it only clears isBluetoothDeviceConnected and
     * does not change routing.
     */
    private BroadcastReceiver bluetoothAudioStateChangeReciever = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            logger.debug("BT Received broadcast on return bluetooth route change");
            isBluetoothDeviceConnected = false;
        }
    };

    /**
     * Handles adapter power changes delivered through the shared filter. The link connect and
     * disconnect actions in that filter reach this receiver too, but they fall through because
     * only ACTION_STATE_CHANGED is matched.
     */
    private final BroadcastReceiver btServiceReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            logger.info("audio route changed:" + action);
            if (action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
                // Integer.MIN_VALUE as the default sends an intent without the state extra to the
                // default branch.
                int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, Integer.MIN_VALUE);
                logger.info("bluetooth service state:" + state);
                // STATE_ON re-checks for connected devices, because a headset may reconnect as
                // soon as the adapter powers up; turning on only logs.
                switch (state) {
                    case BluetoothAdapter.STATE_OFF:
                        logger.info("BT not connected");
                        bluetoothImageView.setVisibility(View.GONE);
                        isBluetoothDeviceConnected = false;
                        alertPhysicianOnAudioRouteChange();
                        break;
                    case BluetoothAdapter.STATE_TURNING_ON:
                        logger.info("bluetooth service turning on...");
                        break;
                    case BluetoothAdapter.STATE_ON:
                        logger.info("BT service is on");
                        alertPhysicianOnAudioRouteChange();
                        logger.info("alerted the physician about this");
                        logger.info("checking if the bluetooth device is connected or not");
                        isBluetoothConnected();
                        break;
                    case BluetoothAdapter.STATE_TURNING_OFF:
                        alertPhysicianOnAudioRouteChange();
                        break;
                    default:
                        break;
                }
            }
        }
    };

    /**
     * Follows wired headset plug events and switches audio routing. audioManager is null only if
     * the service lookup in onCreate failed, and then nothing is done.
     */
    private final BroadcastReceiver micReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            logger.info("Is wired MIc available:" + action);
            if (Intent.ACTION_HEADSET_PLUG.equals(action)) {
                logger.info("HeadSetPlugInTeststate: " + intent.getIntExtra("state", -1));
                logger.info("HeadSetPlugInTestmicrophone: " + intent.getIntExtra("microphone", -1));
                if (audioManager != null) {
                    // state: 0 = unplugged, 1 = plugged
                    int state = intent.getIntExtra("state", -1);
                    if (state != 0) {
                        // Any state other than 0 or 1, including the -1 default for a missing
                        // extra, is handled like an unusable headset: speaker on and headset flags
                        // cleared.
                        if (state != 1) {
                            audioManager.setSpeakerphoneOn(true);
                            bluetoothImageView.setVisibility(View.GONE);
                            isWiredHeadsetOn = false;
                            isHeadsetOn = false;
                            audioManager.setWiredHeadsetOn(false);
                        } else {
                            // isHeadsetOn is set before requestAudioFocus because that method does
                            // nothing without a headset.
                            audioManager.setSpeakerphoneOn(false);
                            isWiredHeadsetOn = true;
                            isHeadsetOn = true;
                            logger.info("setting the audio manager for wired headset");
                            requestAudioFocus();
                            audioManager.setWiredHeadsetOn(true);
                            bluetoothImageView.setImageResource(com.talmezo.fluencyflex.R.drawable.headset);
                            bluetoothImageView.setVisibility(View.VISIBLE);
                            alertPhysicianOnAudioRouteChange();
                        }
                    } else {
                        // Unplugged: audio goes back to normal mode, then isBluetoothConnected
                        // lets a connected Bluetooth headset take over routing.
                        bluetoothImageView.setVisibility(View.GONE);
                        audioManager.setMode(AudioManager.MODE_NORMAL);
                        audioManager.setWiredHeadsetOn(false);
                        isWiredHeadsetOn = false;
                        isHeadsetOn = false;
                        isBluetoothConnected();
                    }
                }
            }
        }
    };

    /**
     * Focus changes are only logged; losing focus does not stop recording here.
     */
    private AudioManager.OnAudioFocusChangeListener audioFocusChangeListener = new AudioManager.OnAudioFocusChangeListener() {
        @Override
        public void onAudioFocusChange(int focusChange) {
            if (focusChange == AudioManager.AUDIOFOCUS_LOSS) {
                logger.info("audio focus loss");
            }
        }
    };

    /**
     * Pauses dictation when a call rings and resumes it when the phone is idle again, but only if
     * the pause came from a ring. Going idle after a call that never rang, such as an outgoing
     * one, changes nothing.
     */
    private PhoneStateListener phoneStateListener = new PhoneStateListener() {
        boolean wasPausedForCall = false;
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
           if (state == TelephonyManager.CALL_STATE_RINGING) {
               logger.info("Pausing dictation activity for incoming call");
               wasPausedForCall = true;
               // The speaker is turned off before pausing. On idle it comes back only when no
               // headset carries the audio.
               audioManager.setSpeakerphoneOn(false);
               performPause();
           }
           if(state == TelephonyManager.CALL_STATE_IDLE){
               if (wasPausedForCall) {
                   logger.info("Resuming dictation activity after incoming call");
                   if (!isHeadsetOn){
                       audioManager.setSpeakerphoneOn(true);
                   }
                   performResume();
               }
               wasPausedForCall = false;
           }
           super.onCallStateChanged(state, incomingNumber);
        }
    };

    /**
     * Registered in onStart and unregistered in onStop. On any connectivity broadcast while the
     * user is connected, the toolbar is re-enabled. A new SessionInitTask starts when dictation is
     * allowed but the session never became ready.
     */
    protected BroadcastReceiver networkStateChangedReceiver1 = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            boolean userConnected = isUserConnected();
            MMSpeechEditCustom instance = MMSpeechEditCustom.getInstance();
            logger.debug("session:" + instance.getSessionId());
            if (userConnected) {
                logger.info("network broad cast:" + interactiveAvailable);
                enableToolbar(true);
                // Set up the interactive session again once the network is back
                if (!interactiveAvailable && allowDictation) {
                    new SessionInitTask().execute();
                }
            }
        }
    };

    /**
     * Releases focus held through the listener and, on API 26 and above, the AudioFocusRequest.
     * The request is null when requestAudioFocus never ran with a headset, and then only the
     * listener-based release runs.
     */
    private void abandonAudioFocus() {
        audioManager.abandonAudioFocus(audioFocusChangeListener);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            AudioFocusRequest request = this.audioFocusRequest;
            if (request != null) {
                int result = audioManager.abandonAudioFocusRequest(request);
                logger.debug("abandon audio focus:" + result);
            }
        }
    }

    /**
     * Puts plain text on the clipboard, labelled with this class's canonical name; used by the cut
     * and copy voice commands.
     */
    private void addTextToClipboard(String text) {
        ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        android.content.ClipData clip = android.content.ClipData.newPlainText(FESRDictationActivity.class.getCanonicalName(),
                text);
        clipboard.setPrimaryClip(clip);
    }


    /**
     * Re-runs captureHelper.initialSetup in the background after the network returns, under
     * connectivityLock so overlapping broadcasts take turns. It then refreshes the screen with
     * setUIState when the session is still not ready.
     */
    private class SessionInitTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Void doInBackground(Void... params) {
            connectivityLock.lock();
            try {

                // captureHelper stays null until checkPermissionAndCreateSession runs, so a
                // broadcast that arrives earlier does nothing here.
                if(!isSessionReady) {
                    if (captureHelper != null) {
                        captureHelper.initialSetup();
                    }
                }
            } finally {
                connectivityLock.unlock();
            }

            return null;

        }

        @Override
        protected void onPostExecute(Void result) {
            logger.debug("isSession Ready:" + isSessionReady);
            if(!isSessionReady){
                setUIState();
            }
        }
    }

    /**
     * Fetches a CAPD session id off the main thread. It is started in onCreate when the ShowCAPD
     * setting is true, and again after a narrative upload fails with FileNotFoundException.
     */
    private class GetCapdSessionIdTask extends AsyncTask<Void, Void, String> {

        @Override
        protected String doInBackground(Void... params) {
            // Returns null when the task held in mGetCapdSessionIdTask was cancelled;
            // onPostExecute then keeps the previous id.
            if (mGetCapdSessionIdTask.isCancelled()){
                return null;
            }
            Thread.currentThread().setName(GetCapdSessionIdTask.class.getSimpleName());
            return mCapdAlertsSearchManager.getCapdSessionId();
        }

        @Override
        protected void onPostExecute(String sessionId) {
            // A null answer leaves the old id in place rather than clearing it.
            if (sessionId != null) {
                capdSessionId = sessionId;
            }
            logger.info("Capd SessionId :" + capdSessionId);
        }
    }

    /**
     * Deletes the current CAPD session on the server. It is started from onStop whenever
     * capdSessionId is non-empty and reads the id when it runs.
     */
    private class DeleteCapdSessionIdTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            if (mDeleteCapdSessionIdTask.isCancelled()){
                return null;
            }
            Thread.currentThread().setName(DeleteCapdSessionIdTask.class.getSimpleName());
            mCapdAlertsSearchManager.deleteCapdSessionId(capdSessionId);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            logger.info("Capd SessionId :" + capdSessionId + "deleted");
        }
    }

    private GetCapdSessionIdTask mGetCapdSessionIdTask;
    private GetPdfTask mGetPdfTask;
    private CapdAlertsTask mGetCapdAlertsTask;
    private DeleteCapdSessionIdTask mDeleteCapdSessionIdTask;

    /**
     * Listens for the audio-becoming-noisy broadcast, which the system sends when output is about
     * to move from a headset to the speaker.
     */
    private class AudioRouteChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (AudioManager.ACTION_AUDIO_BECOMING_NOISY.equals(intent.getAction())) {
                logger.info("audio is too noicy");
                alertPhysicianOnAudioRouteChange();
            }
        }
    }


    /**
     * Sets and shows Animation on Alerts button
     */
    private void animateCapdButton() {
        // Fades the button from fully opaque to transparent over 2000 ms and back, without end,
        // until showAlertDialog or an empty alert list clears the animation.
        Animation anim = new AlphaAnimation(1.0f, 0.0f);
        anim.setDuration(2000);
        anim.setInterpolator(new LinearInterpolator());
        anim.setRepeatCount(Animation.INFINITE);
        anim.setRepeatMode(Animation.REVERSE);
        alertsButton.startAnimation(anim);
    }

    /**
     * Resolves a version conflict between the local and server copies. Residents, when IsResident
     * parses as true, get a single OK button that takes the server copy. Other users choose
     * between downloading the server copy and pushing the local one. Neither dialog can be
     * cancelled, so one branch always runs.
     */
    private void alertOnVersionConflict(final Document document) {
        Boolean isResident = false;

        // Boolean.valueOf treats any value other than 'true', ignoring case, as false, so a
        // missing or odd setting takes the non-resident path.
        UserSetting setting = loginManager.getCurrentUser().getSettings().get("IsResident");
        if (setting != null) {
            isResident = Boolean.valueOf(setting.getValue());
        }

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

        // Ignored while disabled by a running sign, a running send or the exit dialog. While
        // recording the tap is ignored too, so the user stops dictation first. A new document gets
        // the exit dialog without discard, an edited one gets it with discard, and an untouched
        // one just closes.
        if (!backButtonEnabled) {
            return;
        }
        logger.debug("allow dictation:" + allowDictation);
        if (allowDictation) {

            if (captureHelper != null && captureHelper.isRecording()) {
                return;
            }
        }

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

    /**
     * Asks for a job note and stores it on the document. Done is disabled after show(), because
     * AlertDialog creates its buttons only when shown, and the watcher then turns it on or off as
     * the field gains or loses text.
     */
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
                                // The note is written inside the lock taken here: lock, load,
                                // prepare an updater, set the note, apply it, then unlock, in that
                                // order.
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
        rejectDialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
    }

    /**
     * Asks the page whether any section is empty, sending isDefaultSectionHidden as the quoted
     * text 'true' or 'false'. An answer of false marks the check passed and re-enters
     * performDocumentChecksAndSign; anything else goes to showAlertForAnyEmptySection.
     */
    private void checkAllEmptySections() {
        ischeckingSections = true;
         webView.evaluateJavascript("hasEmptySections('" + isDefaultSectionHidden + "');", new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String emptySectionsFound) {
                logger.info("SIGN_TAPPED", "document empty section check triggered");
                ischeckingSections = false;
                if (emptySectionsFound.equalsIgnoreCase("false")) {
                    ignoreAllEmptySections = true;
                    performDocumentChecksAndSign();
                } else
                    showAlertForAnyEmptySection();
            }
        });
    }

    /**
     * Asks the page whether any field placeholder is still empty. False marks the check passed and
     * re-enters the sign checks; anything else goes to showAlertForAnyEmptyFields.
     */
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

    /**
     * Sends the mandatory heading texts as a JSON array inside a quoted JavaScript string.
     * Example: headings [Plan] give hasEmptyMandatorySection("[\"Plan\"]"). With no mandatory
     * headings nothing is sent and ischeckingSections stays false, so performDocumentChecksAndSign
     * goes straight on to the next check in the same pass.
     */
    private void checkEmptyMandatorySections() {
        ArrayList<String> mandatorySectionsHeadingList = getMandatorySectionHeadings();
        if (mandatorySectionsHeadingList.size() > 0) {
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

    /**
     * Creates a fresh capture helper and subscribes to permission results before asking for the
     * microphone, so the answer is not missed; the subscription ends when the activity stops.
     * Granted starts the session and marks that leaving must conclude it. Denied shows a dialog
     * whose only button closes the screen.
     */
    private void checkPermissionAndCreateSession(final boolean updateToDownloadedFiles) {

        logger.debug("calling function checkPermissionAndCreateSession");

        captureHelper = DependencyInjectionDelegate.getDocumentDataComponent().interactiveCaptureHelper();

        permissionChecker.getPermissionObservable()
                .compose(bindUntilEvent(ActivityEvent.STOP)) // observe until that is stopped
                .subscribe(new Action1<Pair<String, PermissionChecker.Result>>() {
                    @Override
                    public void call(Pair<String, PermissionChecker.Result> pair) {
                        if (pair.first.equals(Manifest.permission.RECORD_AUDIO)) {
                            if (pair.second == PermissionChecker.Result.Allowed) {
                                concludeNeededOnStop = true;
                                createAndStartSession(updateToDownloadedFiles);

                            } else if (pair.second == PermissionChecker.Result.Denied) {

                                // user has denied microphone permission; show a dialog and finish on OK
                                AlertDialog.Builder builder = new AlertDialog.Builder(FESRDictationActivity.this);
                                builder.setNeutralButton(R.string.string_ok, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        finishActivity();
                                    }
                                });

                                AlertDialog dialog = builder.create();
                                dialog.setCancelable(false);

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

    /**
     * The SectionTitleMaxChars value is written into the script as a bare number argument. The
     * page answers with a section index, negative when every title fits: -1 marks the check passed
     * and re-enters, while 2 opens the alert whose Fix moves to section 2. With no setting the
     * check is skipped for this pass and no flag is set.
     */
    private void checkSectionTitleExceedAllowedLimit() {
        ischeckingSections = true;

        UserSetting setting = DependencyInjectionDelegate.getDataAccessComponent().loginManager()
                .getCurrentUser().getSettings().get("SectionTitleMaxChars");
        if (setting != null ) {
            webView.evaluateJavascript("doesAnyTitleLengthExceed(" + setting.getValue() + ");", new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String titleExceedLengthValue) {
                    logger.info("SIGN_TAPPED", "document section title length check triggered");
                    ischeckingSections = false;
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

    /**
     * Runs the page's spelling check only when CheckSpellingAndGrammarOnSign is 'true'.
     * Boolean.valueOf on the answer counts only 'true' as errors found. Otherwise, or when the
     * check is off, the flag is set and the checks re-enter.
     */
    private void checkSpellingErrors() {
        // check if spelling & grammar check on sign is enabled in the user settings
        ischeckingSections = true;

        // get the Boolean
        UserSetting setting = DependencyInjectionDelegate.getDataAccessComponent().loginManager()
                .getCurrentUser().getSettings().get("CheckSpellingAndGrammarOnSign");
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
            ignoreSpellCheckErrors = true;
            ischeckingSections = false;
            performDocumentChecksAndSign();
        }
    }

    /**
     * Stops recording, shows the non-cancellable concluding spinner, and runs
     * ConcludeSessionCallable on an io thread with both runnables handed to it.
     */
    private void concludeSession(Runnable afterSuccess, Runnable afterFailure) {
        logger.debug("concludeSession");
        stopRecording();
        showConcludingSpinner(true);

        ConcludeSessionCallable callable = new ConcludeSessionCallable(this,afterSuccess,afterFailure);

        Observable.defer(callable)
                .subscribeOn(Schedulers.io())
                .subscribe();
    }

    /**
     * Starts a new cursor context with a new UUID, a page call that records the cursor under that
     * id, and an audio tag at the current audio position with the same id. Later dictation results
     * carry the id of the context they belong to. Does nothing without dictation rights.
     */
    final void contextChanged(final boolean promptForOneShotDictation) {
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

    /**
     * Starts a session in two steps. On a computation thread it waits under cdsJobLock while
     * concludeNeeded is true, claims the flag for the new session, and for a conflict download
     * swaps in the downloaded audio and CDA. Back on the main thread, unless the activity is gone,
     * it opens the speech session, subscribes to its streams, and loads the editor page and
     * normals.
     */
    private void createAndStartSession(final boolean updateToDownloadedFiles) {
        showLoadingSpinner(true);
        captureHelper.setDelegate(this);

        Observable.defer(new Func0<Observable<Void>>() {
            @Override
            public Observable<Void> call() {
                cdsJobLock.lock();
                try {
                    logger.info("Acquired lock in createAndStartSession to wait:" + concludeNeeded.get());
                    // wait until a pending conclude has finished
                    while (concludeNeeded.get()) {
                        concludeFinishedCondition.await();
                        logger.debug("waiting");
                    }
                    logger.info("Wait in createAndStartSession is over");

                    // Claimed while still holding the lock: cdsReady is false until the connection
                    // result arrives, and concludeNeeded is true so the next start waits.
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
                return Observable.just((Void) null);
            }
        })
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Void>() {
                    @Override
                    public void call(Void v) {
                        // The activity may have been destroyed while the background step waited,
                        // and then nothing is bound to it.
                        if (!isDestroyed()) {
                            createSessionForDictation();
                            waitForSessionReadiness();
                            handleDictationResults();
                            handleInteractiveCommandResults();
                            handleAudioProcessingStatusUpdates();
                            handleCloudConnectionLossUpdates();

                            // After a return from the background, the page and normals already
                            // show the document, so only the spinner is cleared.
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


	/**
	 * Opens the speech connection for the document. Both the success and the error callbacks set
	 * cdsReady and signal cdsReadyCondition, so a waiter is released either way; only success
	 * marks isSessionReady. On error the toolbar buttons are restored and a non-cancellable dialog
	 * closes the screen.
	 */
	private void createSessionForDictation() {
		logger.info("createSessionForDictation");
		Document document = documentManager.getDocument(localDocumentId);

		// need to wait for connection before starting any dictation tasks
		captureHelper.createSessionForDictation(document)
			.compose(bindUntilEvent(ActivityEvent.STOP))
			.subscribeOn(Schedulers.computation())
			.subscribe(new Action1<Object>() {

			@Override
			public void call(Object args) {
				logger.info("Connection is ready");
				cdsJobLock.lock();
				try {
					logger.info("Acquired lock in createSessionForDictation to signal");
					cdsReady.set(true);
					cdsReadyCondition.signal();
				} finally {
					cdsJobLock.unlock();
					isSessionReady = true;
				}
			}
		}, new Action1<Throwable>() {

			@Override
			public void call(Throwable t) {
				logger.error("Failed to get connection", t);
				cdsJobLock.lock();
				try {
					logger.info("Acquired lock in createSessionForDictation error block to signal");
					cdsReady.set(true);
					cdsReadyCondition.signal();
				} finally {
					cdsJobLock.unlock();
				}
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						enableToolbarButtons();
						AlertDialog.Builder builder = new AlertDialog.Builder(FESRDictationActivity.this);
						builder.setPositiveButton(R.string.string_ok, new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								finishActivity();
							}
						});
						AlertDialog dialog = builder.create();
						String message = getString(R.string.error_fesr_dictation_no_connection).replace(getString(R.string.title_activity_nav), getString(R.string.app_name));
						dialog.setMessage(message);
						dialog.setCancelable(false);
						dialog.show();
					}
				});
			}

		});
	}

	/**
	 * Deletes the stored document and closes the screen; concludeNeededOnStop is cleared first, so
	 * onStop does not conclude.
	 */
	private void deleteDocument() {
		logger.info("Deleting document " + localDocumentId);
		documentManager.deleteDocument(localDocumentId);
		concludeNeededOnStop = false;
		finishActivity();
	}

	/**
	 * Chooses where recognized text goes. An empty or null context id, or one equal to
	 * currentContextId ignoring case, inserts contingently at the live cursor; any other id
	 * inserts at the older captured position. Example: with current 'abc', result 'ABC' is
	 * contingent and result 'xyz' goes to position xyz. Send and sign become available afterwards.
	 */
	private void dictationResult(String result, String contextId) {
		logger.debug("Current context is " + currentContextId + " and result's context is " + contextId);

		if (TextUtils.isEmpty(contextId) || (contextId.length() > 0 && currentContextId.equalsIgnoreCase(contextId))) {
			performInsertText(result, contextId, gson.toJson(contextPair), true);
		} else {
			performInsertText(result, contextId, gson.toJson(contextPair), false);
		}
		enableSendButton(true);
		enableSignButton(true);
	}

	/**
	 * Shows the send-to-transcription item only when CanSendToTranscription is 'true' and the
	 * caller enables it; a missing setting keeps it hidden. Before the options menu exists this
	 * does nothing.
	 */
	private void enableSendButton(boolean enabled) {
		if (optionsMenu != null) {
			UserSetting settingCanSendToTranscription = loginManager.getCurrentUser().getSettings().get("CanSendToTranscription");
			boolean userCanSendToMT = (settingCanSendToTranscription != null) ? Boolean.valueOf(settingCanSendToTranscription.getValue()) : false;

			if (userCanSendToMT && enabled) {
				optionsMenu.findItem(R.id.action_send_dictation_fesr_MT).setVisible(true);
			} else {
				optionsMenu.findItem(R.id.action_send_dictation_fesr_MT).setVisible(false);
			}
		}
	}

	private void enableSignButton(boolean enabled) {
		if (optionsMenu != null) {
			optionsMenu.findItem(R.id.action_sign_dictation_fesr).setVisible(enabled);
		}
	}

	/**
	 * Shows send only when the document has an audio file with non-zero length, and sign only when
	 * it has saved CDA. Neither is hidden here, so earlier visibility stays. The back button is
	 * always re-enabled.
	 */
	final void enableToolbarButtons() {
		if (allowDictation) {
			Document document = documentManager.getDocument(localDocumentId);

			if (audioFileHelper.haveAudioForDocument(document) && document.getAudioLength() > 0) {
				enableSendButton(true);
			}

			if (document.getCdaLength() > 0) {
				enableSignButton(true);
			}
		}
		backButtonEnabled = true;
	}

	/**
	 * Several success, error and dialog paths may call this; a call while finishing or destroyed
	 * is skipped, so finish runs once.
	 */
	private void finishActivity() {
		if (!(isFinishing() || isDestroyed())) {
			finish();
		}
	}

	/**
	 * Asks the page for its CDA from any thread by posting to the UI thread. The script's direct
	 * result is ignored. The CDA itself arrives later through the bridge's gotCDAFromEditor, or a
	 * failure through failedToGetCDAFromEditor; both end in cdaSaveFinished.
	 */
	final void getCDAFromEditor() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				webView.evaluateJavascript("getCdaFromThinEditor();", new ValueCallback<String>() {
					@Override
					public void onReceiveValue(String data) {
						logger.info("getCdaFromThinEditor() called");
					}
				});
			}
		});
	}

	/**
	 * Takes the page's current plain text and starts a CapdAlertsTask with it. The text arrives
	 * JSON-encoded with its quotes, which CapdAlertsTask strips.
	 */
	private void getCdaTextNFetchAlerts() {

		String cdaJavascript = "getCurrentTextInBrowser()";
		webView.evaluateJavascript(cdaJavascript, new ValueCallback<String>() {
			@Override
			public void onReceiveValue(String data) {
				logger.debug("text received to send to capd " + data);
				mGetCapdAlertsTask = new CapdAlertsTask();
				mGetCapdAlertsTask.execute(data);
			}
		});
	}

	/**
	 * Texts of the worktype headings marked mandatory, in heading order; empty when the worktype
	 * has no heading list or none is mandatory.
	 */
	private ArrayList<String> getMandatorySectionHeadings () {
		Document document = documentManager.getDocument(localDocumentId);
		ArrayList<String> mandatoryHeadingList = new ArrayList<>();
		Optional<List<DocumentHeading>> optionalHeadingList =  document.getWorktype().getHeadings();
		if (optionalHeadingList.isPresent()) {
			List<DocumentHeading> headingList = optionalHeadingList.get();
			if (headingList.size() > 0) {
				for(DocumentHeading heading : headingList) {
					if (heading.getMandatory()) {
						mandatoryHeadingList.add(heading.getText());
					}
				}
			}
		}
		return mandatoryHeadingList;
	}

	/**
	 * Mandatory ADT items whose value is null or empty; a document without ADT items gives an
	 * empty list.
	 */
	private ArrayList<ADTData> getMissingMandatoryItems() {
		ArrayList<ADTData> missingMandatoryDocumentItems = new ArrayList<>();
		Document document = documentManager.getDocument(localDocumentId);
		if (document.getAdtDataItems() != null) {
			for (ADTData item : document.getAdtDataItems()) {
				if (item.getMandatory() && (item.getValue() == null || (item.getValue() != null && item.getValue().length() == 0))) {
					missingMandatoryDocumentItems.add(item);
				}
			}
		}

		return missingMandatoryDocumentItems;
	}

	/**
	 * Reads paste text from the clipboard. Only the clip's first MIME type is checked, and only
	 * plain text or HTML is accepted. HTML is returned when it holds the editor's cda-section
	 * marker, so copied sections keep their structure; otherwise the first item's plain text is
	 * used. Returns null for an empty clipboard or other types.
	 */
	private String getTextFromClipboard() {
		ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
		// Gets the ClipboardManager

		if (!clipboard.hasPrimaryClip()) {
			return null;
		}

		if (clipboard.getPrimaryClipDescription().getMimeTypeCount() > 0) {
			String mimeType = clipboard.getPrimaryClipDescription().getMimeType(0);
			if (mimeType.equals(ClipDescription.MIMETYPE_TEXT_PLAIN) || mimeType.equals(ClipDescription.MIMETYPE_TEXT_HTML)) {
				String htmlText = clipboard.getPrimaryClip().getItemAt(0).getHtmlText();
				if (htmlText != null && htmlText.contains("cda-section")) {
					return clipboard.getPrimaryClip().getItemAt(0).getHtmlText();
				} else {
					return clipboard.getPrimaryClip().getItemAt(0).getText().toString();
				}
			}
		}
		return null;
	}

	/**
	 * Shows the recognizer-busy progress bar while the stream reports true and hides it on false,
	 * until the activity stops.
	 */
	private void handleAudioProcessingStatusUpdates() {
		logger.debug("handleAudioProcessingStatusUpdates");
		captureHelper.getAudioProcessingStatusObservable()
			.compose(this.bindUntilEvent(ActivityEvent.STOP))
			.subscribeOn(Schedulers.newThread())
			.observeOn(AndroidSchedulers.mainThread())
			.subscribe(new Action1<Boolean>() {
				@Override
				public void call(Boolean busy) {
					progressBar.setVisibility(busy ? View.VISIBLE : View.INVISIBLE);
				}
			});
	}

	/**
	 * On each connection-loss event, whatever its value, stops recording, shows a toast, vibrates
	 * for one second and disables the toolbar. onNetworkRestored or the network receiver enables
	 * it again.
	 */
	private void handleCloudConnectionLossUpdates() {
		logger.debug("handleCloudConnectionLossUpdates");
		captureHelper.getCloudConnectionLossObservable()
				.compose(this.bindUntilEvent(ActivityEvent.STOP))
				.subscribeOn(Schedulers.newThread())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new Action1<Boolean>() {
					@Override
					public void call(Boolean conn) {
						stopRecording();
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								logger.info("Error lost connection to cloud");
								Toast.makeText(getApplicationContext(), "Error: Lost connection to cloud...reconnecting", Toast.LENGTH_LONG).show();
								Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
								v.vibrate(1000);
								enableToolbar(false);
							}

						});
					}
				});
	}

	/**
	 * Feeds each recognized text, with its context id, to dictationResult on the main thread until
	 * the activity stops.
	 */
	private void handleDictationResults() {
		logger.debug("handleDictationResults");
		captureHelper.getDictationResultObservable()
			.compose(this.bindUntilEvent(ActivityEvent.STOP))
			.subscribeOn(Schedulers.io())
			.observeOn(AndroidSchedulers.mainThread())
			.subscribe(new Action1<org.apache.commons.lang3.tuple.Pair<String, String>>() {
				@Override
				public void call(org.apache.commons.lang3.tuple.Pair<String, String> textAndContext) {
					logger.debug("Dictation result "  + textAndContext);
					dictationResult(textAndContext.getLeft(), textAndContext.getRight());
				}
			});
	}

	/**
	 * Passes each voice command, with its spoken text, resolved command and parameters, to
	 * interactiveCommand on the main thread until the activity stops.
	 */
	private void handleInteractiveCommandResults() {
		logger.debug("handleInteractiveCommandResults");
		captureHelper.getInteractiveResultObservable()
			.compose(this.bindUntilEvent(ActivityEvent.STOP))
			.subscribeOn(Schedulers.io())
			.observeOn(AndroidSchedulers.mainThread())
			.subscribe(new Action1<Triple<String, String, Map<String, String>>>() {
				@Override
				public void call(Triple<String, String, Map<String, String>> resultsTriplet) {
					logger.debug("Interactive command result "  + resultsTriplet);
					interactiveCommand(resultsTriplet.getLeft(), resultsTriplet.getMiddle(), resultsTriplet.getRight());
				}
			});
	}

	/**
	 * Returns true when a dialog was shown and signing must wait. Returns false when signing may
	 * go on: the setting is missing or "yes", the setting value is unrecognised, or the date of
	 * service is not in the future.
	 */
	private boolean hasFutureDos() {
		UserSetting futureDOSSetting = loginManager.getCurrentUser().getSettings().get("AllowSignWithFutureDOS");
		android.app.AlertDialog.Builder dialogBuilder = new android.app.AlertDialog.Builder(this);
		HandleMandatoryAdt mandatoryAdtHandler = new HandleMandatoryAdt();
		Document document = documentManager.getDocument(localDocumentId);
		ADTDataManager dataManager = DependencyInjectionDelegate.getDataAccessComponent().adtDataManager();
		ADTData dateOfService = null;
		// The first ADT item whose HL7 identifier is the date-of-service identifier; it stays null
		// when none matches.
		if (document.getAdtDataItems() != null) {
			for (ADTData item : document.getAdtDataItems()) {
				if (item.getHl7Identifier().equals(ADTDataManager.dateOfServiceHl7)) {
					dateOfService = item;
					break;
				}
			}
		}
		if (dataManager.isDateOfServiceInFuture(dateOfService)) {
			ArrayList<ADTData> dateOfServiceItem = new ArrayList<>();
			dateOfServiceItem.add(dateOfService);
			// A missing setting or 'yes' lets signing go on. 'no' shows a dialog whose Done only
			// updates the ADT data. 'warn' adds Ignore, which marks the check passed and re-enters
			// the sign checks.
			if (futureDOSSetting == null || futureDOSSetting.getValue().equalsIgnoreCase("yes")) {
				return false;
			} else if (futureDOSSetting.getValue().equalsIgnoreCase("no")) {
				dialogBuilder.setPositiveButton(getText(R.string.string_done), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int i) {
						updatedADTItems = mandatoryAdtHandler.updateAdt(localDocumentId);
					}
				});
				android.app.AlertDialog alertDialog = dialogBuilder.create();
				mandatoryAdtHandler.showMissingMandatoryAdtAlert(alertDialog, dateOfServiceItem, this);
				return true;
			} else if (futureDOSSetting.getValue().equalsIgnoreCase("warn")) {
				dialogBuilder.setNegativeButton(getText(R.string.string_ignore), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int i) {
						ignoreFutureDOS = true;
						performDocumentChecksAndSign();
					}
				});
				dialogBuilder.setPositiveButton(getText(R.string.string_done), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int i) {
						updatedADTItems = mandatoryAdtHandler.updateAdt(localDocumentId);
					}
				});
				android.app.AlertDialog alertDialog = dialogBuilder.create();
				alertDialog.setCancelable(false);
				mandatoryAdtHandler.showMissingMandatoryAdtAlert(alertDialog, dateOfServiceItem, this);
				return true;
			}
		}
		return false;
	}

	/**
	 * Hides the editor's default section header on the UI thread when the worktype has no headings
	 * to show. An empty heading list sets isDefaultSectionHidden, an absent list clears it, and a
	 * non-empty list changes nothing.
	 */
	private void hideDefaultSectionTitle() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Document document = documentManager.getDocument(localDocumentId);
				if (document == null) {
					return;
				}
				Optional<List<DocumentHeading>> optionalSectionHeadingList = document.getWorktype().getHeadings();
				if (optionalSectionHeadingList.isPresent()) {
					List<DocumentHeading> sectionHeadingList = optionalSectionHeadingList.get();
					if (sectionHeadingList.size() == 0) {
						isDefaultSectionHidden = true;
						logger.info("going to hide the extraneous default section header");
						webView.evaluateJavascript("hideDefaultSectionTitleHeader()", null);
					}
				} else {
					isDefaultSectionHidden = false;
					logger.info("going to hide the extraneous default section header");
					webView.evaluateJavascript("hideDefaultSectionTitleHeader()", null);
				}
			}
		});
	}

    /**
     * Inserts the normal's content into the document, or replaces the document with it.
     *
     * @param normal The Normal
     * @param replaceDocument whether the document is replaced by the normal
     */
    final void insertNormal(Normal normal, final boolean replaceDocument) {
        showNormalSpinner(true);
        // Content is fetched on an io thread and the callback stays on that thread, so the
        // spinner, dialog and WebView work below is posted to the UI thread.
        normalsManager.getContent(normal).compose(bindUntilEvent(ActivityEvent.STOP)).subscribeOn(Schedulers.io()).subscribe(new Action1<Optional<NormalContent>>() {
            @Override
            public void call(final Optional<NormalContent> optionalNormalContent) {
                if (!optionalNormalContent.isPresent()) {
                    logger.error("Couldn't get content for " + normal);

                    // Tell the user
                    FESRDictationActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showNormalSpinner(false);
                            showNormalNoContentAlert();
                        }
                    });

                    return;
                }
                // dirty is set as soon as content exists, before the page has inserted it.
                dirty = true;
                NormalContent normalContent = optionalNormalContent.get();
                logger.debug("Normal content: " + normalContent.getContent());
                // The content is escaped for a double-quoted JavaScript string first, so all later
                // text and every replacement value must be in escaped form. That is why the field
                // check looks for styleCode=\"field\" with escaped quotes.
                String content = StringEscapeUtils.escapeEcmaScript(normalContent.getContent());
                // Check whether the normal has any field elements
                final boolean hasFields = content.contains("styleCode=\\\"field\\\"");
                logger.info("Normal " + normal.getName() + " " + (hasFields? "has" : "doesn't have") + " fields");

                //Replace Normal ADT_ tags with their HL7 components
                String tempContent = content;
                // Replaces ADT_ tags with document data, and replaceAll reads each tag as a
                // regular expression. Suffixed tags go before the bare ADT_<name> tag, since the
                // bare one is their prefix. With name DOB, replacing ADT_DOB first would turn
                // ADT_DOB_AGE into a value followed by _AGE.
                if(content.contains("ADT_")){
                    Document document = documentManager.getDocument(localDocumentId);
                    List<ADTData> adtDataList = document.getAdtDataItems();
                    List<HL7Physician> hl7PhysicianList = document.getAdtPhysicians();
                    Locale locale = getResources().getConfiguration().locale;

                    if(adtDataList != null) {
                        for (ADTData adtData : adtDataList) {
                            logger.debug("Normal replacement: " + adtData);
                            //inject and format any built-in date replacements of ADT data:
                            String dateTag = "ADT_" + adtData.getDisplayName() + "_AGE";
                            // ADT_<name>_AGE becomes the age from the HL7 date plus '-year-old'.
                            // An unparseable date leaves a %%MISSING_DATA%%_AGE marker that is
                            // turned back into the tag below.
                            if (tempContent.contains(dateTag)) {
                                Date date = DateUtil.dateFromHl7String(adtData.getValue());
                                if (date != null) {
                                    tempContent = tempContent.replaceAll(dateTag, DateUtil.getAge(date) + "-year-old");
                                } else {
                                    tempContent = tempContent.replaceAll(dateTag, "%%MISSING_DATA%%_AGE");
                                }
                            }
                            // The three date tags differ only in DateFormat style: _STANDARDDATE
                            // uses SHORT, _SHORTDATE uses LONG and _LONGDATE uses FULL. Time is
                            // added when the item's display type is DateTime, and all use the
                            // device locale.
                            dateTag = "ADT_" + adtData.getDisplayName() + "_STANDARDDATE";
                            if (tempContent.contains(dateTag)) {
                                Date date = DateUtil.dateFromHl7String(adtData.getValue());
                                String dateString = null;
                                if (date != null) {
                                    java.text.DateFormat dateFormat;
                                    if (adtData.getDisplayDataType() == ADTDisplayDataType.DateTime) {
                                        dateFormat = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT, locale);
                                    } else {
                                        dateFormat = DateFormat.getDateInstance(DateFormat.SHORT, locale);
                                    }
                                    dateString = dateFormat.format(date);
                                }
                                if (!TextUtils.isEmpty(dateString)) {
                                    tempContent = tempContent.replaceAll(dateTag, scriptReplacement(markupText(dateString)));
                                } else {
                                    tempContent = tempContent.replaceAll(dateTag, "%%MISSING_DATA%%_STANDARDDATE");
                                }
                            }
                            dateTag = "ADT_" + adtData.getDisplayName() + "_SHORTDATE";
                            if (tempContent.contains(dateTag)) {
                                Date date = DateUtil.dateFromHl7String(adtData.getValue());
                                String dateString = null;
                                if (date != null) {
                                    java.text.DateFormat dateFormat;
                                    if (adtData.getDisplayDataType() == ADTDisplayDataType.DateTime) {
                                        dateFormat = DateFormat.getDateTimeInstance(DateFormat.LONG, DateFormat.LONG, locale);
                                    } else {
                                        dateFormat = DateFormat.getDateInstance(DateFormat.LONG, locale);
                                    }
                                    dateString = dateFormat.format(date);
                                }
                                if (!TextUtils.isEmpty(dateString)) {
                                    tempContent = tempContent.replaceAll(dateTag, scriptReplacement(markupText(dateString)));
                                } else {
                                    tempContent = tempContent.replaceAll(dateTag, "%%MISSING_DATA%%_SHORTDATE");
                                }
                            }
                            dateTag = "ADT_" + adtData.getDisplayName() + "_LONGDATE";
                            if (tempContent.contains(dateTag)) {
                                Date date = DateUtil.dateFromHl7String(adtData.getValue());
                                String dateString = null;
                                if (date != null) {
                                    java.text.DateFormat dateFormat;
                                    if (adtData.getDisplayDataType() == ADTDisplayDataType.DateTime) {
                                        dateFormat = DateFormat.getDateTimeInstance(DateFormat.FULL, DateFormat.FULL, locale);
                                    } else {
                                        dateFormat = DateFormat.getDateInstance(DateFormat.FULL, locale);
                                    }
                                    dateString = dateFormat.format(date);
                                }
                                if (!TextUtils.isEmpty(dateString)) {
                                    tempContent = tempContent.replaceAll(dateTag, scriptReplacement(markupText(dateString)));
                                } else {
                                    tempContent = tempContent.replaceAll(dateTag, "%%MISSING_DATA%%_LONGDATE");
                                }
                            }
                            // Bare tag: the parsed value is preferred, gender codes m and f are
                            // spelled out, and the raw value is the fallback. The text is
                            // XML-escaped and then script-escaped; a blank value leaves a marker.
                            String tag = "ADT_" + adtData.getDisplayName();
                            String replacement = adtData.getParsedValue();
                            // The gender field holds the gender code; map it to a word.
                            if( ADTDataManager.genderHl7.equals(adtData.getHl7Identifier())) {
                                if("m".equalsIgnoreCase(adtData.getValue())) {
                                    replacement = "male";
                                }
                                if( "f".equalsIgnoreCase(adtData.getValue())) {
                                    replacement = "female";
                                }
                            }
                            if( TextUtils.isEmpty(replacement)) {
                                replacement = adtData.getValue();
                            }
                            if (!TextUtils.isEmpty(replacement)) {
                                tempContent = tempContent.replaceAll(tag, scriptReplacement(markupText(replacement)));
                            } else {
                                tempContent = tempContent.replaceAll(tag, "%%MISSING_DATA%%");
                            }
                            // Turns every marker back into this item's tag, so a missing value
                            // keeps its visible tag for the final pass. Example: with no DOB,
                            // %%MISSING_DATA%%_AGE becomes ADT_DOB_AGE and then 'Missing Data -
                            // ADT_DOB_AGE'.
                            tempContent = tempContent.replaceAll("%%MISSING_DATA%%", "ADT_" + adtData.getDisplayName());
                        }
                    }
                    //Physician name and address
                    if(hl7PhysicianList != null) {
                        // Physician tags follow the same longest-suffix-first rule:
                        // _NAMEANDADDRESS, then _ADDRESS, _NAME and the bare tag.
                        for (HL7Physician hl7Physician : hl7PhysicianList) {
                            logger.debug("Normal replacement: " + hl7Physician);
                            String tag = "ADT_" + hl7Physician.getDisplayName() + "_NAMEANDADDRESS";
                            if (tempContent.contains(tag)) {
                                String replacement = null;
                                Physician physician = hl7Physician.getPhysician();
                                if (physician != null) {
                                    replacement = markupText(physician.getDisplayNameWithCredentials());
                                    if (!TextUtils.isEmpty(physician.getAddressLine1())) {
                                        if (TextUtils.isEmpty(replacement)) {
                                            replacement = markupText(physician.getAddressLine1());
                                        } else {
                                            replacement += "<br/>" + markupText(physician.getAddressLine1());
                                        }
                                    }
                                    if (!TextUtils.isEmpty(physician.getAddressLine2())) {
                                        if (TextUtils.isEmpty(replacement)) {
                                            replacement = markupText(physician.getAddressLine2());
                                        } else {
                                            replacement += "<br/>" + markupText(physician.getAddressLine2());
                                        }
                                    }
                                    if (!TextUtils.isEmpty(physician.getAddressLine3())) {
                                        if (TextUtils.isEmpty(replacement)) {
                                            replacement = markupText(physician.getAddressLine3());
                                        } else {
                                            replacement += "<br/>" + markupText(physician.getAddressLine3());
                                        }
                                    }
                                    if (!TextUtils.isEmpty(physician.getAddressLine4())) {
                                        if (TextUtils.isEmpty(replacement)) {
                                            replacement = markupText(physician.getAddressLine4());
                                        } else {
                                            replacement += "<br/>" + markupText(physician.getAddressLine4());
                                        }
                                    }
                                }
                                if (!TextUtils.isEmpty(replacement)) {
                                    tempContent = tempContent.replaceAll(tag, scriptReplacement(replacement));
                                } else {
                                    tempContent = tempContent.replaceAll(tag, "%%MISSING_DATA%%_NAMEANDADDRESS");
                                }
                            }
                            // Address lines only, joined the same way, without the name.
                            tag = "ADT_" + hl7Physician.getDisplayName() + "_ADDRESS";
                            if (tempContent.contains(tag)) {
                                String replacement = null;
                                Physician physician = hl7Physician.getPhysician();
                                if (physician != null) {
                                    if (!TextUtils.isEmpty(physician.getAddressLine1())) {
                                        replacement = markupText(physician.getAddressLine1());
                                    }
                                    if (!TextUtils.isEmpty(physician.getAddressLine2())) {
                                        if (TextUtils.isEmpty(replacement)) {
                                            replacement = markupText(physician.getAddressLine2());
                                        } else {
                                            replacement += "<br/>" + markupText(physician.getAddressLine2());
                                        }
                                    }
                                    if (!TextUtils.isEmpty(physician.getAddressLine3())) {
                                        if (TextUtils.isEmpty(replacement)) {
                                            replacement = markupText(physician.getAddressLine3());
                                        } else {
                                            replacement += "<br/>" + markupText(physician.getAddressLine3());
                                        }
                                    }
                                    if (!TextUtils.isEmpty(physician.getAddressLine4())) {
                                        if (TextUtils.isEmpty(replacement)) {
                                            replacement = markupText(physician.getAddressLine4());
                                        } else {
                                            replacement += "<br/>" + markupText(physician.getAddressLine4());
                                        }
                                    }
                                }
                                if (!TextUtils.isEmpty(replacement)) {
                                    tempContent = tempContent.replaceAll(tag, scriptReplacement(replacement));
                                } else {
                                    tempContent = tempContent.replaceAll(tag, "%%MISSING_DATA%%_ADDRESS");
                                }
                            }
                            tag = "ADT_" + hl7Physician.getDisplayName() + "_NAME";
                            if (tempContent.contains(tag)) {
                                String replacement = null;
                                Physician physician = hl7Physician.getPhysician();
                                if (physician != null) {
                                    replacement = markupText(physician.getDisplayNameWithCredentials());
                                }
                                if (!TextUtils.isEmpty(replacement)) {
                                    tempContent = tempContent.replaceAll(tag, scriptReplacement(replacement));
                                } else {
                                    tempContent = tempContent.replaceAll(tag, "%%MISSING_DATA%%_NAME");
                                }
                            }
                            tag = "ADT_" + hl7Physician.getDisplayName();
                            if (tempContent.contains(tag)) {
                                String replacement = null;
                                Physician physician = hl7Physician.getPhysician();
                                if (physician != null) {
                                    replacement = markupText(physician.getDisplayNameWithCredentials());
                                }
                                if (!TextUtils.isEmpty(replacement)) {
                                    tempContent = tempContent.replaceAll(tag, scriptReplacement(replacement));
                                } else {
                                    tempContent = tempContent.replaceAll(tag, "%%MISSING_DATA%%");
                                }
                            }
                            //catch any unknown HL7 data
                            tempContent = tempContent.replaceAll("%%MISSING_DATA%%", "ADT_" + hl7Physician.getDisplayName());
                        }
                    }
                    //as a cautionary measure, if anything has a replacement token in it then scratch it out
                    tempContent = tempContent.replaceAll("ADT_","Missing Data - ADT_");
                }
                final String escapedContent = tempContent;

                // Now perform the actual DOM insertion--this requires interaction with the UI thread
                FESRDictationActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Builds the page call on the UI thread. The arguments are the escaped
                        // normal name, the escaped content, whether it has fields, and a package
                        // flag that is true when the content has a <title> element, with or
                        // without a status attribute. insertNormal takes one more argument, always
                        // false here.
                        String script;
                        String normalName = StringEscapeUtils.escapeEcmaScript(normal.getName());
                        if( replaceDocument) {
                            script = "replaceDocumentWithNormal(\"" + normalName + "\", \"" + escapedContent + "\", "
                                    + (hasFields ? "true" : "false") + ",false);";
                            // A normal with a <title> element is passed as a package
                            if ( escapedContent.contains("<title>") ||  escapedContent.contains("<title mm:status=")) {
                                script = "replaceDocumentWithNormal(\"" + normalName + "\", \"" + escapedContent + "\", "
                                        + (hasFields ? "true" : "false") + ",true);";
                            }
                            webView.evaluateJavascript(script, new ValueCallback<String>() {
                                @Override
                                public void onReceiveValue(String value) {
                                    logger.info("replaceDocumentWithNormal() called");
                                }
                            });
                        } else {
                            script = "insertNormal(\"" + normalName + "\", \"" + escapedContent + "\", "
                                    + (hasFields ? "true" : "false") + ",false,false);";
                            // A normal with a <title> element is inserted as a package
                            if ( escapedContent.contains("<title>") ||  escapedContent.contains("<title mm:status=")) {
                                script = "insertNormal(\"" + normalName + "\", \"" + escapedContent + "\", "
                                        + (hasFields ? "true" : "false") + ",true,false);";
                            }
                            webView.evaluateJavascript(script, new ValueCallback<String>() {
                                @Override
                                public void onReceiveValue(String value) {
                                    logger.info("insertNormal() called");
                                }
                            });
                        }
                    }
                });
            }
        });
    }

    /**
     * XML-escapes a value for the normal's markup. Null passes through, so callers can still test
     * the result with TextUtils.isEmpty.
     */
    private static String markupText(String value) {
        return value == null ? null : StringEscapeUtils.escapeXml10(value);
    }

    /**
     * Prepares a value as a replaceAll replacement inside script-escaped content. It is first
     * escaped for a JavaScript string, then passed through Matcher.quoteReplacement so $ and
     * backslash stay literal. Example: 'a$b' is inserted as 'a$b' instead of being read as a group
     * reference.
     */
    private static String scriptReplacement(String value) {
        return Matcher.quoteReplacement(StringEscapeUtils.escapeEcmaScript(value));
    }
    /**
     * Runs one recognized voice command. commandId from the parameters selects an FESRCommand, and
     * an unknown id only logs. Most cases call one page function and, in its callback, start a new
     * cursor context with contextChanged(true), so later dictation lands where the command moved
     * the cursor. A toast 'Command "<spoken text>"' follows unless a case clears it.
     */
    private void interactiveCommand(String originalSpokenCommand,
                                        String newCommand, Map<String, String> parameters) {

// Process parameters for numTokens used:
            String commandId="";
            // numTokens stays 0 when the parameter is blank or not a number; only the
            // select-N-words commands use it.
            int numTokens=0;
            if (parameters != null) {
                commandId = parameters.get("commandId");
                String token = parameters.get("numTokens").trim();
                if (!TextUtils.isEmpty(token)) {
                    try {
                        numTokens = Integer.parseInt(token);
                    } catch (NumberFormatException e) {
                        logger.error("Couldn't convert to numTokens");
                    }
                }
            }
            Optional<FESRCommand> command = FESRCommand.getCommand(commandId);
            String commandToast = null;
            if (!command.isPresent()) {
                logger.error("User said unimplemented command \""
                        + originalSpokenCommand + "\", Parameters: " + parameters);
            } else {
                commandToast = originalSpokenCommand;
                switch (command.get()) {
                // All insertion/paragraph commands
                    case NEW_LINE:
                        // A new context and a leading space are added only when addNewLine does
                        // not answer 'error'.
                        webView.evaluateJavascript("addNewLine();", new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(String s) {
                            if(s.equalsIgnoreCase("error"))
                                logger.error("unable to add a new line");
                            else{
                                contextChanged(true);
                                webView.evaluateJavascript("$editor.insertText(' ');", null);
                                logger.info("new line added to the document ");
                            }

                        }
                    });
                        break;
                    // Unlike the new-line case, the answer is not checked; a context and a space
                    // always follow.
                    case TOGGLE_PARAGRAPH:
                        logger.info("Will invoke addNewParagraph()");
                        webView.evaluateJavascript("addNewParagraph();", new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(String s) {
                                contextChanged(true);
                                webView.evaluateJavascript("$editor.insertText(' ');", null);
                            logger.info("addNewParagraph called");
                        }
                    });
                    break;

                // Case toggling starts no new context.
                case TOGGLE_CASE:
                    logger.info("Will invoke toggleCase()");
                    webView.evaluateJavascript("toggleCase();", new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(String s) {
                            logger.info("toggleCase called");
                        }
                    });
                    break;

                case TOGGLE_SECTION:
                    logger.info("Will invoke addSectionAfter()");
                    webView.evaluateJavascript("addSectionAfter(\" \");", new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(String s) {
                            contextChanged(true);
                            logger.info("addSectionAfter('') called");
                        }
                    });
                    break;


                // Each cursor-movement case passes its boolean as written and ends with
                // contextChanged(true) in the callback, after the page has moved the cursor, so
                // the captured context is the new position.
                case CURSOR_END_NEXT_SECTION:
                    logger.info("Will invoke moveCursorToBodyOfNextSection()");
                    webView.evaluateJavascript("moveCursorToBodyOfNextSection(true);", new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(String s) {
                            contextChanged(true);
                            logger.info("moveCursorToBodyOfNextSection(false) called");
                        }
                    });
                    break;
                case CURSOR_BEGIN_NEXT_SECTION:
                    logger.info("Will invoke moveCursorToBodyOfNextSection()");
                    webView.evaluateJavascript("moveCursorToBodyOfNextSection(false);", new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(String s) {
                            contextChanged(true);
                            logger.info("moveCursorToBodyOfNextSection(true) called");
                        }
                    });
                    break;
                case CURSOR_END_PREVIOUS_SECTION:
                    logger.info("Will invoke moveCursorToBodyOfPrevSection()");
                    webView.evaluateJavascript("moveCursorToBodyOfPrevSection(true);", new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(String s) {
                            contextChanged(true);
                            logger.info("moveCursorToBodyOfPrevSection(false) called");
                        }
                    });
                    break;
                case CURSOR_BEGIN_PREVIOUS_SECTION:
                    logger.info("Will invoke moveCursorToBodyOfPrevSection()");
                    webView.evaluateJavascript("moveCursorToBodyOfPrevSection(false)",
                            new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(String s) {
                            contextChanged(true);
                            logger.info("moveCursorToBodyOfPrevSection(true) called");
                        }
                    });
                    break;

                case CURSOR_END_SECTION:
                    logger.info("Will invoke moveCursorToBodyOfCurrentSection()");
                    webView.evaluateJavascript("moveCursorToBodyOfCurrentSection(true)",
                            new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(String s) {
                            contextChanged(true);
                            logger.info("moveCursorToBodyOfCurrentSection(false) called");
                        }
                    });
                    break;

                case CURSOR_BEGIN_SECTION:
                    logger.info("Will invoke moveCursorToBodyOfCurrentSection()");
                    webView.evaluateJavascript("moveCursorToBodyOfCurrentSection(false)",
                            new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(String s) {
                            contextChanged(true);
                            logger.info("moveCursorToBodyOfCurrentSection(true) called");
                        }
                    });
                    break;

                case CURSOR_BEGIN_SENTENCE:
                    logger.info("Will invoke moveCursorToCurrentSentence()");
                    webView.evaluateJavascript("moveCursorToCurrentSentence(true)",
                            new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(String s) {
                            contextChanged(true);
                            logger.info("moveCursorToCurrentSentence(true) called");
                        }
                    });
                    break;

                case CURSOR_END_SENTENCE:
                    logger.info("Will invoke moveCursorToCurrentSentence()");
                    webView.evaluateJavascript("moveCursorToCurrentSentence(false)",
                            new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(String s) {
                            contextChanged(true);
                            logger.info("moveCursorToCurrentSentence(false) called");
                        }
                    });
                    break;

                case CURSOR_BEGIN_NEXT_SENTENCE:
                    logger.info("Will invoke moveCursorToNextSentence()");
                    webView.evaluateJavascript("moveCursorToNextSentence(true)",
                            new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(String s) {
                            contextChanged(true);
                            logger.info("moveCursorToNextSentence(true) called");
                        }
                    });
                    break;

                case CURSOR_END_NEXT_SENTENCE:
                    logger.info("Will invoke moveCursorToNextSentence()");
                    webView.evaluateJavascript("moveCursorToNextSentence(false)",
                            new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(String s) {
                            contextChanged(true);
                            logger.info("moveCursorToNextSentence(false) called");
                        }
                    });
                    break;

                case CURSOR_BEGIN_PREVIOUS_SENTENCE:
                    logger.info("Will invoke moveCursorToPreviousSentence()");
                    webView.evaluateJavascript("moveCursorToPreviousSentence(true)",
                            new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(String s) {
                            contextChanged(true);
                            logger.info("moveCursorToPreviousSentence(true) called");
                        }
                    });
                    break;

                case CURSOR_END_PREVIOUS_SENTENCE:
                    logger.info("Will invoke moveCursorToPreviousSentence()");
                    webView.evaluateJavascript("moveCursorToPreviousSentence(false)",
                            new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(String s) {
                            contextChanged(true);
                            logger.info("moveCursorToPreviousSentence(false) called");
                        }
                    });
                    break;
                case CURSOR_BEGIN_PARAGRAPH:
                    logger.info("Will invoke moveCursorToCurrentParagraph()");
                    webView.evaluateJavascript("moveCursorToCurrentParagraph(true)",
                            new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(String s) {
                            contextChanged(true);
                            logger.info("moveCursorToCurrentParagraph(true) called");
                        }
                    });
                    break;

                case CURSOR_END_PARAGRAPH:
                    logger.info("Will invoke moveCursorToCurrentParagraph()");
                    webView.evaluateJavascript("moveCursorToCurrentParagraph(false)",
                            new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(String s) {
                            contextChanged(true);
                            logger.info("moveCursorToCurrentParagraph(false) called");
                        }
                    });
                    break;

                case CURSOR_BEGIN_NEXT_PARAGRAPH:
                    logger.info("Will invoke moveCursorToNextParagraph()");
                    webView.evaluateJavascript("moveCursorToNextParagraph(true)",
                            new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(String s) {
                            contextChanged(true);
                            logger.info("moveCursorToNextParagraph(true) called");
                        }
                    });
                    break;

                case CURSOR_END_NEXT_PARAGRAPH:
                    logger.info("Will invoke moveCursorToNextParagraph()");
                    webView.evaluateJavascript("moveCursorToNextParagraph(false)",
                            new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(String s) {
                            contextChanged(true);
                            logger.info("moveCursorToNextParagraph(false) called");
                        }
                    });
                    break;

                case CURSOR_BEGIN_PREVIOUS_PARAGRAPH:
                    logger.info("Will invoke moveCursorToPreviousParagraph()");
                    webView.evaluateJavascript("moveCursorToPreviousParagraph(true)",
                            new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(String s) {
                            contextChanged(true);
                            logger.info("moveCursorToPreviousParagraph(true) called");
                        }
                    });
                    break;

                case CURSOR_END_PREVIOUS_PARAGRAPH:
                    logger.info("Will invoke moveCursorToPreviousParagraph()");
                    webView.evaluateJavascript("moveCursorToPreviousParagraph(false)",
                            new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(String s) {
                            contextChanged(true);
                            logger.info("moveCursorToPreviousParagraph(false) called");
                        }
                    });
                    break;


                case CURSOR_END_DOCUMENT:
                    logger.info("Will invoke moveCursorToEndOfDocument()");
                    webView.evaluateJavascript("moveCursorToEndOfDocument()",
                            new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(String s) {
                            contextChanged(true);
                            logger.info("moveCursorToPreviousParagraph() called");
                        }
                    });
                    break;

                case CURSOR_BEGIN_LIST:
                    logger.info("Will invoke moveCursorToCurrentList()");
                    webView.evaluateJavascript("moveCursorToCurrentList(true)",
                            new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(String s) {
                            contextChanged(true);
                            logger.info("moveCursorToCurrentList(true) called");
                        }
                    });
                    break;
                case CURSOR_END_LIST:
                    logger.info("Will invoke moveCursorToCurrentList()");
                    webView.evaluateJavascript("moveCursorToCurrentList(false)",
                            new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(String s) {
                            contextChanged(true);
                            logger.info("moveCursorToCurrentList(false) called");
                        }
                    });
                    break;

                case CURSOR_BEGIN_NEXT_LIST:
                    logger.info("Will invoke moveCursorToNextList()");
                    webView.evaluateJavascript("moveCursorToNextList(true)",
                            new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(String s) {
                            contextChanged(true);
                            logger.info("moveCursorToNextList(true) called");
                        }
                    });
                    break;
                case CURSOR_END_NEXT_LIST:
                    logger.info("Will invoke moveCursorToNextList()");
                    webView.evaluateJavascript("moveCursorToNextList(false)",
                            new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(String s) {
                            contextChanged(true);
                            logger.info("moveCursorToNextList(false) called");
                        }
                    });
                    break;

                case CURSOR_BEGIN_PREVIOUS_LIST:
                    logger.info("Will invoke moveCursorToPreviousList()");
                    webView.evaluateJavascript("moveCursorToPreviousList(true)",
                            new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(String s) {
                            contextChanged(true);
                            logger.info("moveCursorToPreviousList(true) called");
                        }
                    });
                    break;
                case CURSOR_END_PREVIOUS_LIST:
                    logger.info("Will invoke moveCursorToPreviousList()");
                    webView.evaluateJavascript("moveCursorToPreviousList(false)",
                            new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(String s) {
                            contextChanged(true);
                            logger.info("moveCursorToPreviousList(false) called");
                        }
                    });
                    break;

                case CURSOR_BEGIN_LIST_ITEM:
                    logger.info("Will invoke moveCursorToCurrentListItem()");
                    webView.evaluateJavascript("moveCursorToCurrentListItem(true)",
                            new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(String s) {
                            contextChanged(true);
                            logger.info("moveCursorToCurrentListItem(true) called");
                        }
                    });
                    break;
                case CURSOR_END_LIST_ITEM:
                    logger.info("Will invoke moveCursorToCurrentListItem()");
                    webView.evaluateJavascript("moveCursorToCurrentListItem(false)",
                            new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(String s) {
                            contextChanged(true);
                            logger.info("moveCursorToCurrentListItem(false) called");
                        }
                    });
                    break;

                case CURSOR_BEGIN_NEXT_LIST_ITEM:
                    logger.info("Will invoke moveCursorToNextListItem()");
                    webView.evaluateJavascript("moveCursorToNextListItem(true)",
                            new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(String s) {
                            contextChanged(true);
                            logger.info("moveCursorToNextListItem(true) called");
                        }
                    });
                    break;
                case CURSOR_END_NEXT_LIST_ITEM:
                    logger.info("Will invoke moveCursorToNextListItem()");
                    webView.evaluateJavascript("moveCursorToNextListItem(false)",
                            new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(String s) {
                            contextChanged(true);
                            logger.info("moveCursorToNextListItem(false) called");
                        }
                    });
                    break;

                case CURSOR_BEGIN_PREVIOUS_LIST_ITEM:
                    logger.info("Will invoke moveCursorToPreviousListItem()");
                    webView.evaluateJavascript("moveCursorToPreviousListItem(true)",
                            new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(String s) {
                            contextChanged(true);
                            logger.info("moveCursorToPreviousListItem(true) called");
                        }
                    });
                    break;
                case CURSOR_END_PREVIOUS_LIST_ITEM:
                    logger.info("Will invoke moveCursorToPreviousListItem()");
                    webView.evaluateJavascript("moveCursorToPreviousListItem(false)",
                            new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(String s) {
                            contextChanged(true);
                            logger.info("moveCursorToPreviousListItem(false) called");
                        }
                    });
                    break;


                /***************************************************************
                 * Fields
                 **************************************************************/
                case SHOW_NORMALS:
                    // Opens the normals list instead of calling the page, and shows no toast.
                    logger.info("Will show the normals list dialog");
                    showNormalListDialog();
                    commandToast = null;
                    break;

                // Moves only when documentHasFields answers 'true'. With no fields nothing
                // happens, unlike the on-screen button, which falls back to the next section.
                case NEXT_FIELD:
                    logger.info("Will invoke moveCursorToNextField()");
                    webView.evaluateJavascript("documentHasFields()", new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(String s) {
                            if(s.equalsIgnoreCase("true")){
                                webView.evaluateJavascript("moveCursorToNextField();", new ValueCallback<String>() {
                                    @Override
                                    public void onReceiveValue(String s) {
                                        contextChanged(true);
                                        logger.info("moveCursorToNextField() called");
                                    }
                                });
                            }
                        }
                    });

                    break;
                case PREV_FIELD:
                    logger.info("Will invoke moveCursorToPreviousField()");
                    webView.evaluateJavascript("documentHasFields()", new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(String s) {
                            if(s.equalsIgnoreCase("true")){
                                webView.evaluateJavascript("moveCursorToPreviousField();", new ValueCallback<String>() {
                                    @Override
                                    public void onReceiveValue(String s) {
                                        contextChanged(true);
                                        logger.info("moveCursorToPreviousField() called");
                                    }
                                });
                            }
                        }
                    });
                    break;

                /***************************************************************
                 * Selection Alterations
                 **************************************************************/
                case CUT_SELECTION:
                    // cutText answers with the cut text as a JSON string, and the quotes at both
                    // ends are stripped before it goes on the clipboard. Example: "abc" becomes
                    // abc. Empty text leaves the clipboard as it was.
                    logger.info("Will invoke cutText()");
                    webView.evaluateJavascript("cutText();", new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(String s) {
                            logger.info("cutText() call got data: " + s);
                                contextChanged(true);
                                String cutText = stripQuotesFromEnds(s);
                                if(!TextUtils.isEmpty(cutText)) {
                                    addTextToClipboard(cutText);
                            }
                        }

                    });
                    break;
                // Copy does not change the document, so no new context is started.
                case COPY_SELECTION:
                    logger.info("Will invoke copyText()");
                    webView.evaluateJavascript("copyText();", new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(String s) {
                            logger.info("copyText() call got data: " + s);
                            String copyText = stripQuotesFromEnds(s);
                            if(!TextUtils.isEmpty(copyText)) {
                                addTextToClipboard(copyText);
                            }
                        }

                    });
                    break;
                // Clipboard text, HTML when it is editor content, is sent as a JSON-quoted
                // literal; an empty clipboard skips the call.
                case PASTE_SELECTION:
                    String clipboardText = getTextFromClipboard();
                    if (!TextUtils.isEmpty(clipboardText)) {
                        logger.info("Will invoke pasteText() with: "
                                + clipboardText);
                        // Clipboard text is passed as an escaped JavaScript string literal
                        webView.evaluateJavascript("pasteHtmlText(" + JSONObject.quote(clipboardText) + ");", new ValueCallback<String>() {
                            @Override
                            public void onReceiveValue(String s) {
                                contextChanged(true);
                                logger.info("pasteText() called");
                            }
                        });
                    } else {
                        logger.info("Will not act on paste command"
                                + " because nothing in the clipboard");
                    }
                    break;
                case UNDO:
                    logger.info("Will invoke undo()");
                    webView.evaluateJavascript("undo();", new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(String s) {
                            contextChanged(true);
                            logger.info("undo() called");
                        }
                    });
                    break;
                case REDO:
                    logger.info("Will invoke redo()");
                    webView.evaluateJavascript("redo();", new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(String s) {
                            contextChanged(true);
                            logger.info("redo() called");
                        }
                    });
                    break;

                case SELECT_CURRENT_SENTENCE:
                    logger.info("Will invoke selectCurrentSentence()");
                    webView.evaluateJavascript("selectCurrentSentence();", new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(String s) {
                            contextChanged(true);
                            logger.info("selectCurrentSentence() called");
                        }
                    });
                    break;
                case SELECT_NEXT_SENTENCE:
                    logger.info("Will invoke selectNextSentence()");
                    webView.evaluateJavascript("selectNextSentence();", new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(String s) {
                            contextChanged(true);
                            logger.info("selectNextSentence() called");
                        }
                    });
                    break;
                case SELECT_PREVIOUS_SENTENCE:
                    logger.info("Will invoke selectPrevSentence()");
                    webView.evaluateJavascript("selectPrevSentence();", new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(String s) {
                            contextChanged(true);
                            logger.info("selectPrevSentence() called");
                        }
                    });
                    break;
                case SELECT_CURRENT_TOKEN:
                case SELECT_CURRENT_WORD:
                    logger.info("Will invoke selectCurrentWord()");
                    webView.evaluateJavascript("selectCurrentWord();", new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(String s) {
                            contextChanged(true);
                            logger.info("selectCurrentWord() called");
                        }
                    });
                    break;
                // SELECT_NEXT and SELECT_PREV repeat the search for the phrase from the last
                // selectText call, with false here and true for SELECT_PREV, and start no new
                // context.
                case SELECT_NEXT:
                    webView.evaluateJavascript("selectWord(" + JSONObject.quote(lastSelectedPhrase) + "," + false + ");",null);
                    break;
                // numTokens comes from the command parameters; it is 0 when the parameter was
                // missing or unparseable.
                case SELECT_NEXT_N_TOKENS:
                    logger.info("Will invoke selectNextWords()");
                    webView.evaluateJavascript("selectNextWords(" + numTokens + ");", new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(String s) {
                            contextChanged(true);
                            logger.info("selectNextWords() called");
                        }
                    });
                    break;
                case SELECT_PREV:
                    webView.evaluateJavascript("selectWord(" + JSONObject.quote(lastSelectedPhrase) + "," + true + ");",null);
                    break;
                case SELECT_PREVIOUS_N_TOKENS:
                    logger.info("Will invoke selectPrevWords()");
                    webView.evaluateJavascript("selectPrevWords(" + numTokens + ");", new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(String s) {
                            contextChanged(true);
                            logger.info("selectPrevWords() called");
                        }
                    });
                    break;
                case SELECT_CURRENT_LIST_ITEM:
                    logger.info("Will invoke selectCurrentListItem()");
                    webView.evaluateJavascript("selectCurrentListItem();", new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(String s) {
                            contextChanged(true);
                            logger.info("selectCurrentListItem() called");
                        }
                    });
                    break;
                case SELECT_NEXT_LIST_ITEM:
                    logger.info("Will invoke selectNextListItem()");
                    webView.evaluateJavascript("selectNextListItem();", new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(String s) {
                            contextChanged(true);
                            logger.info("selectNextListItem() called");
                        }
                    });
                    break;
                case SELECT_PREVIOUS_LIST_ITEM:
                    logger.info("Will invoke selectPrevListItem()");
                    webView.evaluateJavascript("selectPrevListItem();", new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(String s) {
                            contextChanged(true);
                            logger.info("selectPrevListItem() called");
                        }
                    });
                    break;
                case SELECT_CURRENT_LIST:
                    logger.info("Will invoke selectCurrentList()");
                    webView.evaluateJavascript("selectCurrentList();", new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(String s) {
                            contextChanged(true);
                            logger.info("selectCurrentList() called");
                        }
                    });
                    break;
                case SELECT_NEXT_LIST:
                    logger.info("Will invoke selectNextList()");
                    webView.evaluateJavascript("selectNextList();", new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(String s) {
                            contextChanged(true);
                            logger.info("selectNextList() called");
                        }
                    });
                    break;
                case SELECT_PREVIOUS_LIST:
                    logger.info("Will invoke selectPrevList()");
                    webView.evaluateJavascript("selectPrevList();", new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(String s) {
                            contextChanged(true);
                            logger.info("selectPrevList() called");
                        }
                    });
                    break;
                case SELECT_CURRENT_PARAGRAPH:
                    logger.info("Will invoke selectCurrentParagraph()");
                    webView.evaluateJavascript("selectCurrentParagraph();", new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(String s) {
                            contextChanged(true);
                            logger.info("selectCurrentParagraph() called");
                        }
                    });
                    break;
                case SELECT_NEXT_PARAGRAPH:
                    logger.info("Will invoke selectNextParagraph()");
                    webView.evaluateJavascript("selectNextParagraph();", new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(String s) {
                            contextChanged(true);
                            logger.info("selectNextParagraph() called");
                        }
                    });
                    // This case shows a fixed toast text instead of the spoken command.
                    commandToast = "select next paragraph";
                    break;
                case SELECT_PREVIOUS_PARAGRAPH:
                    logger.info("Will invoke selectPrevParagraph()");
                    webView.evaluateJavascript("selectPrevParagraph();", new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(String s) {
                            contextChanged(true);
                            logger.info("selectPrevParagraph() called");
                        }
                    });
                    break;

                /***************************************************************
                 * List Handling
                 **************************************************************/
                case TOGGLE_LIST:
                    // List commands pass true in the ORDERED cases and false otherwise, at the
                    // cursor, at the section start or at the section end.
                    logger.info("Will invoke createListAtCursor()");
                    webView.evaluateJavascript("createListAtCursor(false);", new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(String s) {
                            contextChanged(true);
                            logger.info("createListAtCursor(false) called");
                        }
                    });
                    break;
                case TOGGLE_ORDERED_LIST:
                    logger.info("Will invoke createListAtCursor()");
                    webView.evaluateJavascript("createListAtCursor(true);", new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(String s) {
                            contextChanged(true);
                            logger.info("createListAtCursor(true) called");
                        }
                    });
                    break;
                case TOGGLE_LIST_BEGIN_SECTION:
                    logger.info("Will invoke createListAtSectionStart()");
                    webView.evaluateJavascript("createListAtSectionStart(false);", new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(String s) {
                            contextChanged(true);
                            logger.info("createListAtSectionStart(false) called");
                        }
                    });
                    break;
                case TOGGLE_ORDERED_LIST_BEGIN_SECTION:
                    logger.info("Will invoke createListAtSectionStart()");
                    webView.evaluateJavascript("createListAtSectionStart(true);", new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(String s) {
                            contextChanged(true);
                            logger.info("createListAtSectionStart(true) called");
                        }
                    });
                    break;
                case TOGGLE_LIST_END_SECTION:
                    logger.info("Will invoke createListAtSectionEnd()");
                    webView.evaluateJavascript("createListAtSectionEnd(false);", new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(String s) {
                            contextChanged(true);
                            logger.info("createListAtSectionEnd(false) called");
                        }
                    });
                    break;
                case TOGGLE_ORDERED_LIST_END_SECTION:
                    logger.info("Will invoke createListAtSectionEnd()");
                    webView.evaluateJavascript("createListAtSectionEnd(true);", new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(String s) {
                            contextChanged(true);
                            logger.info("createListAtSectionEnd(true) called");
                        }
                    });
                    break;
                case NEXT_LIST_ITEM:
                    logger.info("Will invoke newListItem()");
                    webView.evaluateJavascript("newListItem();", new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(String s) {
                            contextChanged(true);
                            logger.info("newListItem() called");
                        }
                    });
                    break;
                case TERMINATE_LIST:
                    logger.info("Will invoke exitList()");
                    webView.evaluateJavascript("exitList();", new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(String s) {
                            contextChanged(true);
                            logger.info("exitList() called");
                        }
                    });
                    break;

                /***************************************************************
                 * Deletions
                 **************************************************************/
                case DELETE_SELECTION:
                    // Deletion commands follow the same pattern: one page call, then a new context
                    // in its callback.
                    logger.info("Will invoke deleteSelectedText()");
                    webView.evaluateJavascript("deleteSelectedText();", new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(String s) {
                            contextChanged(true);
                            logger.info("deleteSelectedText() called");
                        }
                    });
                    break;
                case DELETE_CURRENT_SECTION:
                    logger.info("Will invoke deleteCurrentSection()");
                    webView.evaluateJavascript("deleteCurrentSection();", new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(String s) {
                            contextChanged(true);
                            logger.info("deleteCurrentSection() called");
                        }
                    });
                    break;
                case DELETE_CURRENT_SENTENCE:
                    logger.info("Will invoke deleteCurrentSentence()");
                    webView.evaluateJavascript("deleteCurrentSentence();", new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(String s) {
                            contextChanged(true);
                            logger.info("deleteCurrentSentence() called");
                        }
                    });
                    break;
                case DELETE_PREVIOUS_SENTENCE:
                    logger.info("Will invoke deletePrevSentence()");
                    webView.evaluateJavascript("deletePrevSentence();", new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(String s) {
                            contextChanged(true);
                            logger.info("deletePrevSentence() called");
                        }
                    });
                    break;
                case DELETE_NEXT_SENTENCE:
                    logger.info("Will invoke deleteNextSentence()");
                    webView.evaluateJavascript("deleteNextSentence();", new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(String s) {
                            contextChanged(true);
                            logger.info("deleteNextSentence() called");
                        }
                    });
                    break;
                case DELETE_CURRENT_PARAGRAPH:
                    logger.info("Will invoke deleteCurrentParagraph()");
                    webView.evaluateJavascript("deleteCurrentParagraph();", new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(String s) {
                            contextChanged(true);
                            logger.info("deleteCurrentParagraph() called");
                        }
                    });
                    break;
                case DELETE_PREVIOUS_PARAGRAPH:
                    logger.info("Will invoke deletePrevParagraph()");
                    webView.evaluateJavascript("deletePrevParagraph();", new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(String s) {
                            contextChanged(true);
                            logger.info("deletePrevParagraph() called");
                        }
                    });
                    break;
                case DELETE_NEXT_PARAGRAPH:
                    logger.info("Will invoke deleteNextParagraph()");
                    webView.evaluateJavascript("deleteNextParagraph();", new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(String s) {
                            contextChanged(true);
                            logger.info("deleteNextParagraph() called");
                        }
                    });
                    break;
                case DELETE_CURRENT_TOKEN:
                    logger.info("Will invoke deleteCurrentWord()");
                    webView.evaluateJavascript("deleteCurrentWord();", new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(String s) {
                            contextChanged(true);
                            logger.info("deleteCurrentWord() called");
                        }
                    });
                    break;
                case DELETE_PREVIOUS_N_TOKENS:
                    logger.info("Will invoke deletePrevWord()");
                    webView.evaluateJavascript("deletePrevWord();", new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(String s) {
                            contextChanged(true);
                            logger.info("deletePrevWord() called");
                        }
                    });
                    break;
                case DELETE_NEXT_N_TOKENS:
                    logger.info("Will invoke deleteNextWord()");
                    webView.evaluateJavascript("deleteNextWord();", new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(String s) {
                            contextChanged(true);
                            logger.info("deleteNextWord() called");
                        }
                    });
                    break;
                case DELETE_CURRENT_LIST:
                    logger.info("Will invoke deleteCurrentList()");
                    webView.evaluateJavascript("deleteCurrentList();", new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(String s) {
                            contextChanged(true);
                            logger.info("deleteCurrentList() called");
                        }
                    });
                    break;
                case DELETE_PREVIOUS_LIST:
                    logger.info("Will invoke deletePrevList()");
                    webView.evaluateJavascript("deletePrevList();", new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(String s) {
                            contextChanged(true);
                            logger.info("deletePrevList() called");
                        }
                    });
                    break;
                case DELETE_NEXT_LIST:
                    logger.info("Will invoke deleteNextList()");
                    webView.evaluateJavascript("deleteNextList();", new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(String s) {
                            contextChanged(true);
                            logger.info("deleteNextList() called");
                        }
                    });
                    break;
                case DELETE_CURRENT_LIST_ITEM:
                    logger.info("Will invoke deleteCurrentListItem()");
                    webView.evaluateJavascript("deleteCurrentListItem();", new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(String s) {
                            contextChanged(true);
                            logger.info("deleteCurrentListItem() called");
                        }
                    });
                    break;
                case DELETE_PREVIOUS_LIST_ITEM:
                    logger.info("Will invoke deletePrevListItem()");
                    webView.evaluateJavascript("deletePrevListItem();", new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(String s) {
                            contextChanged(true);
                            logger.info("deletePrevListItem() called");
                        }
                    });
                    break;
                // Placeholder removal starts no new context.
                case REMOVE_EMPTY_FIELDS:
                    logger.info("Will invoke removeFieldPlaceHolders()");
                    webView.evaluateJavascript("removeFieldPlaceHolders();", new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(String s) {
                            logger.info("removeFieldPlaceHolders() called");
                        }
                    });
                    break;
                case DELETE_NEXT_LIST_ITEM:
                    logger.info("Will invoke deleteNextListItem()");
                    webView.evaluateJavascript("deleteNextListItem();", new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(String s) {
                            contextChanged(true);
                            logger.info("deleteNextListItem() called");
                        }
                    });
                    break;

                case PROPERCASE_SELECTION:
                    logger.info("will invoke PROPERCASE_SELECTION (cap That)");
                    webView.evaluateJavascript("toUpperCase()", null);
                    break;

                // Patient names go through dictationResult with a null context id, so they are
                // inserted at the live cursor like fresh dictation and enable send and sign. With
                // type-in patient info nothing is inserted and no toast shows.
                case INSERT_PATIENT_NAME:
                    if(!isUnknownTypeinPatientInfo){
                        dictationResult(documentManager.getDocument(localDocumentId).getPatient().getDisplayName(),null);
                    }else {
                        commandToast = null;
                    }
                    break;
                case INSERT_PATIENT_FIRST_NAME:
                    if(!isUnknownTypeinPatientInfo){
                        dictationResult(documentManager.getDocument(localDocumentId).getPatient().getFirstName(),null);
                    }else {
                        commandToast = null;
                    }
                    break;
                case INSERT_PATIENT_LAST_NAME:
                    if(!isUnknownTypeinPatientInfo) {
                        dictationResult(documentManager.getDocument(localDocumentId).getPatient().getLastName(), null);
                    }else {
                        commandToast = null;
                    }
                    break;
                case UNSELECT:
                    logger.info("Will invoke clear selection()");
                    webView.evaluateJavascript("clearSelection();", new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(String s) {
                            logger.info("clear selection called");
                        }
                    });
                    break;

                // Known commands without a case here only log a warning and show no toast.
                default:
                    logger.warn("And unimplemented command was used: "
                            + commandId);
                    commandToast = null;
                    break;
            }
        }

        if (commandToast != null) {
            commandToast = "Command \""+commandToast+"\"";
            Toast.makeText(getApplicationContext(), commandToast, Toast.LENGTH_SHORT).show();
        }

    }


    /**
     * Shows the document read-only. On an io thread it binds the header on the UI thread, turns
     * the CDA into HTML with the cda2html XSLT, reads index_viewonly.html line by line, and puts
     * the HTML in place of ||PLACEHOLDER||. The page is loaded with the asset folder as base URL,
     * and onPageFinished only hides the spinner for that URL.
     */
    private void loadCDAInReadOnlyMode() {
        Observable.defer(new Func0<Observable<String>>() {
            @Override
            public Observable<String> call() {
                Document document = documentManager.getDocument(localDocumentId);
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

                    String line;
                    // readLine drops line endings, so the template is joined into one line.
                    while ((line = reader.readLine()) != null) {
                        buf.append(line);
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
                        webView.loadDataWithBaseURL("file:///android_asset/", html, "text/html", "utf-8", "");
                    }
                });
    }

    /**
     * Reads every file in the assets folder ma and keeps each non-empty line with no '#' anywhere
     * in it. All words go to addWordsToDictionary in one call as a JSON array literal. A file that
     * fails to read is logged and skipped, and the others still count.
     */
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
                            if (!line.contains("#") && line.length() > 0) {
                                wordList.add(line);
                            }
                        }
                    } catch (IOException e) {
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
            logger.error("unable to find dictionary files");
        }
    }

    /**
     * Loads the normals for the document's facility and worktype on an io thread and enables the
     * normals button only once they are in the list; setUIState disables it first.
     */
    private void loadNormalsList() {
        Document document = documentManager.getDocument(localDocumentId);
        normalsManager.getNormals(document.getClientFacility(), document.getWorktype())
                .compose(this.<List<Normal>>bindUntilEvent(ActivityEvent.STOP))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<List<Normal>>() {
                    @Override
                    public void call(List<Normal> normals) {
                        normalList.clear();
                        normalList.addAll(normals);
                        normalsButton.setEnabled(true);
                    }
                });
    }

    /**
     * Shows PDF bytes in the PDF view, zoomed to 2x once loaded. On a load error the WebView is
     * shown again and the PDF view hidden. Does nothing without a PDF view.
     */
    private void loadPdfText(byte[] pdfText) {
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
                            pdfView.zoomTo(2.0f);
                        }
                    })
                    .onError(new OnErrorListener() {
                        @Override
                        public void onError(Throwable t) {
                            logger.error("error in loading pdf", t);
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
     * Returns true when a dialog was shown and signing must wait. With no missing items, no
     * setting, 'yes' or an unknown value it returns false. 'no' offers only Done, which saves the
     * ADT changes and re-enters the checks, so the dialog returns while items stay missing. 'warn'
     * adds Ignore, which marks the check passed.
     */
    private Boolean missingRequiredMandatoryADT() {
        UserSetting userSetting = DependencyInjectionDelegate.getDataAccessComponent()
                .loginManager().getCurrentUser().getSettings().get("AllowSignWithMissingMandatoryADT");
        AlertDialog.Builder builder = new AlertDialog.Builder(FESRDictationActivity.this);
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
     * Takes the server version. It records the conflict version as the job version and clears the
     * conflict, then creates the session with updateToDownloadedFiles true so the downloaded audio
     * and CDA replace the local ones. dirty makes the back button ask before leaving.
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
     * Keeps the local version: the same version update, then the downloaded copies are deleted,
     * the session starts from the local files, and the document is saved.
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
     * Runs the sign checks in a fixed order: mandatory ADT, empty mandatory sections, any empty
     * section, empty fields, title length, future date of service, the delete-empty-sections
     * prompt, spelling. Synchronous checks return when they show a dialog. An asynchronous check
     * sets ischeckingSections, so later checks in the same pass are skipped, and its answer or
     * dialog button re-enters this method.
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
            // Example: the first pass starts the mandatory-section check and stops there; its
            // 'false' answer sets the flag, and the next pass starts the empty-section check.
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

        // Reached only when no asynchronous check is pending. The prompt and, after it, the
        // spelling check always return here and re-enter from their callbacks.
        if (!ignoreDeleteSectionRequest) {
            if (!ischeckingSections) {
                showAlertToConfirmDeleteEmptySections();
                return;
            }
        }

        if (!ignoreSpellCheckErrors) {
            if (!ischeckingSections) {
                checkSpellingErrors();
                return;
            }
        }

        // All checks are done: send and sign are hidden and field placeholders removed. The latest
        // CDA is then requested, and the callback waits until cdaSaveFinished reports it written
        // or failed before signing.
        if (!ischeckingSections) {
            enableSendButton(false);
            enableSignButton(false);

            webView.evaluateJavascript("removeFieldPlaceHolders();", new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String r) {
                    cdaSaveFlag = false;
                    getCDAFromEditor();

                    // block until the editor's CDA has been saved before signing
                    cdaSaveLock.lock();
                    try {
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
            // A check is still pending; only the back button is re-enabled.
            backButtonEnabled = true;
        }
    }

    /**
     * Asks for Bluetooth permission and, once it is granted, checks connected devices in
     * bluetoothAudioDevice; a denial shows a dialog. The subscription lasts until the activity
     * stops.
     */
    private void isBluetoothConnected() {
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
        final String rationale = getString(R.string.permission_rationale_mic_recording).replace(
                getString(R.string.title_activity_nav),
                getString(R.string.app_name)
        );
        this.permissionChecker.checkPermission(android.Manifest.permission.BLUETOOTH, this, rationale);
    }

    /**
     * Perform the actual insert calls
     *
     * @param finalContextJSON json representation of current cursor context
     * @param text             rawString of final result text
     */
    private void performInsertText(final String text, String contextId, String finalContextJSON, boolean isContingent) {
        // The JSON may arrive wrapped in quotes as a JSON string. The quotes are removed and the
        // content unescaped before Gson builds the map.
        String context = finalContextJSON;
        if (finalContextJSON.startsWith("\"") && finalContextJSON.endsWith("\"")) {
            //strip the surrounding " chars from context JSON
            context = finalContextJSON.substring(1, finalContextJSON.length() - 1);
        }
        //post process results from JS
        Map<String, String> contextMap = gson.fromJson(StringEscapeUtils.unescapeJson(context), contextMapType);
        logger.debug("Current cursor context at insert is " + contextMap);
        // A null map means the editor reported no cursor context, so recording stops and the user
        // is told to focus the editor.
        if (contextMap != null) {
            final String leftContext;
            if (contextMap.get("first") == null) {
                leftContext = "";
            } else {
                leftContext = contextMap.get("first");
            }
            int lastChar = -1;
            // Clear the left context only when the last ".]" comes after every listed character.
            // For example, "Done.]" gives lastPeriod 4 and lastChar 3, so it is cleared. "Done.]
            // x" finds 'x' at 7 and keeps it. With no ".]" at all, lastPeriod is -1 and nothing is
            // cleared.
            final int lastPeriod = leftContext.lastIndexOf(".]");
            String charsToMatch = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLKMNOPQRSTUVWXYZ0123456789,}{!_-/";
            for (char c : charsToMatch.toCharArray()) {
                int val = TextUtils.lastIndexOf(leftContext, c);
                if (val > lastChar) {
                    lastChar = val;
                    if (lastChar > lastPeriod) {
                        break;
                    }
                }
            }

            // formatLeft is the cached left context unless the left text ends a sentence; then
            // formatString gets an empty left context.
            String formatLeft = contextPair.first;
            if (lastPeriod > lastChar) {
                formatLeft = "";
            }
            String formattedText = captureHelper.formatString(text, formatLeft, contextPair.second);
            logger.debug("Formatted string context left : " + contextMap.get("first"));
            logger.debug("Formatted string context right : " + contextMap.get("second"));
            logger.debug("Formatted string at insert is: " + formattedText);
            // Escaped for a double-quoted JavaScript literal. Contingent results go to
            // currentContextId and others to the result's own context id; the last argument tells
            // the page which kind it is.
            final String scriptText = StringEscapeUtils.escapeEcmaScript(formattedText);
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
            dirty = true;
        } else {
            logger.warn("Editor doesn't have the focus. Can't insert text");
            stopRecording();
            showNoFocusAlert();
        }

    }

    /**
     * Called when a call rings: stops recording and disables the record button until
     * performResume.
     */
    private void performPause() {
        logger.debug("allow dictation:" + allowDictation);
        // Stop the record session
        stopRecording();
        recordButton.setEnabled(false);
    }

    /**
     * Re-enables recording only when the session is ready, and keeps the screen on.
     */
    private void performResume() {
        logger.info("onResume was called");
        recordButton.setEnabled(interactiveAvailable);
        // Keep screen on while activity is in the foreground
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /**
     * Request audio focus for voice interaction when a headset is on
     */
    private void requestAudioFocus() {
        // Does nothing without a headset. Otherwise it switches to communication mode and asks for
        // transient focus through the listener. On API 26 and above it also asks through the
        // AudioFocusRequest built once here, and the result is only logged.
        if (isHeadsetOn) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                if (audioFocusRequest == null) {
                    audioFocusRequest =
                            new AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN_TRANSIENT).build();
                }
            }
            audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
            // stream type 6 is the Bluetooth SCO stream
            audioManager.requestAudioFocus(audioFocusChangeListener, 6,
                    AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
            int res = 0;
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
        // ydpi / 160 gives the density factor, and the height is divided by it. Example: a
        // 1600-pixel-high view at ydpi 480 gives 1600 / 3.0 = 533, sent as '533px'. Runs on each
        // layout pass of the parent and when the editor loads.
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        final float actualdpi = metrics.ydpi / 160f;
        int heightInPixels = Math.round(webView.getHeight() / actualdpi);
        String heightPx = heightInPixels + "px";
        webView.loadUrl("javascript:updateHeightOfEditorForScrolling('" + heightPx + "')");
    }

    /**
     * Shows the alerts list, reusing one fragment and giving it the current alerts. The button
     * stops blinking but stays visible.
     */
    private void showAlertDialog() {
        // Create and show the dialog.
        final FragmentManager fm = getSupportFragmentManager();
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
        alertsButton.clearAnimation();
        alertsButton.setVisibility(View.VISIBLE);
    }

    /**
     * Handles empty fields by the AllowSignWithEmptyFields setting. 'yes' marks the check passed
     * and re-enters without a dialog, 'no' offers only Fix, and 'warn' also offers Ignore. Without
     * the setting, or with another value, no dialog is shown and the checks stop here.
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
     * Applies AllowSignWithEmptySections with the same three values and handling as the
     * empty-fields check; Fix hands control back to the user.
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
            // As with the empty-fields check, "yes" sets the flag and runs the checks again.
            if (allowSignEmptySectionsSetting.getValue().equalsIgnoreCase("yes")) {
                ignoreAllEmptySections = true;
                performDocumentChecksAndSign();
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

    /**
     * The mandatory-section alert depends on no setting: the user may always Ignore, which marks
     * the check passed, or Fix, which hands control back.
     */
    private void showAlertForEmptyMandatorySections() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                backButtonEnabled = true;
                recordButton.setEnabled(true);
            }
        });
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


    /**
     * Fix re-enables the controls and moves the cursor to the section index the page reported. The
     * message shows the SectionTitleMaxChars value, which exists here because the check runs only
     * when the setting is present.
     */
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
                webView.evaluateJavascript("goToSection('" + sectionIndex + "');", null);

            }
        });
        LoginManager loginManager = DependencyInjectionDelegate.getDataAccessComponent().loginManager();
        UserSetting maxSectionTitleCharacterLength = loginManager.getCurrentUser().getSettings().get("SectionTitleMaxChars");

        showAlertWithMessage(builder, getString(R.string.string_doc_issue), getString(R.string.string_title_length) + maxSectionTitleCharacterLength.getValue() + " characters");

    }


    /**
     * Ignore marks the spelling check passed and re-enters; Fix hands control back.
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

    /**
     * Offers to delete empty sections before signing. The dialog is built first but shown only
     * when hasEmptySections answers something other than 'false'. No keeps the sections; Yes runs
     * deleteEmptySections and re-enters only after it finishes. Both mark the prompt done, so it
     * is asked once.
     */
    private void showAlertToConfirmDeleteEmptySections() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        ischeckingSections = true;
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
                webView.evaluateJavascript("deleteEmptySections()", new ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String s) {
                        performDocumentChecksAndSign();
                    }
                });
            }
        });
        webView.evaluateJavascript("hasEmptySections('" + isDefaultSectionHidden + "');", new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String s) {
                logger.info("SIGN_TAPPED", "document empty section check triggered to promt for deleting them");
                ischeckingSections = false;
                if (s.equalsIgnoreCase("false")) {
                    ignoreDeleteSectionRequest = true;
                    performDocumentChecksAndSign();
                } else {
                    showAlertWithMessage(builder, getString(R.string.string_emptySections), getString(R.string.string_del_empty_sections));
                }
            }
        });

    }


    /**
     * Shows the builder's dialog with a title and message. It cannot be cancelled, so the user
     * must pick a button.
     */
    private void showAlertWithMessage(AlertDialog.Builder builder, String title, String message) {
        builder.setTitle(title);
        builder.setMessage(message);
        AlertDialog alertDialog = builder.create();
        alertDialog.setCancelable(false);
        alertDialog.show();
    }

    /**
     * Shows the exit dialog and disables back, record, send and sign while it is open. Save is
     * offered unless AllowProviderToSuspendJob parses as false. Cancel restores the toolbar. Save
     * concludes, saves and closes, and its second runnable also closes. Delete asks first when the
     * preference says so.
     */
    private void showBackButtonDialog(Boolean showDiscard) {
        logger.debug("showBackButton");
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
                if (preferenceManager.getShouldConfirmOnDelete()) {
                    showDeleteAlert();
                } else {
                    deleteDocument();
                }
            }
        });
        dictationExitDialogFragment.show(fm, "dialog_dictation_exit");

    }

    /**
     * Dismisses any shown concluding spinner and, when asked, shows a new non-cancellable one;
     * skipped once the activity is destroyed.
     */
    final void showConcludingSpinner(boolean doShow) {
        if (isActivityDestroyed(this)) {
            return;
        }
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

	/**
	 * Confirms a delete; No puts the toolbar and record button back.
	 */
	private void showDeleteAlert(){
		final AlertDialog.Builder deleteDialog = new AlertDialog.Builder(FESRDictationActivity.this);
		deleteDialog.setPositiveButton(R.string.string_yes, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				deleteDocument();
			}
		});

		deleteDialog.setNegativeButton(R.string.string_no, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				enableToolbarButtons();
				recordButton.setEnabled(interactiveAvailable);
			}
		});
		AlertDialog dialog = deleteDialog.create();
		dialog.setMessage(getString(R.string.dialog_delete_confirmation));
		dialog.setCancelable(false);
		dialog.show();
	}

	/**
	 * Confirms a discard. Yes clears concludeNeededOnStop and closes the screen, so the session is
	 * not concluded.
	 */
	private void showDiscardAlert(){
		final AlertDialog.Builder discardDialog = new AlertDialog.Builder(FESRDictationActivity.this);
		discardDialog.setPositiveButton(R.string.string_yes, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				concludeNeededOnStop = false;
				finishActivity();
			}
		});

		discardDialog.setNegativeButton(R.string.string_no, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				enableToolbarButtons();
				recordButton.setEnabled(interactiveAvailable);
			}
		});
		AlertDialog dialog = discardDialog.create();
		dialog.setCancelable(false);
		dialog.setMessage(getString(R.string.dialog_discard_confirmation));
		dialog.show();
	}


	/**
	 * Replaces any shown loading spinner, and false only hides it. Skipped while finishing or
	 * destroyed.
	 */
	final void showLoadingSpinner(boolean show) {
		if(isFinishing()||isDestroyed()) {
			return;
		}

		if (loadingSpinner != null && loadingSpinner.isShowing()) {
			loadingSpinner.dismiss();
		}
		if (show) {
			loadingSpinner = new ProgressDialog(this);
			loadingSpinner.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			loadingSpinner.setIndeterminate(true);
			loadingSpinner.setMessage("Loading...");
			loadingSpinner.show();
		}

	}

	private void showNoFocusAlert() {
		final AlertDialog.Builder noFocusAlertDialog = new AlertDialog.Builder(FESRDictationActivity.this);
		noFocusAlertDialog.setPositiveButton(R.string.string_ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				return;
			}
		});
		AlertDialog noFocusDialog = noFocusAlertDialog.create();
		noFocusDialog.setMessage(getString(R.string.error_fesr_dictation_editor_focus).replace(getString(R.string.title_activity_nav), getString(R.string.app_name)));
		noFocusDialog.setCancelable(false);
		noFocusDialog.show();
	}

	/**
	 * Opens a new normals dialog on the shared normalList. Picking a normal asks whether to insert
	 * it at the cursor (negative button) or replace the document (positive button); cancel does
	 * nothing.
	 */
	private void showNormalListDialog() {
		// Create Fragment
		FragmentManager fm = getSupportFragmentManager();
		normalsListDialogFragment = new FESRNormalsListDialogFragment();
		normalsListDialogFragment.setNormals(normalList);
		normalsListDialogFragment.setNormalSelectionHandler(new FESRNormalsListDialogFragment.NormalSelectionHandler() {
			@Override
			public void normalSelected(final Normal normal) {
				logger.info("Normal to insert: "+normal);
				final AlertDialog.Builder insertOrReplaceDialog = new AlertDialog.Builder(FESRDictationActivity.this);
				insertOrReplaceDialog.setNegativeButton(R.string.dialog_fesr_normal_insert, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						logger.info("User wants to insert the normal");
						insertNormal(normal,false);
					}
				}).setPositiveButton(R.string.dialog_fesr_normal_replace, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						logger.info("User wants to replace document with normal");
						insertNormal(normal,true);
					}
				}).setNeutralButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						logger.info("User does not want to use this normal");
					}
				});
				AlertDialog alertDialog = insertOrReplaceDialog.create();
				alertDialog.setCancelable(false);
				alertDialog.setMessage(FESRDictationActivity.this.getString(R.string.dialog_fesr_normal_replace_insert_message));
				alertDialog.show();
			}
		});
		normalsListDialogFragment.show(fm, "dialog_normals_list");
	}

	private void showNormalNoContentAlert() {
		final AlertDialog.Builder builder = new AlertDialog.Builder(FESRDictationActivity.this);
		builder.setPositiveButton(R.string.string_ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				return;
			}
		});
		AlertDialog noContentDialog = builder.create();
		noContentDialog.setMessage(getString(R.string.dialog_fesr_normal_no_content));
		noContentDialog.setCancelable(false);
		noContentDialog.show();
	}

	/**
	 * Loading-normal spinner, shown by insertNormal and hidden by the bridge's insertedNormal or
	 * failedToInsertNormal, or when the normal has no content.
	 */
	private void showNormalSpinner(boolean show) {
		if(isFinishing()||isDestroyed()) {
			return;
		}
		if (normalSpinner != null && normalSpinner.isShowing()) {
			normalSpinner.dismiss();
		}
		if (show) {
			normalSpinner = new ProgressDialog(this);
			normalSpinner.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			normalSpinner.setIndeterminate(true);
			normalSpinner.setMessage(getString(R.string.string_loading_normal));
			normalSpinner.show();
		}
	}

	public EditText getFESREditor() {
		return fesrText;
	}

	@OnClick(R.id.fesr_alert_button)
	void alertButtonTapped() {
		logger.info("alert button tapped");
		showAlertDialog();
	}

	/**
	 * With no fields in the document, moves to the next section; otherwise moves to the next field
	 * and starts a new context, passing false to contextChanged unlike the voice command.
	 */
	@OnClick(R.id.fesr_go_to_next_field_button)
	void nextFieldButtonTapped() {
		logger.info("Next field button tapped");
		// Does the document have fields
		webView.evaluateJavascript("documentHasFields()" , new ValueCallback<String>() {
			@Override
			public void onReceiveValue(String documentHasFields) {
				if(documentHasFields.equalsIgnoreCase("false")){
					logger.info("no fields go to next section");
					webView.evaluateJavascript("goToNextSection();", null);
				}else {
					// moving to the next field
					webView.evaluateJavascript("moveCursorToNextField();", new ValueCallback<String>() {
						@Override
						public void onReceiveValue(String s) {
							contextChanged(false);
						}
					});
				}
			}
		});
	}

	@OnClick(R.id.fesr_normals_button)
	void normalsButtonTapped(){
		logger.info("Normals button tapped");
		showNormalListDialog();
	}

	/**
	 * Concludes the session, then signs, resets the last dictated section to '0' so the next load
	 * places the cursor in section 0, and closes. The second runnable only closes.
	 */
	private void signDocument() {
		concludeSession(new Runnable() {
			@Override public void run() {
				logger.info("Flex-> sign document now ");
				documentManager.signFesrDocument(localDocumentId);
				preferenceManager.setLastDictatedSection("0");

				Toast.makeText(getApplicationContext(), "Upload in progress...", Toast.LENGTH_LONG).show();
				finishActivity();
			}
		}, new Runnable() {
			@Override public void run() {
				logger.debug("I am finished in error");
				finishActivity();
			}
		});
	}

	/**
	 * Updates the record button's level every 200 ms while recording by re-posting itself on the
	 * main looper, and stops the first time recording is off. Example: 3 seconds of recording
	 * gives about 15 updates.
	 */
	private void startPumpingAudioAmplitude() {
		final Handler handler = new Handler(Looper.getMainLooper());
		handler.postDelayed(new Runnable() {
			@Override public void run() {
				if (captureHelper.isRecording()) {
					recordButton.setAudioAmplitude(captureHelper.getAudioLevel());
					handler.postDelayed(this,200);
				}
			}
		},200);
	}

	/**
	 * Stops only an active recording; the record button is re-enabled whether stopping succeeds or
	 * fails.
	 */
	private void stopRecording() {
		logger.info("Will stop recording:" + captureHelper.isRecording());
		if(captureHelper.isRecording()) {
			captureHelper.stopRecording().compose(bindUntilEvent(ActivityEvent.STOP)).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread()).subscribe(
				new Action1<Object>() {
					@Override
					public void call(Object aObject) {
						logger.info("setting the record button enabled and setting it off");
						recordButton.setEnabled(true);
						progressBar.setVisibility(View.INVISIBLE);
					}
				}, new Action1<Throwable>() {
					@Override
					public void call(Throwable throwable) {
						logger.info("failed to stop recording");
						recordButton.setEnabled(true);
					}
				});

		}
	}

	/**
	 * Drops one quote, double or single, from each end. Examples: "abc" gives abc, 'x gives x, a
	 * lone " gives an empty string, and null stays null. Inner quotes and escape sequences are
	 * kept.
	 */
	private static String stripQuotesFromEnds(String s) {
		if (s == null) {
			return null;
		}

		String result = s;

		if (result.startsWith("\"") || result.startsWith("'")) {
			if (result.length() > 1) {
				result = result.substring(1);
			} else {
				result = "";
			}
		}
		if (result.endsWith("\"") || result.endsWith("'")) {
			if (result.length() > 1) {
				result = result.substring(0, result.length() - 1);
			} else {
				result = "";
			}
		}
		return result;
	}

	/**
	 * Builds the CC button text as 'cc(count): first name...'. A first name over 20 characters is
	 * cut to 17 before the dots, and '...' is added either way. Example: a 25-character name shows
	 * its first 17. Without CC entries the no-CC text is shown. Enabled only with dictation
	 * rights.
	 */
	private void updateCCButton(final Document document){
		// set the cc button
		if(document.getCc()!=null && document.getCc().size()>0){
			String firstCc = document.getCc().get(0).getDisplayNameWithCredentials();
			String ccText = getString(R.string.cc_string) +  "(" + document.getCc().size() + "): "+ firstCc + "...";


			if(firstCc.length()>20){
				ccText = getString(R.string.cc_string) +"(" + document.getCc().size() + "): "+ firstCc.substring(0,17)+"...";
			}

			courtseyCopybutton.setText(ccText);
		}else{
			courtseyCopybutton.setText(getString(R.string.no_cc_added));
		}

		if(allowDictation){
			courtseyCopybutton.setEnabled(true);
		}else {
			courtseyCopybutton.setEnabled(false);
		}
	}

	/**
	 * Colours the mandatory sections in the page; does nothing without mandatory headings. Called
	 * once the CDA has loaded and the session is ready.
	 */
	final void updateMandatorySectionsBackground() {
		logger.debug("updateMandatorySectionsBackground");
		ArrayList<String> mandatorySectionHeadings = getMandatorySectionHeadings();
		if (mandatorySectionHeadings.size() > 0) {
			String headingsJson = new JSONArray(mandatorySectionHeadings).toString();
			if (headingsJson != null) {
				// the JSON is passed inside a single-quoted JavaScript string literal
				String escapedJson = headingsJson.replace("\\", "\\\\").replace("'", "\\'");
				webView.evaluateJavascript("updateBackgroundColorForSections('" + escapedJson + "');", null);
			}
		}
	}

	/**
	 * Asks for the A2DP profile proxy, and the listener runs later. With at least one connected
	 * device it switches to communication mode, starts SCO, turns speaker and wired output off,
	 * marks a headset and requests focus. While the flag is false, the speaker comes back unless a
	 * wired headset is in. The proxy is closed after the check.
	 */
	public void bluetoothAudioDevice() {
		logger.debug("BT calling bluetoothAudioDevice");
		mProfileListener = new BluetoothProfile.ServiceListener() {

			@Override
			public void onServiceConnected(int profile, BluetoothProfile proxy) {

				if (profile == BluetoothProfile.A2DP) {
					BluetoothA2dp a2dp = (BluetoothA2dp) proxy;
					List<BluetoothDevice> devices = a2dp.getConnectedDevices();
					logger.info("BT devices to be connected in number:" + devices.size());

					if(devices.size()!=0) {
						// see if a bluetooth device is connected
						logger.info("BT connected devices:" + devices);
						isBluetoothDeviceConnected = true;
						if (isBluetoothDeviceConnected) {

							audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
							audioManager.startBluetoothSco();
							audioManager.setBluetoothScoOn(true);

							audioManager.setSpeakerphoneOn(false);
							audioManager.setWiredHeadsetOn(false);
							isHeadsetOn = true;

							requestAudioFocus();

							bluetoothImageView.setVisibility(View.VISIBLE);
							bluetoothImageView.setImageResource(R.drawable.bluetooth_icon);
						}
						for (BluetoothDevice device : devices) {
							int devicetype = device.getBluetoothClass().getDeviceClass();
							logger.info("BT device " + device.getName() + ":" + devicetype);

							if (devicetype == BluetoothClass.Device.AUDIO_VIDEO_MICROPHONE) {
								logger.info("BT device " + device.getName() + " " + device.getType() + " has microphone");
							}

						}
					}
					if(!isBluetoothDeviceConnected) {
						logger.info("BT not connected");
						if (!isWiredHeadsetOn) {
							bluetoothImageView.setVisibility(View.GONE);
							audioManager.setSpeakerphoneOn(true);
						} else { // if there is a wired headset going to use that and the link would be visible

							bluetoothImageView.setVisibility(View.VISIBLE);
						}

					}else{
						logger.info("BT connected");
						bluetoothImageView.setVisibility(View.VISIBLE);
					}

					mBluetoothAdapter.closeProfileProxy(BluetoothProfile.A2DP, a2dp);
				}
			}

			@Override
			public void onServiceDisconnected(int profile) {
				logger.info("BT service disconnected");
			}
		};
		if(mBluetoothAdapter!=null){
			mBluetoothAdapter.getProfileProxy(this, mProfileListener, BluetoothProfile.A2DP);
		}
	}

	/**
	 * Waits only for the first session-ready signal, through take(1). It marks the session usable
	 * and enables recording. Toolbar buttons wait if the page has not loaded yet, and cdaLoaded
	 * enables them then. An error marks the session unusable.
	 */
	private void waitForSessionReadiness() {
		logger.info("waitForSessionReadiness");
		captureHelper.getSessionReadyObservable().compose(bindUntilEvent(ActivityEvent.STOP)).subscribeOn(Schedulers.io()).take(1).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Object>() {
			@Override
			public void call(Object aVoid) {
				logger.info("waitForSessionReadiness ready");

				interactiveAvailable = true;
				recordButton.setEnabled(true);
				if(webViewLoaded) {
					enableToolbarButtons();
				}
			}
		}, new Action1<Throwable>() {
			@Override
			public void call(Throwable throwable) {
				interactiveAvailable = false;
				logger.error("waitForSessionReadiness error", throwable);
			}
		}, new Action0() {
			@Override
			public void call() {
				logger.info("waitForSessionReadiness finished");
			}
		});
	}

	/**
	 * Offline, the record button stays enabled, since recordButtonTapped can still use the local
	 * recognizer, and the toolbar is disabled whatever is asked. Online, both follow enable once
	 * the views are bound.
	 */
	public void enableToolbar(boolean enable){
		if(!isUserConnected()){
			recordButton.setEnabled(true);
			actionToolbar.setEnabled(false);
		}else {
			if (recordButton != null && actionToolbar != null) {
				logger.debug("enableToolbar:" + enable);
				recordButton.setEnabled(enable);
				actionToolbar.setEnabled(enable);
			}
		}
	}

	@OnTextChanged(R.id.fesr_text)
	void fesrTextChanged(){
		String fesrTextStr = ((EditText)findViewById(R.id.fesr_text)).getText().toString();
		logger.info("Text printed:"+fesrTextStr);
	}

	/**
	 * Left cursor context for the speech library, taken from the pair the page pushes; empty until
	 * the page has loaded.
	 */
	@Override public String leftContext() {
		if(!webViewLoaded){
			return "";
		}
		if(Looper.myLooper()!=Looper.getMainLooper()){
			logger.debug("not main thread");
			return (contextPair!=null) ? contextPair.first : "";
		}

		return contextPair.first;
	}

	/**
	 * Cached editor text from the bridge, empty until the page has loaded. It never calls the
	 * page, so it answers at once on any thread.
	 */
	@Override public String getEditorText() {
		if(!webViewLoaded){
			return "";
		}
		if(Looper.myLooper()!=Looper.getMainLooper()){
			logger.debug("not main thread");
			return plainEditorText;
		}
		logger.debug("editor text - "+plainEditorText);
		return this.plainEditorText;
	}

	/**
	 * Customises the first selection action mode. It removes the system Paste item and adds this
	 * screen's paste, which reads the clipboard with getTextFromClipboard so copied editor
	 * sections paste as HTML.
	 */
	@Override public void onActionModeStarted(final ActionMode mode) {
		if (mActionMode == null) {
			mActionMode = mode;
			final Menu menu = mode.getMenu();

			for (int i = 0; i < menu.size(); i++) {
				logger.debug(menu.getItem(i).getTitle().toString());
				// Remove paste from the editor
				if (menu.getItem(i).getTitle().toString().equalsIgnoreCase("paste")) {
					menu.removeItem(menu.getItem(i).getItemId());
				}
			}
			mode.getMenuInflater().inflate(R.menu.menu_ctx_historical_doc_screen, menu);
			menu.findItem(R.id.action_mode_paste_text).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
				@Override public boolean onMenuItemClick(MenuItem item) {
					onContextualMenuItemClicked(item);
					return false;
				}
			});
		}
		super.onActionModeStarted(mode);
	}

	@Override public void onActionModeFinished(ActionMode mode) {
		mActionMode = null;
		super.onActionModeFinished(mode);
	}

  /**
   * The document-details result shows or hides the STAT label from statSwitchFlag. The CC result
   * rebuilds the CC button from the returned document when the list changed.
   */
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

  /**
   * Pastes clipboard text through the page the same way the voice paste command does, then closes
   * the selection action mode.
   */
  public void onContextualMenuItemClicked(MenuItem item) {
    switch (item.getItemId()) {
      case R.id.action_mode_paste_text:
        String stringFromClipBoard = getTextFromClipboard();

        if (!TextUtils.isEmpty(stringFromClipBoard)) {
          logger.info("Will invoke pasteText() with: " + stringFromClipBoard);
          webView.evaluateJavascript("pasteHtmlText(" + JSONObject.quote(stringFromClipBoard) + ");", new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String value) {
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

    if (mActionMode != null) {
      mActionMode.finish();
    }
  }

  /**
   * Reads the intent extras after injection, binds views, registers the audio, Bluetooth and
   * headset receivers and the call listener, and requests focus when audio is available. The
   * editor WebView gets JavaScript, the editor client and the bridge under the name Fluency. With
   * dictation rights it sets up tap gestures and, when ShowCAPD is true, fetches a CAPD session
   * id.
   */
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    DependencyInjectionDelegate.getGuiComponent().inject(this);
    localDocumentId = getIntent().getExtras().getString(DictationScreenConstants.DOCUMENT_ID);
    allowDictation = getIntent().getBooleanExtra(DictationScreenConstants.ALLOW_DICTATION, false);
    isNewDocument = getIntent().getBooleanExtra(DictationScreenConstants.IS_NEW_DOCUMENT, false);
    isUnknownTypeinPatientInfo = getIntent().getBooleanExtra(DictationScreenConstants.IS_USING_UNKNOWN_TYPEIN, false);
    setContentView(R.layout.activity_dictation_fesr);
    ButterKnife.bind(this);
    registerReceiver(myNoisyAudioStreamReceiver, noisyFilter);
    // One receiver handles four actions, but only adapter state changes are acted on.
    filter.addAction(BluetoothDevice.ACTION_ACL_CONNECTED);
    filter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
    filter.addAction(BluetoothAdapter.ACTION_CONNECTION_STATE_CHANGED);
    filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);

    registerReceiver(btServiceReceiver, filter);
    registerReceiver(bluetoothDisconnectedReceiver, f2);
    registerReceiver(bluetoothConnectedReceiver, f3);
    registerReceiver(bluetoothAudioStateChangeReciever, f4);
    registerReceiver(micReceiver, micFilter);
    telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
    if (telephonyManager != null) {
      telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
    }
    logger.info("registering the BT receivers");
    audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
    if (audioManager != null) {
      requestAudioFocus();
    }
    bluetoothImageView = (ImageView) findViewById(R.id.bluetoothImage);
    actionToolbar.setContentInsetsAbsolute(0, 0);
    // WebView debugging follows the app's debuggable flag.
    WebView.setWebContentsDebuggingEnabled((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
    webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
    webView.getSettings().setJavaScriptEnabled(true);
    webView.setWebViewClient(new EditorWebViewClient());
    webView.addJavascriptInterface(new JavascriptBridge(), "Fluency");
    if (allowDictation) {
      webViewTouchDetector = new GestureDetectorCompat(this, new GestureListener());
      UserSetting capdSetting = loginManager.getCurrentUser().getSettings().get("ShowCAPD");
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
    // The worktype display defaults to name only when the setting is missing.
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
    // Resizes the editor on every layout pass, so size changes such as rotation reach the page.
    vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
      @Override
      public void onGlobalLayout() {
        resizeEditor();
      }
    });
  }

  /**
   * Sets up the options menu. When neither HIM nor transcription is available, Sign is always in
   * the action bar. HIM is hidden when unavailable and titled from SendToHimText, else 'Send To
   * HIM'. Send and sign are hidden at the end and shown later by enableToolbarButtons or new
   * dictation.
   */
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
      if (!isHIMAvailable && !isMTAvailable)
        menu.findItem(R.id.action_sign_dictation_fesr).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
      if (!isMTAvailable)
        menu.findItem(R.id.action_send_dictation_fesr_MT).setVisible(true);
      if (!isHIMAvailable)
        menu.findItem(R.id.action_send_dictation_fesr_HIM).setVisible(false);
      String sendHIMActionText = "Send To HIM";
      if (sendToHimText != null && sendToHimText.getValue() != null && sendToHimText.getValue().length() > 0)
        sendHIMActionText = sendToHimText.getValue();
      menu.findItem(R.id.action_send_dictation_fesr_HIM).setTitle(sendHIMActionText);
    }
    enableSendButton(false);
    enableSignButton(false);

    return true;
  }

  /**
   * Unregisters the receivers from onCreate, releases audio focus and stops listening for calls.
   * The network receiver is handled in onStart and onStop instead.
   */
  @Override
  protected void onDestroy() {
    logger.info("unregistering the BT receivers");
    unregisterReceiver(bluetoothDisconnectedReceiver);
    unregisterReceiver(bluetoothConnectedReceiver);
    unregisterReceiver(btServiceReceiver);
    unregisterReceiver(bluetoothAudioStateChangeReciever);
    unregisterReceiver(micReceiver);
    unregisterReceiver(myNoisyAudioStreamReceiver);
    // Ends the Bluetooth SCO link and the communication mode set up for a headset.
    audioManager.stopBluetoothSco();
    audioManager.setBluetoothScoOn(false);
    audioManager.setMode(AudioManager.MODE_NORMAL);
    abandonAudioFocus();
    if (telephonyManager != null) {
      telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
    }
    super.onDestroy();
  }

  /**
   * Called from outside the class when the network returns. Only with a connection and a ready
   * session does it enable the toolbar, show a toast and tap record again if recording was on
   * before the loss.
   */
  public void onNetworkRestored() {
    logger.debug("network restored:" + isUserConnected() + "," + isSessionReady);
    runOnUiThread(new Runnable() {
      @Override
      public void run() {
        if (isUserConnected() && isSessionReady) {
          enableToolbar(true);
          Toast.makeText(FESRDictationActivity.this, "network restored", Toast.LENGTH_SHORT).show();
          logger.debug("cdsReady:" + cdsReady.get());
          if (wasRecordingPriorToNetworkLoss) {
            recordButton.callOnClick();
          }
        }
      }
    });
  }

  /**
   * Send to HIM or transcription disables the controls and concludes the session; the first
   * runnable sends and closes, the second only closes. Sign stops recording, starts the checks and
   * returns false. Preview runs GetPdfTask on the thread pool, so it does not queue behind other
   * AsyncTasks on the default serial executor.
   */
  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    // Handle item selection
    final int itemId = item.getItemId();
    if (itemId == android.R.id.home) {
      backButtonTapped();
      return true;
    } else if ((R.id.action_send_dictation_fesr_MT == itemId) ||
        (R.id.action_send_dictation_fesr_HIM == itemId)) {
      backButtonEnabled = false;
      logger.debug("Record button false");
      recordButton.setEnabled(false);
      enableSendButton(false);
      enableSignButton(false);
      concludeSession(new Runnable() {
        public void run() {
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
          finishActivity();
        }
      });
    } else if (R.id.action_sign_dictation_fesr == itemId) {
      backButtonEnabled = false;
      recordButton.setEnabled(false);
      logger.debug("Record button false");
      stopRecording();
      performDocumentChecksAndSign();
      return false;
    } else if (R.id.action_show_preview == itemId) {
      mGetPdfTask = new GetPdfTask();
      Document currentDocument = documentManager.getDocument(localDocumentId);
      if (currentDocument != null) {
        mGetPdfTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, currentDocument);
      }
    }
    return super.onOptionsItemSelected(item);
  }

  /**
   * Stops recording and releases focus only when the session is ready; the record button is
   * enabled and the progress bar hidden either way.
   */
  @Override
  protected void onPause() {
    logger.info("onPause was called");
    super.onPause();
    if (interactiveAvailable) {
      abandonAudioFocus();
      stopRecording();
    }
    recordButton.setEnabled(true);
    progressBar.setVisibility(View.INVISIBLE);
  }

  /**
   * Marks the next onStart as a return from the background.
   */
  @Override
  protected void onRestart() {
    logger.info("onRestart was called");
    isRecoveringFromBackground = true;
    super.onRestart();
  }

  /**
   * Requests focus again, which acts only with a headset, enables recording when the session is
   * ready, and keeps the screen on.
   */
  @Override
  protected void onResume() {
    logger.info("onResume was called");
    super.onResume();
    requestAudioFocus();
    recordButton.setEnabled(interactiveAvailable);
    getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
  }

  /**
   * Registers the network receiver, which onStop unregisters. On a first start it creates the
   * session and sets up the screen. On a return it starts a new session if the speech server
   * connection is gone. Otherwise it reopens the connection and subscribes to the streams again,
   * since every subscription ended at the last stop.
   */
  @Override
  protected void onStart() {
    logger.info("onStart was called");
    super.onStart();
    registerReceiver(networkStateChangedReceiver1, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    if (!isRecoveringFromBackground) {
      if (allowDictation) {
        checkPermissionAndCreateSession(true);
      }
      setUIState();
    } else {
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
      isRecoveringFromBackground = false;
    }
  }

  /**
   * Replaces the clipboard with a single space, deletes the CAPD session, concludes the session
   * when required, hides the concluding spinner, saves the page's current section index as the
   * last dictated section, and unregisters the network receiver.
   */
  @SuppressLint("NewApi")
  @Override
  protected void onStop() {
    logger.info("onStop was called");

    ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
    ClipData clip = ClipData.newPlainText(FESRDictationActivity.class.getCanonicalName(), " ");
    clipboard.setPrimaryClip(clip);

    super.onStop();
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
    webView.evaluateJavascript("getCurrentSectionIdx()", new ValueCallback<String>() {
      @Override
      public void onReceiveValue(String value) {
        // The page's answer is stored exactly as returned.
        preferenceManager.setLastDictatedSection(value);
      }
    });
    unregisterReceiver(networkStateChangedReceiver1);
    if (captureHelper != null) {
      captureHelper.getCloudConnectionLossObservable().unsubscribeOn(Schedulers.newThread());
      captureHelper.getDictationResultObservable().unsubscribeOn(Schedulers.io());
      captureHelper.getInteractiveResultObservable().unsubscribeOn(Schedulers.io());
      captureHelper.getSessionReadyObservable().unsubscribeOn(Schedulers.io());
      captureHelper.getAudioProcessingStatusObservable().unsubscribeOn(Schedulers.newThread());
    }
  }



    /**
     * Opens the options list. Help shows the commands list, job note opens the note dialog, and
     * patient info opens the patient's document history. The job note item is always shown;
     * patient info is hidden when ShowDocumentHistory is missing or 'false'.
     */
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
                    args.putSerializable("selected_patient", documentManager.getDocument(localDocumentId).getPatient());
                    historyDocListFragment.setArguments(args);
                    if (!historyDocListFragment.isAdded()) historyDocListFragment.show
                            (fragmentManager1, "history");
                }
            }
        });
        fesrOptionsListDialogFragment.setCancelable(true);
        User user=loginManager.getCurrentUser();

        fesrOptionsListDialogFragment.setShowJobNoteButton(true);
        UserSetting userSetting = user.getSettings().get("ShowDocumentHistory");
        if (userSetting==null || userSetting.getValue().equalsIgnoreCase("false")) {
            fesrOptionsListDialogFragment.setShowPatientInfoButton(false);
        }
        fesrOptionsListDialogFragment.show(fragmentManager, "dialog_fesr_option_list");
    }

    /**
     * Mirrors the next-field button: previous section when there are no fields, otherwise previous
     * field and a new context.
     */
    @OnClick(R.id.fesr_edit_cp_button)
    void prevFieldButtonTapped() {
        logger.info("Prev field button tapped");
        this.webView.evaluateJavascript("documentHasFields();", new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String value) {
                if (value.equalsIgnoreCase("false")) {
                    FESRDictationActivity.this.webView.evaluateJavascript("goToPrevSection();", null);
                } else {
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

    /**
     * Toggles recording. Without a ready session, a dialog offers only closing the screen. The
     * button is disabled until the start or stop result re-enables it, so repeated taps cannot
     * overlap. A start needs a connection or the local recognizer, and a new context comes first
     * so the audio tag marks where recording begins.
     */
    @OnClick(R.id.fesr_record_button)
    void recordButtonTapped() {
        logger.info("Record button tapped");

        if (!isSessionReady) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setNeutralButton(R.string.string_ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finishActivity();
                }
            });
            AlertDialog alertDialog = builder.create();
            alertDialog.setMessage(this.getString(R.string.error_fesr_dictation_no_connection).replace(this.getString(R.string.title_activity_nav),
                    this.getString(R.string.app_name)));
            alertDialog.setCancelable(false);
            alertDialog.show();
            return;
        }

        this.recordButton.setEnabled(false);
        // Stopping also releases focus and clears wasRecordingPriorToNetworkLoss, so a network
        // return does not restart recording.
        if (this.captureHelper.isRecording()) {
            wasRecordingPriorToNetworkLoss = false;
            this.abandonAudioFocus();
            this.stopRecording();
        } else {
            if (this.isUserConnected() || captureHelper.getIsLocalRecognizerUsed()) {
                logger.info("Will start recording");
                contextChanged(false);
                this.captureHelper.startRecording()
                        .compose(bindUntilEvent(ActivityEvent.STOP))
                        .subscribeOn(Schedulers.newThread())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Action1<Object>() {
                            @Override
                            public void call(Object aVoid) {
                                FESRDictationActivity.logger.debug("start record on success");
                                FESRDictationActivity.this.recordButton.setEnabled(true);
                                FESRDictationActivity.this.recordButton.setOn();
                                // Start pumping amplitude data to update the record button visual.
                                startPumpingAudioAmplitude();
                                wasRecordingPriorToNetworkLoss = true;
                                requestAudioFocus();
                            }
                        }, new Action1<Throwable>() {
                            @Override
                            public void call(Throwable e) {
                                FESRDictationActivity.logger.debug("start record on failure");
                                FESRDictationActivity.this.recordButton.setEnabled(true);
                                wasRecordingPriorToNetworkLoss = false;
                            }
                        });
            } else {
                // Offline with the cloud recognizer, only a toast is shown.
                Toast.makeText(this, R.string.string_userOffline, Toast.LENGTH_LONG).show();
                logger.info("The user is offline and using the cloud, could not start recording");
            }

        }

    }

    /**
     * Feeds touches to the gesture detector only with dictation rights, and returns false so the
     * WebView still handles the touch.
     */
    @OnTouch(R.id.fesr_web_view)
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
     * Right cursor context for the speech library, empty until the page has loaded. Off the main
     * thread the pair is read once into a local, so the null check and the read use the same pair.
     */
    @Override
    public String rightContext() {
        if (!webViewLoaded) {
            return "";
        }

        if (Looper.myLooper() != Looper.getMainLooper()) {
            logger.debug("not main thread");
            Pair<String, String> pair = contextPair;
            if(pair != null) {
                return pair.second;
            }
            return "";
        }
        return contextPair.second;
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

    /**
     * Remembers the phrase for SELECT_NEXT and SELECT_PREV and selects it with the same true
     * argument that SELECT_PREV uses.
     */
    @Override
    public void selectText(String phrase) {
        logger.info("Select text called : " + phrase);
        lastSelectedPhrase = phrase;
        // The phrase is quoted as a JavaScript string literal so that quotes in it cannot break the script.
        this.webView.evaluateJavascript("selectWord(" + JSONObject.quote(phrase) + ",true);", null);
    }

    public void showSoftKeyboard(View view) {

    }

    /**
     * Sets the starting UI: record on, normals off until loaded, alerts hidden. With dictation
     * rights it locks the document, binds the header, CC button and STAT label, and raises the
     * conflict dialog when needed. Without them it hides the toolbar and loads the read-only view.
     * Toolbar state then follows connectivity, and Bluetooth is checked.
     */
    public void setUIState() {

        this.recordButton.setEnabled(true);
        this.normalsButton.setEnabled(false);
        this.alertsButton.setVisibility(View.GONE);
        this.progressBar.setVisibility(View.INVISIBLE);
        if (allowDictation) {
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
            this.actionToolbar.setVisibility(View.GONE);
            loadCDAInReadOnlyMode();
        }


        if (!isUserConnected()) {
            this.enableToolbar(false);
        } else
            this.enableToolbar(true);

        isBluetoothConnected();

    }



    /**
     * Opens the CC editor with the document and the facility's custom fax and phone flag; the
     * result comes back in onActivityResult.
     */
    public void showCourtseyCopy(View v) {
        Intent ccIntent = new Intent(this, AddRemoveCCActivity.class);
        Document document = this.documentManager.getDocument(localDocumentId);
        ccIntent.putExtra("document", document);
        ccIntent.putExtra("showCCTelFax", document.getClientFacility().getAllowCustomCCFaxAndTel());
        startActivityForResult(ccIntent, AddRemoveCCActivity.UPDATE_CC_REQUEST);
    }

    /**
     * Opens the ADT details screen, editable only with dictation rights; the STAT result comes
     * back in onActivityResult.
     */
    public void showDocumentOption(View v) {
        Intent documentADTDetailsIntent = new Intent(this, DocumentAdtDetailsActivity.class);
        documentADTDetailsIntent.putExtra("document", this.documentManager.getDocument(localDocumentId));
        documentADTDetailsIntent.putExtra("isEditingAllowed", allowDictation);

        logger.info("Will show Document ADT Details Screen ");
        startActivityForResult(documentADTDetailsIntent, DocumentAdtDetailsActivity.SHOW_DOCUMENT_DETAILS);
    }

    /**
     * Marks the CDA save attempt as finished, saved or failed, and wakes every thread waiting on
     * cdaSaveCondition.
     */
    private void cdaSaveFinished() {
        // Called from the Rx thread after a write or a write error, and from the bridge thread on
        // a page failure. signalAll wakes both kinds of waiter, the sign callback and GetPdfTask.
        cdaSaveLock.lock();
        try {
            cdaSaveFlag = true;
            cdaSaveCondition.signalAll();
        } finally {
            cdaSaveLock.unlock();
        }
    }

    /**
     * Builds a preview PDF. onPreExecute clears cdaSaveFlag and asks the page for its CDA, and the
     * background waits until that save finishes so the PDF reflects the editor. A document with a
     * server id fetches the formatted document by id; others are formatted from the document
     * itself. onPostExecute opens FormattedDocumentActivity with the bytes.
     */
    private class GetPdfTask extends AsyncTask<Document, Void, byte[]> {

        @Override
        protected byte[] doInBackground(Document... params) {
            logger.debug("GetPdfTask background");
            DocumentUpdater dUpdater = DependencyInjectionDelegate.getDataAccessComponent().documentUpdater();
            dUpdater.prepare(localDocumentId);
            dUpdater.setLastUpdatedOn(new Date());
            documentManager.updateDocument(dUpdater);
            logger.debug("update document done");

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

            // An exception while formatting leaves pdfData null, which is passed on as is.
            if (document.getDocumentId() != null && !document.getDocumentId().isEmpty()) {
                pdfData = InternalDependencyInjectionDelegate.getInternalDataAccessComponent()
                        .getFormattedDocumentService().invokeGetFormattedDocument(document.getDocumentId());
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

            if (pdfData != null) {
                String pdfDataResponse = new String(pdfData);
                //We don't have to show the PDF if any is returned as '*'
                if (pdfDataResponse.equals("*")) {
                    pdfData = new byte[1];
                }
                DocumentDataOutputStream docDataOut = DependencyInjectionDelegate.getDocumentDataComponent().pdfFileHelper()
                        .getPDFDataOutputStream(document, DocumentDataFileType.Downloaded);

                // The PDF is kept as the document's downloaded PDF file when a stream is
                // available.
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
            cdaSaveFlag = false;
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
     * Single taps, double taps and long presses on the editor all move the cursor out of an empty
     * section and start a new context.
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

    /**
     * After the editor page loads, it starts the editor with spell check on or off by preference.
     * For the view-only base URL it only hides the spinner.
     */
    private class EditorWebViewClient extends WebViewClient {
        @Override
        public void onPageFinished(WebView view, String url) {
            logger.info("Editor web page loaded: " + url);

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

    /**
     * Exposed to the page as Fluency. Its methods are called on the WebView's JavaScript thread,
     * not the main thread, so UI and WebView work is posted with runOnUiThread.
     */
    public class JavascriptBridge {
        final FESRDictationActivity activity = FESRDictationActivity.this;

        /**
         * Stored CDA has loaded. Hides the default header, then on the UI thread clears the
         * spinner, puts the cursor in the last dictated section and listens for keyboard use. It
         * marks the page loaded, enables toolbar buttons and section colours when the session is
         * ready, and starts a context.
         */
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

        /**
         * Saves the CDA sent by the page. The root tag gets the mm namespace declaration when it
         * is missing; otherwise the replace leaves the tag as it is. The write and the length and
         * time update run on a computation thread, and both success and error call
         * cdaSaveFinished. The stored length counts characters, not bytes.
         */
        @JavascriptInterface
        public void gotCDAFromEditor(String cda) {
            logger.info("Got CDA from the editor");

            if (cda != null && cda.length() > 0) {

                String newCda = cda;
                final String finalCda;
                String openTag = "ClinicalDocument xmlns=\"urn:hl7-org:v3\"";

                if (!newCda.contains("xmlns:mm=\"http://vendor.example/cdaExtensions\"")) {
                    newCda = newCda.replace(openTag, "ClinicalDocument xmlns:mm=\"http://vendor.example/cdaExtensions\" xmlns=\"urn:hl7-org:v3\"");
                } else {
                    newCda = newCda.replace(openTag, "ClinicalDocument xmlns=\"urn:hl7-org:v3\"");
                }

                finalCda = newCda;

                Observable.defer(new Func0<Observable<Void>>() {
                    @Override
                    public Observable<Void> call() {
                        Document document = documentManager.getDocument(localDocumentId);
                        DocumentDataOutputStream cdaOutputStream = cdaFileHelper.getCDADataOutputStream(document, DocumentDataFileType.Standard);
                        if (null != cdaOutputStream) {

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
                        return Observable.just(null);
                    }
                }).subscribeOn(Schedulers.computation()).subscribe(new Action1<Void>() {
                    @Override
                    public void call(Void aVoid) {
                        logger.info("CDA File save completed");
                        cdaSaveFinished();
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        logger.error("Exception while saving the CDA", throwable);
                        cdaSaveFinished();
                    }
                });
            }
        }

        /**
         * The page inserted a normal: sign becomes available, a context starts, the spinner goes
         * away and a toast names the normal.
         */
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

        /**
         * The page rejected the normal: the spinner is hidden and a toast names it.
         */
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

        /**
         * The page could not give its CDA; waiters are released so signing or the preview goes on
         * with what is stored.
         */
        @JavascriptInterface
        public void failedToGetCDAFromEditor(String reason) {
            logger.error("Failed to get CDA from editor: " + reason);

            cdaSaveFinished();
        }

        @JavascriptInterface
        public void failedToLoadCDA(String reason) {
            showLoadingSpinner(false);
            logger.error("Failed to load CDA: " + reason);
        }

        /**
         * Keyboard typing counts as an edit. When no narrative upload is running and a CAPD
         * session exists, alerts are fetched 500 ms later on the main looper.
         */
        @JavascriptInterface
        public void userUsedKeyboard() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    enableSignButton(true);
                    dirty = true;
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

        /**
         * A finished sentence triggers the same alert fetch at once, under the same conditions.
         */
        @JavascriptInterface
        public void finishedSentenceWithPeriod() {
            logger.info("finishedSentenceWithPeriod");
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

        /**
         * Caches the editor's plain text for getEditorText and sets this activity as the capture
         * helper's delegate again.
         */
        @JavascriptInterface
        public void editorText(String text) {
            plainEditorText = text;
            logger.debug("Got Text " + text);
            captureHelper.setDelegate(FESRDictationActivity.this);
        }

        /**
         * Asks the page, on the UI thread, to restore a deleted field placeholder.
         */
        @JavascriptInterface
        public void fixPlaceholderIfDeleted() {
            FESRDictationActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    webView.evaluateJavascript("fixFieldPlaceHolder()", null);
                }
            });
        }

        /**
         * Both sides are replaced in one new pair, so a reader never mixes an old left side with a
         * new right side.
         */
        @JavascriptInterface
        public void leftRightContext(String leftCtx, String rightCtx) {
            contextPair = new Pair<>(leftCtx, rightCtx);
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

        /**
         * Scrolls the WebView by the requested amount less 14 pixels. Example: 100 scrolls by 86.
         */
        @JavascriptInterface
        public void scrollDown(final int scrollY) {
            FESRDictationActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    int sy = scrollY - 14;
                    webView.scrollBy(0, sy);
                }
            });
        }

        /**
         * The editor page is ready. Loads word lists when spell check is on and sizes the editor,
         * and a new document is marked loaded at once. Stored CDA is then loaded if its length is
         * above 0; otherwise an empty document is created.
         */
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

                    resizeEditor();

                    if (isNewDocument) {
                        webViewLoaded = true;
                    }

                    if (document != null && document.getCdaLength().intValue() > 0) {

                        // The CDA is read on a computation thread and escaped for a JavaScript
                        // string. This also escapes single quotes, so the single-quoted literal
                        // holds. A read failure is only logged.
                        Observable.defer(new Func0<Observable<String>>() {
                            @Override
                            public Observable<String> call() {
                                String cda = cdaFileHelper.getCDAFileContent(document);
                                if (cda != null) {
                                    return Observable.just(StringEscapeUtils.escapeEcmaScript(cda));
                                }

                                throw new RuntimeException("Couldn't read the CDA");
                            }
                        }).compose(bindUntilEvent(ActivityEvent.STOP)).subscribeOn(Schedulers.computation()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<String>() {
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
                        }, new Action1<Throwable>() {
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

    /**
     * Sends the editor narrative to CAPD and shows the alert count. While it runs,
     * shouldSendNarrativeToCapd blocks new uploads.
     */
    private class CapdAlertsTask extends AsyncTask<String, Void, List<CapdAlertItem>> {
        @Override
        protected List<CapdAlertItem> doInBackground(String... nar) {
            if (mGetCapdAlertsTask.isCancelled())
                return null;

            Thread.currentThread().setName(CapdAlertsTask.class.getSimpleName());
            shouldSendNarrativeToCapd = false;
            for (String s : nar) {
                // Strips surrounding quotes, then turns the two-character sequence backslash-n (JSON's
                // line break) back into a line break, so section titles stay apart from their text.
                s = stripQuotesFromEnds(s);
                s = s.replace("\\n", "\n");
                logger.debug("Alerts Narrative :" + s);
                try {
                    // Other IO errors keep the previous alerts.
                    capdAlerts = mCapdAlertsSearchManager.sendNarrative(capdSessionId, s);
                } catch (IOException e) {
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
            // After a FileNotFoundException, a new session id is requested and the alert view is
            // left as it was.
            if (hasError) {
                hasError = false;
                mGetCapdSessionIdTask = new GetCapdSessionIdTask();
                mGetCapdSessionIdTask.execute();
                return;
            }

            if (alerts != null) {
                // A non-empty list shows its count on a blinking button, and an empty list hides
                // the button. A null result changes nothing.
                if (alerts.size() > 0) {
                    capdAlerts = new ArrayList<>(alerts);
                    alertsButton.setVisibility(View.VISIBLE);
                    boolean drawablehidden = false;

                    if ((FESRDictationActivity.this.getResources().getConfiguration().screenLayout &
                            Configuration.SCREENLAYOUT_SIZE_MASK) != Configuration.SCREENLAYOUT_SIZE_LARGE) {
                        drawablehidden = (FESRDictationActivity.this.getResources().getConfiguration().screenLayout &
                                Configuration.SCREENLAYOUT_SIZE_MASK) != Configuration.SCREENLAYOUT_SIZE_NORMAL;
                    }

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
}
