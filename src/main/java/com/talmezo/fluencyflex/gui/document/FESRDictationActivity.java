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

public class FESRDictationActivity extends HandleBackgroundingActivity implements MMEditorAccess {

    static final Logger logger = LoggerFactory.getLogger(FESRDictationActivity.class.getSimpleName());
    /**
     * A TypeToken keeps the generic HashMap<String, String> type that erasure would otherwise
     * drop, so Gson can build a typed map.
     */
    private static final Type contextMapType = new TypeToken<HashMap<String, String>>() {}.getType();

    private boolean isNewDocument = false;

    @BindView(com.talmezo.fluencyflex.R.id.fesr_web_view) WebView webView;
    boolean interactiveAvailable = false;
    boolean webViewLoaded = false;

    @BindView(com.talmezo.fluencyflex.R.id.fesr_action_toolbar) Toolbar actionToolbar;
    @BindView(com.talmezo.fluencyflex.R.id.capd_alerts_button) Button alertsButton;
    @BindView(com.talmezo.fluencyflex.R.id.fesr_text) EditText fesrText;
    @BindView(com.talmezo.fluencyflex.R.id.fesr_normals_button) Button normalsButton;
    @BindView(com.talmezo.fluencyflex.R.id.show_options_button) Button optionsButton;
    @BindView(com.talmezo.fluencyflex.R.id.fesr_recognizer_active) ProgressBar progressBar;
    @BindView(com.talmezo.fluencyflex.R.id.fesr_record_button) AudioMeterButton recordButton;

    /**
     * Base URL for files in the app's assets folder.
     */
    final static private String viewonlyBaseURL = "file:///android_asset/";
    private AudioManager audioManager;
    private TelephonyManager telephonyManager;

    private boolean allowDictation;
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

    String localDocumentId;

    private String currentContextId = "";

    /**
     * serializeNulls writes null fields as explicit nulls instead of leaving them out of the JSON.
     */
    private Gson gson = new GsonBuilder().serializeNulls().create();

    /**
     * Volatile so a write made on one thread is seen by reads on another without locking.
     */
    private volatile boolean dirty = false;
    /**
     * The condition may only be awaited or signalled while cdaSaveLock is held.
     */
    final Lock cdaSaveLock = new ReentrantLock();
    final Condition cdaSaveCondition = cdaSaveLock.newCondition();

    volatile boolean cdaSaveFlag = false;
    final List<Normal> normalList = new ArrayList<>();

    private boolean backButtonEnabled = true;

    private String capdSessionId;
    ArrayList<ADTData> updatedADTItems = new ArrayList<>();
    List<CapdAlertItem> capdAlerts = new ArrayList<>();
    private Boolean shouldSendNarrativeToCapd = true;


    private final Lock connectivityLock = new ReentrantLock();

    /**
     * Both conditions share this lock, so any await or signal on either must hold cdsJobLock.
     */
    final Lock cdsJobLock = new ReentrantLock();
    final Condition concludeFinishedCondition = cdsJobLock.newCondition();
    final Condition cdsReadyCondition = cdsJobLock.newCondition();

    /**
     * Atomic so that threads waiting on cdsJobLock and the UI thread can test and set these
     * without a lost update.
     */
    AtomicBoolean concludeNeeded = new AtomicBoolean(false);
    AtomicBoolean cdsReady = new AtomicBoolean(false);

    private Boolean hasError = false;

    private boolean concludeNeededOnStop = false;

    private Boolean ignoreMandatoryADT = false;
    private Boolean ignoreEmptyMandatorySections = false;
    private Boolean ignoreAllEmptySections = false;
    private Boolean ignoreExceedingMaxLengthCheck = false;
    private Boolean ignoreEmptyFieldsInSections = false;
    private Boolean ischeckingSections = false;
    private Boolean ignoreFutureDOS = false;
    private Boolean ignoreDeleteSectionRequest = false;
    private Boolean ignoreSpellCheckErrors = false;
    private Boolean isDefaultSectionHidden = false;
    private ImageView bluetoothImageView;
    private boolean isWiredHeadsetOn = false;
    private boolean isHeadsetOn = false;
    private Boolean isBluetoothDeviceConnected = false;
    private IntentFilter f2 = new IntentFilter(BluetoothDevice.ACTION_ACL_DISCONNECTED);
    private IntentFilter f3 = new IntentFilter(BluetoothDevice.ACTION_ACL_CONNECTED);
    private IntentFilter micFilter = new IntentFilter(Intent.ACTION_HEADSET_PLUG);
    private IntentFilter f4 = new IntentFilter(BluetoothHeadset.ACTION_AUDIO_STATE_CHANGED);
    private IntentFilter filter = new IntentFilter();
    private IntentFilter noicyReceiver = new IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
    AudioRouteChangeReceiver myNoisyAudioStreamReceiver = new AudioRouteChangeReceiver();
    private BluetoothProfile.ServiceListener mProfileListener;
    /**
     * Returns null on devices without Bluetooth hardware.
     */
    private final BluetoothAdapter  mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
    private ActionMode mActionMode = null;
    private boolean isSessionReady = false;
    private boolean wasRecordingPriorToNetworkLoss = false;
    private AudioFocusRequest audioFocusRequest = null;
    /**
     * Starts as a pair of empty strings rather than null.
     */
    private Pair<String, String> contextPair = new Pair<>("", "");
    private String lastSelectedPhrase = "";
    private String plainEditorText = "";
    private Boolean isUnknownTypeinPatientInfo = false;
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

    private BroadcastReceiver bluetoothDisconnectedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            logger.debug("BT Received broadcast on return bluetooth disconnected");
            // bluetoothImageView must be assigned before any of these receivers is registered,
            // otherwise the view calls throw.
            bluetoothImageView.setVisibility(View.GONE);
            isBluetoothDeviceConnected = false;
        }
    };

    private BroadcastReceiver bluetoothDisconnectRequestReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            logger.debug("BT Received broadcast on return bluetooth requesting disconnected");
        }
    };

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

    private BroadcastReceiver bluetoothAudioStateChangeReciever = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            logger.debug("BT Received broadcast on return bluetooth route change");
            isBluetoothDeviceConnected = false;
        }
    };

    private final BroadcastReceiver btServiceReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            logger.info("audio route changed:" + action);
            if (action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
                // Integer.MIN_VALUE matches no adapter state, so a broadcast without the extra
                // falls through to the default branch and does nothing.
                int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, Integer.MIN_VALUE);
                logger.info("bluetooth service state:" + state);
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
                    // The state extra is 0 for unplugged and 1 for plugged. A missing extra reads
                    // as -1 and lands in the inner branch below, which routes audio to the speaker
                    // and clears both headset flags.
                    if (state != 0) {
                        if (state != 1) {
                            audioManager.setSpeakerphoneOn(true);
                            bluetoothImageView.setVisibility(View.GONE);
                            isWiredHeadsetOn = false;
                            isHeadsetOn = false;
                            audioManager.setWiredHeadsetOn(false);
                        } else {
                            audioManager.setSpeakerphoneOn(false);
                            isHeadsetOn = true;
                            logger.info("setting the audio manager for wired headset");
                            requestAudioFocus();
                            audioManager.setWiredHeadsetOn(true);
                            bluetoothImageView.setImageResource(com.talmezo.fluencyflex.R.drawable.headset);
                            bluetoothImageView.setVisibility(View.VISIBLE);
                            alertPhysicianOnAudioRouteChange();
                        }
                    } else {
                        bluetoothImageView.setVisibility(View.GONE);
                        audioManager.setMode(AudioManager.MODE_NORMAL);
                        audioManager.setWiredHeadsetOn(false);
                        isWiredHeadsetOn = false;
                        isHeadsetOn = false;
                        // After unplugging, this checks again for a Bluetooth device so audio can
                        // move to it instead of staying on the phone.
                        isBluetoothConnected();
                    }
                }
            }
        }
    };

    private AudioManager.OnAudioFocusChangeListener audioFocusChangeListener = new AudioManager.OnAudioFocusChangeListener() {
        @Override
        public void onAudioFocusChange(int focusChange) {
            // Only a permanent loss is logged; transient losses and regains are ignored.
            if (focusChange == AudioManager.AUDIOFOCUS_LOSS) {
                logger.info("audio focus loss");
            }
        }
    };

    private PhoneStateListener phoneStateListener = new PhoneStateListener() {
        // Kept on the listener instance so it survives between callbacks; a call goes ringing,
        // then possibly off-hook, then idle, and only the idle state resumes.
        boolean wasPausedForCall = false;
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
           if (state == TelephonyManager.CALL_STATE_RINGING) {
               logger.info("Pausing dictation activity for incoming call");
               wasPausedForCall = true;
               audioManager.setSpeakerphoneOn(false);
               performPause();
           }
           if(state == TelephonyManager.CALL_STATE_IDLE){
               // Resumes only when this listener did the pausing, so an idle state reported at
               // registration or after a call that arrived while nothing was paused leaves
               // dictation alone.
               if (wasPausedForCall) {
                   logger.info("Resuming dictation activity after incoming call");
                   // Speakerphone was turned off while ringing; it is switched back on only when
                   // no wired headset is in use, so audio stays on the headset.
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

    private void abandonAudioFocus() {
        // The listener form is always abandoned. On API 26 and above, the request form is also
        // abandoned, but only if a request object was stored; a null request means there is
        // nothing to release that way.
        audioManager.abandonAudioFocus(audioFocusChangeListener);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            AudioFocusRequest request = this.audioFocusRequest;
            if (request != null) {
                int result = audioManager.abandonAudioFocusRequest(request);
                logger.debug("abandon audio focus:" + result);
            }
        }
    }

    private void addTextToClipboard(String text) {
        ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        // The label is the class's canonical name; the clip holds plain text only.
        android.content.ClipData clip = android.content.ClipData.newPlainText(FESRDictationActivity.class.getCanonicalName(),
                text);
        clipboard.setPrimaryClip(clip);
    }


    private class SessionInitTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Serializes the readiness check and setup, so tasks started by repeated network
            // broadcasts never run initialSetup at the same time.
            connectivityLock.lock();
            try {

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
            // Runs on the UI thread after setup; the UI state is refreshed only if the session
            // still is not ready.
            if(!isSessionReady){
                setUIState();
            }
        }
    }

    private class GetCapdSessionIdTask extends AsyncTask<Void, Void, String> {

        @Override
        protected String doInBackground(Void... params) {
            // Checks the task stored in the field, so a cancel issued before the background work
            // starts skips the network call.
            if (mGetCapdSessionIdTask.isCancelled()){
                return null;
            }
            // Pool threads are reused, so this name stays on the thread after the task ends.
            Thread.currentThread().setName(GetCapdSessionIdTask.class.getSimpleName());
            return mCapdAlertsSearchManager.getCapdSessionId();
        }

        @Override
        protected void onPostExecute(String sessionId) {
            // A null result keeps any session id obtained earlier rather than clearing it.
            if (sessionId != null) {
                capdSessionId = sessionId;
            }
            logger.info("Capd SessionId :" + capdSessionId);
        }
    }

    private class DeleteCapdSessionIdTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            if (mDeleteCapdSessionIdTask.isCancelled()){
                return null;
            }
            Thread.currentThread().setName(DeleteCapdSessionIdTask.class.getSimpleName());
            // Reads capdSessionId when the background work runs, not when the task was created.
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

    private class AudioRouteChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // This broadcast means output is about to leave a headset for the loudspeaker, so the
            // physician is warned before dictation is heard aloud.
            if (AudioManager.ACTION_AUDIO_BECOMING_NOISY.equals(intent.getAction())) {
                logger.info("audio is too noicy");
                alertPhysicianOnAudioRouteChange();
            }
        }
    }
}
