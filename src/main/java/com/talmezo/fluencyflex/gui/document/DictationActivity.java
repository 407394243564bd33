/*
 * Runs the dictation screen for one stored document. A background task creates a capture job for
 * the document's audio. The user then records (insert or overwrite), plays back and skips, and a
 * second task concludes the job by sending, saving, deleting or abandoning it. A static lock with
 * two conditions orders these tasks across instances: creation waits while concludeNeeded shows an
 * earlier job is still unconcluded, and a conclude waits until cdsReady shows creation has
 * finished. Receivers, a call-state listener and the proximity sensor route audio between speaker,
 * earpiece, wired headset and Bluetooth SCO.
 */
package com.talmezo.fluencyflex.gui.document;

import androidx.core.util.Pair;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Typeface;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Vibrator;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.aigestudio.wheelpicker.WheelPicker;
import com.google.common.base.Optional;
import com.talmezo.fluencyflex.DependencyInjectionDelegate;
import com.talmezo.fluencyflex.R;
import com.talmezo.fluencyflex.beans.Document;
import com.talmezo.fluencyflex.beans.DocumentHeading;
import com.talmezo.fluencyflex.beans.Physician;
import com.talmezo.fluencyflex.beans.User;
import com.talmezo.fluencyflex.beans.UserSetting;
import com.talmezo.fluencyflex.beans.WorktypeDisplayOption;
import com.talmezo.fluencyflex.data_access.DocumentManager;
import com.talmezo.fluencyflex.data_access.DocumentUpdater;
import com.talmezo.fluencyflex.data_access.LoginManager;
import com.talmezo.fluencyflex.data_access.PreferenceManager;
import com.talmezo.fluencyflex.document_data.audio.CaptureHelper;
import com.talmezo.fluencyflex.gui.HandleBackgroundingActivity;
import com.talmezo.fluencyflex.gui.common.PermissionChecker;
import com.talmezo.fluencyflex.gui.navigation.NavActivity;

import info.hoang8f.android.segmented.SegmentedGroup;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import com.trello.rxlifecycle.android.ActivityEvent;
import rx.functions.Action1;

/**
 * TargetApi only silences lint API-level warnings for the class; calls that need Oreo or
 * JELLY_BEAN_MR2 are still guarded by runtime SDK_INT checks below.
 */
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class DictationActivity
  extends HandleBackgroundingActivity
  implements SensorEventListener
{
  /**
   * Static, so it is shared by every instance of this screen: a job creation started by a new
   * instance still waits for the conclude started by the previous one. Both conditions below are
   * bound to this lock, so awaiting or signalling them requires holding it.
   */
  private static final Lock cdsJobLock = new ReentrantLock();
  /**
   * Signalled by CreateCdsJobTask once its createNewJob attempt has returned, whether it succeeded
   * or not; ConcludeTask awaits it in a loop while cdsReady is false.
   */
  private static final Condition cdsReadyCondition;
  /**
   * False from the moment a creation has finished waiting for earlier concludes until its
   * createNewJob call returns. It is false at class load, so a ConcludeTask that runs before any
   * creation has signalled blocks until one does.
   */
  private static AtomicBoolean cdsReady;
  /**
   * Signalled by ConcludeTask after it clears concludeNeeded; CreateCdsJobTask awaits it in a loop
   * while concludeNeeded is still true.
   */
  private static final Condition concludeFinishedCondition;
  /**
   * Set only when createNewJob returns true, and cleared by the first ConcludeTask that handles
   * the job. Of several conclude requests for one job, only that first one touches the capture
   * helper.
   */
  private static AtomicBoolean concludeNeeded = new AtomicBoolean(false);
  private static final Logger logger;
  /**
   * Read once from the launching intent. When false the screen is view-only: the insert/overwrite
   * choice is hidden, the record button and stat switch stay disabled, CC is disabled, and job
   * creation skips the microphone permission request.
   */
  private boolean allowDictation;
  /**
   * Audio length in whole seconds, taken as availableAudioLength / 1000 after job creation and
   * after each recording stop; 1,900 ms gives 1. backButtonTapped compares it with 1, and the Save
   * and Send paths fall back to totalRecordTimeFromUI when it is 0 or less.
   */
  private Integer audioLength = Integer.valueOf(0);
  private TextView audioLengthTextView;
  private AudioManager audioManager;
  private TextView audioStatusLabel;
  private Dialog backButtonDialog;
  private ImageView bluetoothImageView;
  /**
   * Set when the A2DP profile proxy connects in bluetoothAudioDevice; the proxy is closed at the
   * end of that callback and again in onDestroy.
   */
  BluetoothA2dp btA2dp;
  /**
   * Null on a device without Bluetooth, which is why onDestroy and bluetoothAudioDevice check it
   * before use.
   */
  private final BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
  private CheckBox bypassTxCheckbox;
  private CaptureHelper captureHelper;
  private boolean ccListChanged;
  private ProgressDialog concludingDialog;
  private Button courtseyCopybutton;
  private ProgressDialog creatingDialog;
  /**
   * Marks changes that need writing back. It is set when an active recording is stopped, when the
   * bypass checkbox changes, when the stat switch differs from originalStat on back, and after
   * taking the server audio. It decides whether the back menu offers Discard and whether Save and
   * Send write the stat, bypass and timestamp fields.
   */
  private Boolean dirty = Boolean.valueOf(false);
  private Button documentDetailsButton;
  private DocumentListViewHolder documentListViewHolder;
  DocumentManager documentManager;
  private String localDocumentId;
  LoginManager loginManager;
  DeviceSpecificDictationEventHandler mDeviceSpecificDictationEventHandler;
  /**
   * Result of the last CreateCdsJobTask; ConcludeTask resets it to false. performResume enables
   * the record button only while it is true, so the button stays off after a failed creation or
   * once the job has been concluded.
   */
  private Boolean cdsJobCreated = Boolean.valueOf(false);
  
  
  private AudioMeterButton recordButton;
  private Button patientHistoryButton;
  private ImageButton playbackButton;
  private SeekBar playbackSeekBar;
  private View playerButtonLayout;
  private View playerLayout;
  private ImageButton pauseButton;
  private ImageButton skipBackButton;
  private View skipBackLayout;
  private ImageButton skipForwardButton;
  private View skipForwardLayout;
  /**
   * Set from the intent. With dictation allowed, a new document gets the back menu without
   * Discard. With DictateControlRequired off, a new document starts recording on its own when it
   * has no audio yet.
   */
  private boolean isNewDocument = false;
  /**
   * Seconds jumped by the skip buttons and by each hardware rewind step; 5 unless the
   * RewindForwardRate setting overrides it in onCreate.
   */
  private int skipTimeSetting = 5;
  /**
   * When true, startPlayback restarts from 0 if the seek bar sits at the end; the hardware
   * StartPlayback path clears it for one call.
   */
  private boolean playFromBeginning = true;
  /**
   * Starts true and becomes false only when a job creation is launched, so onStop concludes only
   * after a creation has been started.
   */
  private boolean micAccessCheckFailed = true;
  private Boolean displayHeadings = Boolean.valueOf(false);
  private Boolean bypassTx = Boolean.valueOf(false);
  /**
   * Stat switch state captured in onStop and put back in performResume; null until the first stop.
   */
  private Boolean setStatFlag = null;
  /**
   * Number of consecutive 200 ms meter polls that read an audio level of 0 or less. It stops
   * rising at 16, and the no-audio label shows from 15 on, about three seconds of silence.
   */
  private int audioSilenceCount = 0;
  private HistoricalDocumentListFragment historicalDocumentListFragment;
  /**
   * Tracks only the wired plug, while isHeadsetOn is true for either a wired or a Bluetooth
   * headset. Losing Bluetooth keeps isHeadsetOn set while a wired headset is plugged in.
   */
  private boolean isWiredHeadsetOn = false;
  /**
   * True when Send was long-pressed, which concludes with SendAndStartAnother instead of Send.
   */
  private boolean sendAnotherDictationOnSamePt = false;
  /**
   * Set by the A2DP proxy check and the ACL connected receiver, and cleared by the disconnect,
   * adapter-off and SCO audio-state receivers.
   */
  private Boolean isBluetoothDeviceConnected = Boolean.valueOf(false);
  /**
   * From the intent; when true, leaving after Abandon or Save just finishes back to the caller
   * instead of opening NavActivity.
   */
  private boolean isLaunchedFromAppt = false;
  private BluetoothProfile.ServiceListener mProfileListener;
  private IntentFilter audioStateChangedFilter = new IntentFilter(BluetoothHeadset.ACTION_AUDIO_STATE_CHANGED);
  private IntentFilter noisyFilter = new IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
  NoisyAudioReceiver myNoisyAudioStreamReceiver = new NoisyAudioReceiver();
  
  /**
   * Null until onCreateOptionsMenu runs, so every method that toggles the Send item checks it
   * first.
   */
  private Menu menu;
  /**
   * Set when job creation finishes with no audio before the menu exists, so onCreateOptionsMenu
   * hides Send once and clears the flag.
   */
  private boolean onCreateOptionsMenuInitializedLate = false;
  /**
   * The document's stat value when the screen started; backButtonTapped marks the screen dirty
   * when the switch no longer matches it.
   */
  private boolean originalStat;
  PreferenceManager preferenceManager;
  /**
   * Gates requestAudioFocus and the proximity switching; while it is true, audio is left on the
   * headset route.
   */
  private boolean isHeadsetOn = false;
  
  /**
   * The conditions are created from cdsJobLock here, at class load, before any task can wait on or
   * signal them.
   */
  static
  {
    cdsReady = new AtomicBoolean(false);
    logger = LoggerFactory.getLogger(DictationActivity.class.getSimpleName());
    cdsReadyCondition = cdsJobLock.newCondition();
    concludeFinishedCondition = cdsJobLock.newCondition();
  }

  /**
   * These two filters feed dedicated receivers; the same ACL actions are also added to filter for
   * btServiceReceiver in onCreate.
   */
  private IntentFilter aclDisconnectedFilter = new IntentFilter(BluetoothDevice.ACTION_ACL_DISCONNECTED);
  private IntentFilter aclConnectedFilter = new IntentFilter(BluetoothDevice.ACTION_ACL_CONNECTED);

  /**
   * ACTION_HEADSET_PLUG is a sticky broadcast, so registering micReceiver delivers the current
   * plug state straight away and sets the headset flags without waiting for a plug event.
   */
  private IntentFilter micFilter = new IntentFilter(AudioManager.ACTION_HEADSET_PLUG);
  /**
   * Proximity readings are only received between onResume and onPause, where the listener is
   * registered and removed.
   */
  private Sensor proximitySensor;
  private SensorManager sensorManager;
  private SwitchCompat statSwitch;
  private TelephonyManager telephonyManager;
  private WheelPicker headingspinner;
  private WorktypeDisplayOption worktypeDisplayOption;
  /**
   * Chosen by the insert/overwrite segmented control; startRecording passes INSERT when true and
   * OVERWRITE otherwise.
   */
  private boolean insertAudio = false;
  
  @Override
  public boolean dispatchKeyEvent(KeyEvent event)
  {
    // Hardware buttons are only interpreted when a device-specific handler was injected. Either
    // way the event is passed on to super afterwards, so keys such as back still get their normal
    // handling.
    if (mDeviceSpecificDictationEventHandler != null)
    {
      DeviceSpecificDictationEventHandler.ButtonAction buttonAction = mDeviceSpecificDictationEventHandler.hardwareButtonPressed(event);
      switch (buttonAction)
      {
      default:
        break;
      case StartRecord:
            startRecording();
            break;
      case StartRewind:
            // Rewind is ignored while recording; startRewind stops any playback before stepping
            // back.
            if (!captureHelper.isRecording())
            {
              startRewind();
            }
            break;
        case StopRecord:
            // The stop is posted 500 ms later on the thread handling the key event, so the
            // recording keeps running for that half second after the button action.
            new Handler().postDelayed(new Runnable()
            {
              public void run()
              {
                stopRecording();
              }
            }, 500L);
            break;
      case StartPlayback:
        // Hardware playback clears playFromBeginning, so startPlayback no longer jumps back to 0
        // when the seek bar is at the end. It is set back to true once startPlayback has read it.
        playFromBeginning = false;
        startPlayback();
        playFromBeginning = true;
        break;
      case StopPlayback:
        stopPlayback();
        break;
      }
    }
    return super.dispatchKeyEvent(event);
  }
  
  /**
   * Handles results from the two screens this one launches. The details screen may change the stat
   * flag, and the CC screen may return an updated document whose CC list relabels the button. A CC
   * result without data, such as after backing out, changes nothing.
   */
  public void onActivityResult(int requestCode, int resultCode, Intent data)
  {
       super.onActivityResult(requestCode, resultCode, data);
    // On RESULT_OK the details screen is expected to return data with statSwitchFlag; the flag
    // defaults to false when missing.
    if ((requestCode == DocumentAdtDetailsActivity.SHOW_DOCUMENT_DETAILS) && (resultCode == RESULT_OK)) {
            boolean statSwitchFlag =data.getBooleanExtra("statSwitchFlag",false);
            statSwitch.setChecked(statSwitchFlag);
    }
    if ((requestCode == AddRemoveCCActivity.UPDATE_CC_REQUEST) && (data != null))
    {
      ccListChanged = data.getBooleanExtra("ccListChanged", false);
      if (ccListChanged) {
        updateCCButton((Document)data.getSerializableExtra("updatedDocument"));
      }
    }
  }
  
  /**
   * System back goes through backButtonTapped instead of finishing directly, so the job is
   * concluded or the exit menu is shown first.
   */
  public void onBackPressed()
  {
    backButtonTapped();
  }
  
  /**
   * Wires everything that lives for the whole activity: receivers, the call listener, views and
   * settings-driven controls. The capture helper and the job are set up later in onStart, so
   * listeners created here read captureHelper only when they run.
   */
  protected void onCreate(Bundle savedInstanceState)
  {
     super.onCreate(savedInstanceState);

    // Must run before anything below, because documentManager, loginManager, preferenceManager and
    // the device handler are filled in by injection.
    DependencyInjectionDelegate.getGuiComponent().inject(this);

    // Every receiver registered here is unregistered again in onDestroy.
    registerReceiver(myNoisyAudioStreamReceiver, noisyFilter);
    // filter is a field initialised before onCreate runs. btServiceReceiver handles only
    // ACTION_STATE_CHANGED out of these actions and just logs the rest.
    this.filter.addAction(BluetoothDevice.ACTION_ACL_CONNECTED);
    this.filter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
    this.filter.addAction(BluetoothAdapter.ACTION_CONNECTION_STATE_CHANGED);
    this.filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
    
    registerReceiver(btServiceReceiver, filter);
    registerReceiver(bluetoothDisconnectedReceiver, aclDisconnectedFilter);
    registerReceiver(bluetoothConnectedReceiver, aclConnectedFilter);
    registerReceiver(bluetoothAudioStateChangeReciever, audioStateChangedFilter);
    registerReceiver(micReceiver, micFilter);
    
    this.telephonyManager = ((TelephonyManager)getSystemService(TELEPHONY_SERVICE));
    // getSystemService may return null on devices without telephony. The listener is registered
    // here and removed in onStop.
    if (this.telephonyManager != null) {
      this.telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
    }
    logger.info("registering the BT receivers");

    audioManager = (AudioManager)getSystemService(AUDIO_SERVICE);
    if (this.audioManager != null)
    {
      // The speaker is the default route. isHeadsetOn is still false here, so requestAudioFocus
      // does nothing until a headset route sets it.
      this.audioManager.setSpeakerphoneOn(true);
      requestAudioFocus();
    }
    // getExtras() must be non-null: the screen requires a DOCUMENT_ID extra to know which document
    // to load.
    localDocumentId = getIntent().getExtras().getString(DictationScreenConstants.DOCUMENT_ID);
    logger.info("local document id in extra:" + localDocumentId);
    allowDictation = getIntent().getBooleanExtra(DictationScreenConstants.ALLOW_DICTATION, false);
    isNewDocument = getIntent().getBooleanExtra(DictationScreenConstants.IS_NEW_DOCUMENT, false);
    isLaunchedFromAppt = getIntent().getBooleanExtra(DictationScreenConstants.IS_APPOINTMENT_DICTATION,false);
    setContentView(R.layout.activity_dictation);
    // The record button is wired here but stays disabled until CreateCdsJobTask succeeds with
    // dictation allowed.
    recordButton = ((AudioMeterButton)findViewById(R.id.record_button));
    recordButton.setOnClickListener(new View.OnClickListener()
    {
      public void onClick(View view)
      {
        onRecordButtonTapped();
      }
    });
    playerLayout = findViewById(R.id.player_layout);
    // Hidden until a job exists; CreateCdsJobTask and enableControlsPostRecording make it visible.
    playerLayout.setVisibility(View.INVISIBLE);
    bluetoothImageView = (ImageView)findViewById(R.id.bluetoothImage);
    audioStatusLabel = ((TextView)findViewById(R.id.audio_not_received_label));
    playerButtonLayout = findViewById(R.id.playback_buttons_layout);
    playbackSeekBar = ((SeekBar)findViewById(R.id.playback_seek_bar));
    // Progress is a percentage of the available audio, converted with progress * length / 100; at
    // 90,000 ms, progress 50 means 45,000 ms. The product fits in an int only for audio shorter
    // than about 21,474,836 ms.
    playbackSeekBar.setMax(100);
    playbackSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
    {
      public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
      {
        // Only drags by the user update the time label here; the audio position itself is set
        // once, when the drag ends in onStopTrackingTouch.
        if (fromUser)
        {
          int availableAudioLength = captureHelper.getAvailableAudioLength();
          updateAudioTimeLabel(availableAudioLength, progress * availableAudioLength / 100);
        }
      }
      
      public void onStartTrackingTouch(SeekBar seekBar) {}
      
      public void onStopTrackingTouch(SeekBar seekBar)
      {
        int availableAudioLength = captureHelper.getAvailableAudioLength();
        // Setting the position while playing moves playback. While stopped, startPlayback reads
        // the seek bar again, so the dragged value is kept.
        captureHelper.setCurrentAudioPosition(seekBar.getProgress() * availableAudioLength / 100);
      }
    });
    playbackButton = ((ImageButton)findViewById(R.id.playback_button));
    playbackButton.setOnClickListener(new View.OnClickListener()
    {
      public void onClick(View view)
      {
        startPlayback();
      }
    });
    pauseButton = ((ImageButton)findViewById(R.id.pause_button));
    // Pause and play are swapped by PlaybackTask on start and by stopPlayback on stop.
    pauseButton.setVisibility(View.INVISIBLE);
    pauseButton.setOnClickListener(new View.OnClickListener()
    {
      public void onClick(View view)
      {
        stopPlayback();
      }
    });
    audioLengthTextView = ((TextView)findViewById(R.id.audio_length_text_view));
    User loggedInUser =  loginManager.getCurrentUser();
    // A missing setting falls back to NameOnly; the option controls how the worktype is shown in
    // the document card bound in onStart.
    UserSetting sortOptionSetting = loggedInUser.getSettings().get("WorkTypeListSortOption");
    if (sortOptionSetting != null) {
      this.worktypeDisplayOption = WorktypeDisplayOption.getFromValue(sortOptionSetting.getValue());
    } else {
      this.worktypeDisplayOption = WorktypeDisplayOption.NameOnly;
    }
    documentListViewHolder = new DocumentListViewHolder(findViewById(R.id.document_list_card_view));
    boolean statAllowed = false;
    // A missing AllowSTAT setting allows STAT. Otherwise only a value that parseBoolean reads as
    // true, "true" in any case, allows it.
    UserSetting stat = DependencyInjectionDelegate.getDataAccessComponent().loginManager()
            .getCurrentUser().getSettings().get("AllowSTAT");
    if ((stat == null) || (Boolean.parseBoolean(stat.getValue()))) {
      statAllowed = true;
    } else {
      statAllowed = false;
    }
    statSwitch = ((SwitchCompat) findViewById(R.id.document_stat_dictation));
    if (!statAllowed)
    {
      findViewById(R.id.stat_text_dictation).setVisibility(View.GONE);
      statSwitch.setVisibility(View.GONE);
    }
    else
    {
      // The switch is shown but disabled until CreateCdsJobTask succeeds and dictation is allowed.
      statSwitch.setEnabled(false);
    }
    ((TextView)findViewById(R.id.stat_text_dictation)).setText(preferenceManager.getPriorityLabelText());
    SegmentedGroup audioInsertOverwriteSegmentedGroup = ((SegmentedGroup)findViewById(R.id.audio_insert_overwrite));
    // Overwrite is the initial mode, matching the false default of insertAudio.
    audioInsertOverwriteSegmentedGroup.check(R.id.button_audio_overwrite);
    audioInsertOverwriteSegmentedGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
    {
      public void onCheckedChanged(RadioGroup group, int checkedId)
      {
        insertAudio = (checkedId==R.id.button_audio_insert);
      }

    });

    // RewindForwardRate is read as whole seconds; a value that is not an integer makes parseInt
    // throw here.
    UserSetting userSettings = loggedInUser.getSettings().get("RewindForwardRate");
    if (userSettings != null) {
      skipTimeSetting = Integer.parseInt(userSettings.getValue());
    }
    // The skip listeners capture this copy, so the label and the skip buttons keep the value read
    // here; startRewind reads skipTimeSetting directly.
    final int skipSeconds = skipTimeSetting;
    skipBackLayout = findViewById(R.id.audio_playback_skip_back_layout);
    ((TextView)findViewById(R.id.audio_playback_skip_back_text)).setText(String.valueOf(skipSeconds));
    skipBackButton = ((ImageButton)findViewById(R.id.audio_playback_skip_back_btn));
    // Skip back is clamped at 0: at 3,000 ms with a 5 second step the target is -2,000, so
    // playback goes to 0.
    skipBackButton.setOnClickListener(new View.OnClickListener()
    {
      public void onClick(View view)
      {
        // Disabled until the skip is done. It is re-enabled at once when playing, otherwise by
        // PlaybackTask.onPostExecute whether playback started or not.
        skipBackLayout.setEnabled(false);
        int position = captureHelper.getCurrentAudioPosition() - skipSeconds * 1000;
        if (position < 0) {
          position = 0;
        }
        logger.info("Will skip back to " + position + " for " + localDocumentId);
        // While playing, only the position moves, and the tracking loop updates the bar and label.
        if (captureHelper.isPlaying())
        {
          captureHelper.setCurrentAudioPosition(position);
          skipBackLayout.setEnabled(true);
          return;
        }
        int availableAudioLength = captureHelper.getAvailableAudioLength();
        // While stopped, the target goes through the seek bar, because startPlayback derives the
        // position from the bar's percentage. That rounds down to whole percents: with 60,000 ms
        // of audio, a target of 33,500 ms becomes progress 55, and playback starts at 33,000 ms.
        playbackSeekBar.setProgress(position * 100 / availableAudioLength);
        updateAudioTimeLabel(availableAudioLength, position);
        startPlayback();
      }
    });
    skipBackLayout.setVisibility(View.INVISIBLE);
    skipForwardLayout = findViewById(R.id.audio_playback_skip_forward_layout);
    ((TextView)findViewById(R.id.audio_playback_skip_forward_text)).setText(String.valueOf(skipSeconds));
    skipForwardButton = ((ImageButton)findViewById(R.id.audio_playback_skip_forward_btn));
    // Skip forward is clamped at the audio length. When stopped and clamped to the end, progress
    // becomes 100, which startPlayback treats as the end and restarts from 0 while
    // playFromBeginning is true.
    skipForwardButton.setOnClickListener(new View.OnClickListener()
    {
      public void onClick(View view)
      {
        skipForwardLayout.setEnabled(false);
        int position = captureHelper.getCurrentAudioPosition() + skipSeconds * 1000;
        int availableAudioLength = captureHelper.getAvailableAudioLength();
        if (position > availableAudioLength) {
          position = availableAudioLength;
        }
        logger.info("Will skip forward to " + position + " for " + localDocumentId);
        if (captureHelper.isPlaying())
        {
          captureHelper.setCurrentAudioPosition(position);
          skipForwardLayout.setEnabled(true);
          return;
        }
        playbackSeekBar.setProgress(position * 100 / availableAudioLength);
        updateAudioTimeLabel(availableAudioLength, position);
        startPlayback();
      }
    });
    skipForwardLayout.setVisibility(View.INVISIBLE);
    // A view-only screen cannot record, so the insert/overwrite choice is removed.
    if (!allowDictation) {
      audioInsertOverwriteSegmentedGroup.setVisibility(View.GONE);
    }
    documentDetailsButton = ((Button)findViewById(R.id.document_button));
    documentDetailsButton.setText(R.string.string_details);
    documentDetailsButton.setVisibility(View.VISIBLE);
    documentDetailsButton.setEnabled(true);
    
    // The CC label and enabled state are set again by updateCCButton in onStart.
    courtseyCopybutton = ((Button)findViewById(R.id.cc_button));
    courtseyCopybutton.setText(R.string.cc_string);
    courtseyCopybutton.setVisibility(View.VISIBLE);

    headingspinner = ((WheelPicker)findViewById(R.id.headings_spinner));
    UserSetting allowByPassOption = loggedInUser.getSettings().get("BypassTranscription");
    // The bypass checkbox is only looked up when BypassTranscription has a value; otherwise
    // bypassTxCheckbox stays null and every later use checks for that.
    if ((allowByPassOption != null) && (allowByPassOption.getValue() != null))
    {
      bypassTx = Boolean.parseBoolean(allowByPassOption.getValue());
      bypassTxCheckbox = ((CheckBox)findViewById(R.id.bypass_chkbox));
      UserSetting allowedTxRejection = loggedInUser.getSettings().get("AllowRejectOfTranscribedDoc");
      // An explicit false for AllowRejectOfTranscribedDoc removes the bypass option even when
      // BypassTranscription is true.
      if ((allowedTxRejection != null) && (allowedTxRejection.getValue() != null) && (!Boolean.parseBoolean(allowedTxRejection.getValue()))) {
          bypassTx = Boolean.valueOf(false);
      }
      if (bypassTx != null && bypassTx)
      {
        // A stored preference of false keeps the box unchecked. No preference, or true, follows
        // bypassTx here, and onStart then replaces the state with the document's own BESR flag.
        if (preferenceManager.getByPassTx() == null || preferenceManager.getByPassTx())
        {
          bypassTxCheckbox.setChecked(bypassTx);
          logger.debug("setting bypass as true");
        } else {
          bypassTxCheckbox.setChecked(false);
          logger.debug("setting bypass as " + bypassTxCheckbox.isChecked());
        }
        bypassTxCheckbox.setVisibility(View.VISIBLE);
        // The listener is attached after the initial state is set, so that setChecked does not
        // save the preference. Later programmatic changes, such as the one in onStart, do fire it
        // when they change the state, which saves the preference and marks the screen dirty.
        bypassTxCheckbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
          public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
          {
            preferenceManager.setByPassTx(Boolean.valueOf(isChecked));
            dirty = Boolean.valueOf(true);
          }
        });
      }
      else
      {
        // Dropping the reference makes all later checks skip the checkbox; its visibility stays as
        // the layout defines it.
        bypassTxCheckbox = null;
      }
      // A view-only screen shows the bypass state without letting it change.
      if (!allowDictation && bypassTxCheckbox != null) {
        bypassTxCheckbox.setEnabled(false);
      }
    }
    UserSetting historyOption = loggedInUser.getSettings().get("ShowDocumentHistory");
    // Only an explicit true for ShowDocumentHistory adds the patient history button.
    if ((historyOption != null) && (historyOption.getValue() != null) && (Boolean.parseBoolean(historyOption.getValue())))
    {
      findViewById(R.id.patient_history_Btn_layout).setVisibility(View.VISIBLE);
      patientHistoryButton = ((Button)findViewById(R.id.patient_history_button));
      patientHistoryButton.setText(preferenceManager.getPatientUIStyleName() + " INFO");
      // The document is read once here and captured by the click listener. The button is hidden
      // when there is no document or patient, so clicks only come when a patient is present.
      final Document document = documentManager.getDocument(localDocumentId);
             if (document == null || document.getPatient() == null) {
          patientHistoryButton.setVisibility(View.GONE);
      }
      patientHistoryButton.setOnClickListener(new View.OnClickListener()
      {
          public void onClick(final View view) {
              final FragmentManager fm = getSupportFragmentManager();

              // The fragment is created on first use and reused until onStop drops the reference.
              // If it is still added, it is removed before being shown again with fresh arguments.
              if (historicalDocumentListFragment == null) {
                  historicalDocumentListFragment = new HistoricalDocumentListFragment();
              }
              if (historicalDocumentListFragment.isAdded()) {
                  final FragmentTransaction ft = fm.beginTransaction();
                  ft.remove(historicalDocumentListFragment);
                  ft.commit();
              }

              final Bundle args = new Bundle();
              args.putSerializable("selected_patient", document.getPatient());
              historicalDocumentListFragment.setArguments(args);
              historicalDocumentListFragment.show(fm, "history");
          }
      });
    }
    sensorManager = ((SensorManager)getSystemService(SENSOR_SERVICE));
    // Proximity readings reach onSensorChanged once the listener is registered in onResume.
    proximitySensor = sensorManager.getDefaultSensor(Sensor.TYPE_PROXIMITY);
  }

  /**
   * The Send item gets a custom TextView as its action view, so taps reach the listeners below
   * rather than onOptionsItemSelected. A tap sends the document; a long press also asks to start
   * another dictation for the same document.
   */
  public boolean onCreateOptionsMenu(Menu menu)
  {
    logger.debug("onCreateOptionsMenu:" + menu);
    this.menu = menu;
    getMenuInflater().inflate(R.menu.menu_dictation, menu);
    // Covers job creation finishing with no audio before the menu existed; the flag is consumed
    // here.
    if (onCreateOptionsMenuInitializedLate)
    {
      menu.findItem(R.id.action_send_dictation).setVisible(false);
      onCreateOptionsMenuInitializedLate = false;
    }
    final MenuItem sendItem = menu.findItem(R.id.action_send_dictation);
    TextView textView = new TextView(this);
    textView.setPadding(60, 0, 100, 0);
    textView.setTypeface(Typeface.create("sans-serif-medium", Typeface.NORMAL));
    textView.setText(R.string.menu_send_dictation);
    sendItem.setActionView(textView);
    sendItem.getActionView().setOnLongClickListener(new View.OnLongClickListener()
    {
      public boolean onLongClick(View view)
      {
        sendAnotherDictationOnSamePt = true;
        sendDictationTapped(sendItem);
        return true;
      }
    });
    sendItem.getActionView().setOnClickListener(new View.OnClickListener()
    {
      public void onClick(View view)
      {
        sendAnotherDictationOnSamePt = false;
        sendDictationTapped(sendItem);
      }
    });
    logger.debug("onCreateOptions menu ends");
    return true;
  }

  /**
   * Releases what onCreate and later steps acquired. Open dialogs are dismissed, the A2DP proxy is
   * closed and each receiver registered in onCreate is unregistered. The audio route is reset from
   * SCO and communication mode to normal before focus is abandoned.
   */
  protected void onDestroy()
  {
    logger.debug("allow dictation onDestroy:" + allowDictation);
    super.onDestroy();
    // The progress dialogs are dismissed only when showing; a dialog left attached to a destroyed
    // activity leaks its window.
    if ((this.creatingDialog != null) && (this.creatingDialog.isShowing()))
    {
      this.creatingDialog.dismiss();
      this.creatingDialog = null;
    }
    if ((this.concludingDialog != null) && (this.concludingDialog.isShowing()))
    {
      this.concludingDialog.dismiss();
      this.concludingDialog = null;
    }
    if (this.backButtonDialog != null)
    {
      this.backButtonDialog.dismiss();
      this.backButtonDialog = null;
    }
    logger.info("unregistering the BT receivers");
    if (this.mBluetoothAdapter != null)
    {
      this.mBluetoothAdapter.closeProfileProxy(BluetoothProfile.A2DP, this.btA2dp);
    }
    unregisterReceiver(this.bluetoothDisconnectedReceiver);
    unregisterReceiver(this.bluetoothConnectedReceiver);
    unregisterReceiver(this.btServiceReceiver);
    unregisterReceiver(this.bluetoothAudioStateChangeReciever);

    unregisterReceiver(this.micReceiver);
    unregisterReceiver(myNoisyAudioStreamReceiver);
    // Ends the Bluetooth SCO link and the communication mode set up for a headset.
    audioManager.stopBluetoothSco();
    audioManager.setBluetoothScoOn(false);
    audioManager.setMode(AudioManager.MODE_NORMAL);
    abandonAudioFocus();
  }
  
  /**
   * The up button behaves like system back; the settings item is consumed without any action.
   */
  public boolean onOptionsItemSelected(MenuItem item)
  {
    int itemId = item.getItemId();
    if (itemId == android.R.id.home)
    {
      backButtonTapped();
      return true;
    }
    if (itemId == R.id.action_settings) {
      return true;
    }
    return super.onOptionsItemSelected(item);
  }
  
  /**
   * Stops any recording through performPause and stops proximity switching. abandonAudioFocus is
   * wrapped so an exception there is logged and the rest of the pause still runs.
   */
  protected void onPause()
  {
    super.onPause();
    logger.info("Pausing dictation activity");
    logger.debug("allow dictation:" + allowDictation);
    try
    {
      abandonAudioFocus();
    }
    catch (Exception e)
    {
      logger.error("Audio manager:", e);
    }
    // Removed here and registered again in onResume, so proximity changes are only handled while
    // the screen is in front.
    this.sensorManager.unregisterListener(this, this.proximitySensor);
    performPause();
  }
  
  /**
   * Restores the state left by onPause: focus for a headset route, proximity listening, the record
   * button if a job exists, the stat value saved in onStop, and a fresh Bluetooth check.
   */
  protected void onResume()
  {
    super.onResume();
    requestAudioFocus();
    logger.info("Resuming dictation activity");
    logger.debug("allow dictation:" + allowDictation);
    this.sensorManager.registerListener(this, this.proximitySensor, SensorManager.SENSOR_DELAY_NORMAL);
    performResume();
  }
  
  /**
   * Switches between earpiece and speaker with the phone's distance, but only after onStart has
   * set captureHelper and never while recording. A reading below the sensor's maximum range counts
   * as near: with a 5 cm range, 0 is near and 5 is far. With a headset the route is left alone.
   */
  public final void onSensorChanged(SensorEvent event)
  {
    if ((this.captureHelper != null) && (!this.captureHelper.isRecording()) &&
            (event.sensor.getType() == Sensor.TYPE_PROXIMITY))
    {
      if (event.values[0] < event.sensor.getMaximumRange())
      {
        logger.info("speaker off - " + event.values[0]);
        if (!isHeadsetOn)
        {
          // Near: the controls are hidden and disabled, and audio goes to the earpiece through
          // communication mode with the speaker off.
          hideActionableUIForProximity();
          this.audioManager.setSpeakerphoneOn(false);
          this.audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
        }
      }
      else
      {
        logger.info("speaker on - " + event.values[0]);
        if (!isHeadsetOn)
        {
          // Far: the controls come back through showActionableUIForProximity, which also runs
          // enableControlsPostRecording, and audio returns to the speaker in normal mode.
          showActionableUIForProximity();
          this.audioManager.setMode(AudioManager.MODE_NORMAL);
          this.audioManager.setSpeakerphoneOn(true);
          requestAudioFocus();
        }
      }
    }
  }
  
  /**
   * Each start gets the capture helper, shows a non-cancelable loading dialog, locks the document
   * and starts job creation. CreateCdsJobTask dismisses the dialog, and ConcludeTask unlocks the
   * document. When the document no longer exists the screen finishes, and onDestroy dismisses the
   * dialog.
   */
  protected void onStart()
  {
    super.onStart();
    logger.info("Starting dictation activity");
    logger.info("allow dictation: " + allowDictation);
    captureHelper = DependencyInjectionDelegate.getDocumentDataComponent().captureHelper();
    // Disabled until CreateCdsJobTask succeeds with dictation allowed.
    recordButton.setEnabled(false);
    creatingDialog = new ProgressDialog(this);
    creatingDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
    creatingDialog.setIndeterminate(true);
    creatingDialog.setMessage(getString(R.string.string_loading_audio));
    creatingDialog.setCancelable(false);
    creatingDialog.show();
    logger.info("checking from onStart if bluetooth is connected");
    isBluetoothConnected();
    documentManager.lockDocument(localDocumentId);
    final Document document = documentManager.getDocument(localDocumentId);
    if (document == null)
    {
      finishDictationActivity();
      return;
    }
    // originalStat is the baseline that backButtonTapped compares the switch against.
    documentListViewHolder.bindDocumentForDictationView(document, worktypeDisplayOption);
    statSwitch.setChecked(document.getStat());
    this.originalStat = document.getStat();
    logger.debug("begin updateCCButton");
    updateCCButton(document);
    if (allowDictation)
    {
      configureHeadingsForDoc(document);
      logger.debug("configured headings");
      // With a version conflict no job is created until the user picks a side in the dialog; both
      // choices clear the conflict and then call createCdsJob.
      if (document.getVersionConflict())
      {
        UserSetting isResidentSetting = loginManager.getCurrentUser().getSettings().get("IsResident");
        boolean isResident = false;
        if (isResidentSetting != null) {
          // Boolean.valueOf(String) is true only for "true" in any case, so a missing or other
          // value means not a resident.
          isResident = Boolean.valueOf(isResidentSetting.getValue());
        }
        // Residents get a single OK button that takes the server version; others choose between
        // downloading it and keeping the local audio.
        if (isResident)
        {
          if (!isActivityDestroyed(this))
          {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setPositiveButton(R.string.string_ok, new DialogInterface.OnClickListener()
              {
                public void onClick(DialogInterface dialog, int which)
                {
                  logger.info("User chose to overwrite the local version with the server version for document " + document.getLocalDocumentId());
                  overwriteLocalAudioWithDownloaded(document);
                }
              });
            AlertDialog alertDialog = builder.create();
            alertDialog.setTitle(R.string.dialog_version_update_title);
            alertDialog.setMessage(getString(R.string.dialog_version_update_resident));
            alertDialog.show();
          }
        }
        else if (!isActivityDestroyed(this))
        {
          AlertDialog.Builder builder = new AlertDialog.Builder(this);
          builder.setPositiveButton(R.string.dialog_version_update_download, new DialogInterface.OnClickListener()
          {
            public void onClick(DialogInterface dialog, int which)
            {
              logger.info("User chose to overwrite the local version with the server version for document " + document.getLocalDocumentId());
              overwriteLocalAudioWithDownloaded(document);
            }
          });
          builder.setNegativeButton(R.string.dialog_version_update_dont_download, new DialogInterface.OnClickListener()
          {
            public void onClick(DialogInterface dialog, int which)
            {
              logger.info("User chose to overwrite the server version with the local version for document " + document.getLocalDocumentId());
              overwriteServerAudioWithLocal(document);
            }
          });
          AlertDialog alertDialog = builder.create();
          alertDialog.setTitle(R.string.dialog_version_update_title);
          alertDialog.setMessage(getString(R.string.dialog_version_update_non_resident));
          alertDialog.show();
        }
      }
      else
      {
        // No conflict: creation with the flag true first switches the document to its downloaded
        // audio file. A view-only screen passes false.
        createCdsJob(document, Boolean.valueOf(true));
      }
    }
    else
    {
      createCdsJob(document, Boolean.valueOf(false));
    }
    // With the preference unset or true, the checkbox reflects the document's BESR flag; a stored
    // false keeps it unchecked.
    if (this.bypassTxCheckbox != null) {   
      if ((preferenceManager.getByPassTx() == null) || (preferenceManager.getByPassTx()))
      {
        logger.debug("setting besr document:" + document.isBesrDocument());
        this.bypassTxCheckbox.setChecked(document.isBesrDocument());
      }
      else
      {
        this.bypassTxCheckbox.setChecked(false);
      }
    }
  }

     /**
      * Every stop snapshots the stat switch and, once a job creation has been launched, starts a
      * ConcludeOnStop. When another action such as Send has already concluded the job, that task
      * finds concludeNeeded false, reports success and only unlocks the document.
      */
     @Override
     protected void onStop() {
         super.onStop();
         logger.info("Stopping dictation activity");
         logger.info("Will conclude dictation");
         this.recordButton.setEnabled(false);
         setStatFlag = Boolean.valueOf(statSwitch.isChecked());
         if (!this.micAccessCheckFailed)
             new ConcludeTask(this.captureHelper, null).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new ConcludeAction[]{ConcludeAction.ConcludeOnStop});
         // The call listener is removed here; it is registered only in onCreate.
         if (telephonyManager != null) {
             telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
         }
         if (historicalDocumentListFragment != null) {
             historicalDocumentListFragment = null;
         }
     }

    /**
     * Opens the CC editor with the current document and its facility's custom fax and phone
     * setting; the result returns to onActivityResult under UPDATE_CC_REQUEST.
     */
    public void showCourtseyCopy(View view)
    {
        Intent intent = new Intent(this, AddRemoveCCActivity.class);
        Document document = documentManager.getDocument(localDocumentId);
        intent.putExtra("document", document);
        intent.putExtra("showCCTelFax", document.getClientFacility().getAllowCustomCCFaxAndTel());
        startActivityForResult(intent, AddRemoveCCActivity.UPDATE_CC_REQUEST);
    }

    /**
     * Opens the details screen when the document still exists, passing allowDictation as its edit
     * permission. It is also called with a null view from the missing-worktype dialog.
     */
    public void showDocumentOption(View view)
    {
        Intent intent = new Intent(this, DocumentAdtDetailsActivity.class);
        Document document = documentManager.getDocument(localDocumentId);
        if (document != null) {
            intent.putExtra("document", document);
            intent.putExtra("isEditingAllowed", this.allowDictation);
            logger.info("Will show Document ADT Details Screen ");
            startActivityForResult(intent, DocumentAdtDetailsActivity.SHOW_DOCUMENT_DETAILS);
        }
    }

    /**
     * Releases both forms of focus request. The legacy call passes audioFocusChangeListener, the
     * same listener that requestAudioFocus passes.
     */
    private void abandonAudioFocus()
    {
        int result;
        logger.debug("abandon audio focus:" + audioFocusRequest);
        audioManager.abandonAudioFocus(audioFocusChangeListener);
        // On Oreo and later, the AudioFocusRequest built by requestAudioFocus is released too.
        // Until a headset route has built it, it is still null and only the listener form runs.
        if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) && (this.audioFocusRequest != null))
        {
            result = audioManager.abandonAudioFocusRequest(this.audioFocusRequest);
            logger.debug("abandon audio focus:" + result);
        }
    }

    /**
     * Decides how leaving works, and nothing happens during recording or playback. With dictation
     * allowed, a new document or one under 1 second gets the menu without Discard, and a dirty one
     * with at least 1 second gets it with Discard. Anything else is abandoned straight away, such
     * as an unchanged existing document with 42 seconds, or a view-only screen.
     */
    private void backButtonTapped()
    {
        logger.debug("Back button tapped" + localDocumentId);
        if ((captureHelper.isRecording()) || (captureHelper.isPlaying())) {
            return;
        }
        // A stat change counts as an unsaved change even without new audio.
        if (originalStat != statSwitch.isChecked()) {
            dirty = true;
        }
        if ((allowDictation) && (isNewDocument)) {
            showBackButtonMenu(false);
            return;
        } else if ((allowDictation) && (dirty) && (audioLength.intValue() >= 1)) {
            showBackButtonMenu(true);
            return;
        } else if ((allowDictation) && (audioLength.intValue() < 1)) {
            showBackButtonMenu(false);
            return;
        }
        // The progress dialog is only created while the activity is alive. ConcludeTask checks its
        // dialog for null and showing before dismissing it.
        if (!isActivityDestroyed(this))
        {
            concludingDialog = new ProgressDialog(this);
            concludingDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            concludingDialog.setIndeterminate(true);
            concludingDialog.setMessage(getString(R.string.string_concluding));
            concludingDialog.setCancelable(false);
            concludingDialog.show();
        }
        recordButton.setEnabled(false);
        new ConcludeTask(captureHelper, concludingDialog)
                .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new ConcludeAction[]{ConcludeAction.Abandon});
    }


    /**
     * Loads the worktype's section headings into the wheel picker, which is shown only while
     * recording. ShowSectionHeadingWhileDictating counts as true when missing or empty. A
     * mandatory heading is drawn in red when selected, and the first heading is preselected in red
     * when it is mandatory.
     */
    private void configureHeadingsForDoc(Document document)
    {
        if (document.getWorktype() == null) {
            return;
        }
        Optional<List<DocumentHeading>> headings = document.getWorktype().getHeadings();
        if (headings.isPresent())
        {
            final List<DocumentHeading> headingList = headings.get();
            User loggedInUser = loginManager.getCurrentUser();
            if (loggedInUser != null)
            {
                boolean displayExpectations = true;
                UserSetting userSetting = loggedInUser.getSettings().get("ShowSectionHeadingWhileDictating");
                if ((userSetting != null) && (!TextUtils.isEmpty(userSetting.getValue()))) {
                    displayExpectations = Boolean.parseBoolean(userSetting.getValue());
                }
                // With no headings or the setting off, displayHeadings stays false and the wheel
                // is never shown.
                if ((headingList.size() > 0) && (displayExpectations))
                {
                    displayHeadings = true;
                    ArrayList<String> headingsData = new ArrayList();
                    for (DocumentHeading heading : headingList) {
                            headingsData.add(heading.getText());
                    }
                    headingspinner.setData(headingsData);
                    headingspinner.setVisibleItemCount(2);
                    headingspinner.setCurved(true);
                        headingspinner.setItemAlign(0);
                        headingspinner.setTypeface(Typeface.create("HelveticaNeue-Medium", Typeface.BOLD));
                    headingspinner.setItemTextSize(48);
                    headingspinner.setIndicator(true);
                        headingspinner.setIndicatorColor(Color.LTGRAY);
                        headingspinner.setItemTextColor(Color.DKGRAY);
                    headingspinner.setAtmospheric(true);
                        if (headingList.get(0).getMandatory())
                        {
                            headingspinner.setSelectedItemPosition(0);
                            headingspinner.setSelectedItemTextColor(Color.RED);
                        }
                        // The heading list and the wheel data share indexes, so position maps
                        // straight to its DocumentHeading.
                        headingspinner.setOnItemSelectedListener(new WheelPicker.OnItemSelectedListener() {
                        public void onItemSelected(WheelPicker picker, Object data, int position)
                        {
                            if (( headingList.get(position)).getMandatory())
                            {
                                headingspinner.setSelectedItemTextColor(Color.RED);
                                return;
                            }

                            headingspinner.setSelectedItemTextColor(Color.DKGRAY);
                        }
                    });
                }
            }
        }
    }

      /**
       * With dictation allowed, job creation waits for RECORD_AUDIO. The subscription is set up
       * before checkPermission is called so the answer reaches it, and it ends at the next STOP.
       * The same observable also carries BLUETOOTH results from isBluetoothConnected, hence the
       * filter on the permission name.
       */
      private void createCdsJob(final Document document, final Boolean isFromDownload) {
          logger.debug("calling the function createCdsJob");
          if (allowDictation) {

              permissionChecker.getPermissionObservable().compose(bindUntilEvent(ActivityEvent.STOP)).subscribe(new Action1<Pair<String, PermissionChecker.Result>>() {
                  @Override
                  public void call(Pair<String, PermissionChecker.Result> recordAudioPermission) {
                      if (recordAudioPermission.first.equals(Manifest.permission.RECORD_AUDIO)) {
                          PermissionChecker.Result recordingPermission = recordAudioPermission.second;
                          if (recordingPermission == PermissionChecker.Result.Allowed) {
                              // Clearing this lets onStop conclude the job that is about to be
                              // created.
                              micAccessCheckFailed = false;
                              logger.debug("kick off CreateCDSJobTask");
                              new CreateCdsJobTask(captureHelper, creatingDialog).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Pair[]{Pair.create(document, isFromDownload)});
                          } else if (recordingPermission == PermissionChecker.Result.Denied) {
                              if (!isActivityDestroyed(DictationActivity.this)) {
                                  AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(DictationActivity.this);
                                  alertDialogBuilder.setNeutralButton(R.string.string_ok, new DialogInterface.OnClickListener() {
                                      public void onClick(DialogInterface dialog, int id) {
                                          finishDictationActivity();
                                      }
                                  });
                                  AlertDialog alertDialog = alertDialogBuilder.create();
                                  alertDialog.setMessage(getString(R.string.error_mic_permission_denied)
                                          .replace(getString(R.string.title_activity_nav), getString(R.string.app_name)));
                                  alertDialog.show();
                              }
                          } else {
                              finishDictationActivity();
                          }
                      }
                  }
              });
              String micPermissionRationale = getString(R.string.permission_rationale_mic_recording)
                      .replace(getString(R.string.title_activity_nav), getString(R.string.app_name));
              permissionChecker.checkPermission(Manifest.permission.RECORD_AUDIO, this, micPermissionRationale);

          } else {
              // A view-only screen needs no microphone, so creation starts at once. execute() uses
              // AsyncTask's serial executor, while the permission path uses the thread pool.
              micAccessCheckFailed = false;
              new CreateCdsJobTask(captureHelper, creatingDialog).execute(new Pair[]{Pair.create(document, isFromDownload)});
          }
      }

    /**
     * Delete abandons the capture job in the background; ConcludeTask.onPostExecute then deletes
     * the stored document and finishes.
     */
    private void deleteDocument()
    {
        if (!isActivityDestroyed(this))
        {
            concludingDialog = new ProgressDialog(this);
            concludingDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            concludingDialog.setIndeterminate(true);
            concludingDialog.setMessage(getString(R.string.string_deleting));
            concludingDialog.setCancelable(false);
            concludingDialog.show();
            recordButton.setEnabled(false);
        }
        new ConcludeTask(captureHelper, concludingDialog)
                .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new ConcludeAction[]{ConcludeAction.Delete});
    }
    /**
     * Puts the screen into the recording layout: Send, player and skip controls hidden, the
     * heading wheel shown when headings exist, and bypass hidden. The proximity handler reuses it
     * to hide controls.
     */
    private void disableControlsForRecording()
    {
        if (this.menu != null)
        {
            MenuItem sendItem = this.menu.findItem(R.id.action_send_dictation);
            if (sendItem != null) {
                sendItem.setVisible(false);
            }
        }
        this.playerLayout.setVisibility(View.INVISIBLE);
        this.skipBackLayout.setVisibility(View.INVISIBLE);
        this.skipForwardLayout.setVisibility(View.INVISIBLE);
        if (this.displayHeadings) {
            this.headingspinner.setVisibility(View.VISIBLE);
        }
        if (this.bypassTxCheckbox != null) {
            this.bypassTxCheckbox.setVisibility(View.GONE);
        }
    }

    /**
     * Restores the non-recording layout and clears the silence warning. The player buttons and
     * Send need at least one whole second: 800 ms gives 800 / 1000 = 0 and keeps them hidden. Send
     * also needs dictation to be allowed.
     */
    private void enableControlsPostRecording()
    {
        this.audioLengthTextView.setVisibility(View.VISIBLE);
        this.audioStatusLabel.setVisibility(View.GONE);
        this.audioSilenceCount = 0;
        this.playerLayout.setVisibility(View.VISIBLE);
        if (this.captureHelper.getAvailableAudioLength() / 1000 > 0)
        {
            this.playerButtonLayout.setVisibility(View.VISIBLE);
            this.skipBackLayout.setVisibility(View.VISIBLE);
            this.skipForwardLayout.setVisibility(View.VISIBLE);
            if (this.allowDictation)
            {
                if (this.menu != null) {
                    this.menu.findItem(R.id.action_send_dictation).setVisible(true);
                }
            }
        }
        else
        {
            this.playerButtonLayout.setVisibility(View.INVISIBLE);
            this.skipBackLayout.setVisibility(View.INVISIBLE);
            this.skipForwardLayout.setVisibility(View.INVISIBLE);
            if (this.menu != null) {
                this.menu.findItem(R.id.action_send_dictation).setVisible(false);
            }
        }
        if (this.displayHeadings) {
            this.headingspinner.setVisibility(View.INVISIBLE);
        }
        if (this.bypassTxCheckbox != null) {
            this.bypassTxCheckbox.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Finishes at most once. It returns when the activity is already finishing or, from API 18
     * where isDestroyed exists, destroyed.
     */
    private void finishDictationActivity()
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2)
        {
            if ((isFinishing()) || (isDestroyed())) {
                return;
            }
        }
        else if (isFinishing()) {
            return;
        }
        finish();
    }

    /**
     * Turns milliseconds into mm:ss, or hh:mm:ss from one hour on, dropping leftover milliseconds.
     * 3,725,400 ms gives 1 hour with 125,400 ms left, then 2 minutes with 5,400 ms left, then 5
     * seconds: "01:02:05". 59,999 ms gives "00:59".
     */
    private static String formatTime(int time)
    {
        int hours = time / 3600000;
        time -= hours * 1000 * 60 * 60;
        int minutes = time / 60000;
        time = (time - minutes * 60000) / 1000;
        if (hours > 0) {
            return String.format("%02d:%02d:%02d", Integer.valueOf(hours), Integer.valueOf(minutes), Integer.valueOf(time));
        }
        return String.format("%02d:%02d", Integer.valueOf(minutes), Integer.valueOf(time));
    }

    /**
     * Reached after Abandon on a view-only screen; it just finishes this screen.
     */
    private void gobackToSent()
    {
        finishDictationActivity();
    }

    /**
     * Near the face: besides the recording layout, the CC, details and history buttons are
     * disabled.
     */
    private void hideActionableUIForProximity()
    {
        disableControlsForRecording();
        this.courtseyCopybutton.setEnabled(false);
        this.documentDetailsButton.setEnabled(false);
        if (this.patientHistoryButton != null) {
            this.patientHistoryButton.setEnabled(false);
        }
    }

    /**
     * Returns nothing. It asks for the BLUETOOTH permission and, when allowed, starts the A2DP
     * check in bluetoothAudioDevice. Each call adds another subscription that lasts until the next
     * STOP, and every live subscription reacts to a BLUETOOTH result.
     */
    private void isBluetoothConnected()
    {
        permissionChecker.getPermissionObservable()
                .compose(bindUntilEvent(ActivityEvent.STOP))
                .subscribe(new Action1<Pair<String, PermissionChecker.Result>>()
                {
                    public void call(Pair<String, PermissionChecker.Result> bluetoothPermission)
                    {
                        if (bluetoothPermission.first.equals(Manifest.permission.BLUETOOTH))
                        {
                            PermissionChecker.Result permissionResult = bluetoothPermission.second;
                            if (permissionResult == PermissionChecker.Result.Allowed)
                            {
                                logger.debug("BT calling to check if bt is available");
                                bluetoothAudioDevice();
                            }
                            else if (permissionResult == PermissionChecker.Result.Denied)
                            {
                                if (!isActivityDestroyed(DictationActivity.this))
                                {
                                    AlertDialog.Builder builder = new AlertDialog.Builder(DictationActivity.this);
                                    builder.setNeutralButton(R.string.string_ok, new DialogInterface.OnClickListener()
                                    {
                                        public void onClick(DialogInterface dialog, int which)
                                        {
                                            logger.debug("BT disabled to access");
                                        }
                                    });
                                    AlertDialog alertDialog = builder.create();
                                    alertDialog.setMessage("Bluetooth permission denied");
                                    alertDialog.show();
                                }
                            }
                        }
                    }
                });
        String rationale = getString(R.string.permission_rationale_mic_recording)
                .replace(getString(R.string.title_activity_nav), getString(R.string.app_name));

        permissionChecker.checkPermission(Manifest.permission.BLUETOOTH, this, rationale);
    }

    /**
     * Toggles recording. After a stop, the guard on the length avoids dividing by zero when
     * nothing was captured.
     */
    private void onRecordButtonTapped()
    {
        logger.info("Record button tapped: " + captureHelper.isRecording() + ", document: " + localDocumentId);
        if (captureHelper.isRecording())
        {
            stopRecording();
            int availableAudioLength = captureHelper.getAvailableAudioLength();
            if (availableAudioLength > 0) {
                playbackSeekBar.setProgress(captureHelper.getCurrentAudioPosition() * 100 / availableAudioLength);
            }
        }
        else
        {
            startRecording();
        }
    }

    /**
     * Takes the server version. The document adopts the conflicting version with the conflict
     * cleared, and a job is created from the downloaded audio. The screen is marked dirty, which
     * the back menu and Save path treat as unsaved changes.
     */
    private void overwriteLocalAudioWithDownloaded(Document document)
    {
        DocumentUpdater documentUpdater = DependencyInjectionDelegate.getDataAccessComponent().documentUpdater();
        documentUpdater.prepare(document.getLocalDocumentId());
        documentUpdater.setJobVersion(document.getConflictVersion());
        documentUpdater.setVersionConflict(false);
        documentManager.updateDocument(documentUpdater);
        createCdsJob(document, Boolean.valueOf(true));
        dirty = Boolean.valueOf(true);
    }

    /**
     * Keeps the local audio. The version is updated and the conflict cleared as when taking the
     * server copy, the downloaded file is deleted, and a job is created from local audio.
     * saveDocument runs straight away on this thread, without waiting for the background creation.
     */
    private void overwriteServerAudioWithLocal(Document document)
    {
        DocumentUpdater documentUpdater = DependencyInjectionDelegate.getDataAccessComponent().documentUpdater();
        documentUpdater.prepare(document.getLocalDocumentId());
        documentUpdater.setJobVersion(document.getConflictVersion());
        documentUpdater.setVersionConflict(false);
        documentManager.updateDocument(documentUpdater);
        DependencyInjectionDelegate.getDocumentDataComponent().audioFileHelper().deleteDownloadedAudioFile(document);
        createCdsJob(document, Boolean.valueOf(false));
        documentManager.saveDocument(document.getLocalDocumentId());
    }

    /**
     * Used by onPause and on an incoming call; when nothing is recording, stopRecording only
     * clears the keep-screen-on flag.
     */
    private void performPause()
    {
        logger.debug("allow dictation:" + allowDictation);
        stopRecording();
        recordButton.setEnabled(false);
    }

    /**
     * Counterpart of performPause. The record button comes back only if a job exists, the stat
     * switch takes the value saved in onStop, and Bluetooth is checked again.
     */
    private void performResume()
    {
        if (cdsJobCreated) {
            recordButton.setEnabled(true);
        }
        if (setStatFlag != null) {
            statSwitch.setChecked(setStatFlag);
        }
        isBluetoothConnected();
    }

    /**
     * Reached after Abandon or Save with dictation allowed. An appointment launch returns to its
     * caller; anything else reopens NavActivity with refreshAudioDrafts set to "1" before
     * finishing.
     */
    private void refreshAudioDrafts()
    {
        if (isLaunchedFromAppt)
        {
            finishDictationActivity();
        }
        else
        {
            Intent intent = new Intent(DictationActivity.this, NavActivity.class);
            intent.putExtra("refreshAudioDrafts", "1");
            startActivity(intent);
            finishDictationActivity();
        }

    }
    /**
     * Built once, on Oreo and later, the first time a headset route asks for focus;
     * abandonAudioFocus releases it.
     */
    private AudioFocusRequest audioFocusRequest = null;

    /**
     * Does nothing unless a headset is in use. It then enters communication mode and asks for
     * transient focus twice: through the legacy listener call and, on Oreo and later, through an
     * AudioFocusRequest, which carries no listener of its own.
     */
    private void requestAudioFocus()
    {
        logger.debug("is headset on:" + isHeadsetOn);
        if ((isHeadsetOn))
        {
            audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
            // 6: Bluetooth SCO stream
            int result = audioManager.requestAudioFocus(audioFocusChangeListener, 6, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
            if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) && (this.audioFocusRequest == null)) {
                audioFocusRequest = new AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN_TRANSIENT).build();
            }
            if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) && (audioFocusRequest != null))
            {
                result = audioManager.requestAudioFocus(audioFocusRequest);
                logger.debug("requesting audio focus:" + result);
            }
        }
    }

    /**
     * A document without a worktype cannot be sent, and the dialog offers the details screen to
     * pick one. Otherwise the Send view is hidden so it cannot be tapped again, and the conclusion
     * runs as Send or SendAndStartAnother, depending on how Send was pressed.
     */
    private void sendDictationTapped(final MenuItem sendItem)
    {
        logger.info("Send button tapped " + localDocumentId);
        Document document = documentManager.getDocument(localDocumentId);
        if (document.getWorktype() == null)
        {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setPositiveButton("Pick document type", new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface dialog, int which)
                {
                    logger.info("worktype missing on document...will show adt details");
                    showDocumentOption(null);
                }
            });
            builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface dialog, int which)
                {
                    logger.info("Cancelled worktype missing warning dialog.");
                }
            });
            if (!isActivityDestroyed(this))
            {
                AlertDialog alertDialog = builder.create();
                alertDialog.setTitle(R.string.missing_info);
                alertDialog.setMessage(getString(R.string.unable_to_send_missing_wktyp));
                alertDialog.show();
            }
            return;
        }
        sendItem.getActionView().setVisibility(View.GONE);
        if (!isActivityDestroyed(this))
        {
            concludingDialog = new ProgressDialog(this);
            concludingDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            concludingDialog.setIndeterminate(true);
            concludingDialog.setMessage(getString(R.string.string_concluding));
            concludingDialog.setCancelable(false);
            concludingDialog.show();
        }
        recordButton.setEnabled(false);
        if (sendAnotherDictationOnSamePt) {
            new ConcludeTask(captureHelper, concludingDialog)
                    .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new ConcludeAction[]{ConcludeAction.SendAndStartAnother});
        } else {
            new ConcludeTask(captureHelper, concludingDialog)
                    .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new ConcludeAction[]{ConcludeAction.Send});
        }
    }

    /**
     * Counterpart of hideActionableUIForProximity; CC is only re-enabled when dictation is
     * allowed, as in updateCCButton.
     */
    private void showActionableUIForProximity()
    {
        enableControlsPostRecording();
        if (this.allowDictation) {
            this.courtseyCopybutton.setEnabled(true);
        }
        this.documentDetailsButton.setEnabled(true);
        if (this.patientHistoryButton != null) {
            this.patientHistoryButton.setEnabled(true);
        }
    }

    /**
     * showDiscard decides whether Discard is shown. Save follows AllowProviderToSuspendJob;
     * without that setting, the layout's own visibility is kept.
     */
    private void showBackButtonMenu(Boolean showDiscard)
    {
        logger.info("show back button menu " + localDocumentId);
        // Non-cancelable, so the dialog closes only through one of its buttons; onDestroy
        // dismisses it if it is still open.
        backButtonDialog = new Dialog(this);
        backButtonDialog.setCancelable(false);
        backButtonDialog.setContentView(R.layout.dialog_dictation_exit);
        ((Button)backButtonDialog.findViewById(R.id.dialog_dictation_exit_cancel)).setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View view)
            {
                logger.info("Cancel button tapped " + localDocumentId);
                backButtonDialog.dismiss();
            }
        });
        ((Button)backButtonDialog.findViewById(R.id.dialog_dictation_exit_discard)).setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View view)
            {
                logger.info("Discard button tapped " + localDocumentId);
                backButtonDialog.dismiss();
                showDiscardAlert();
            }
        });
        Button saveButton = (Button)backButtonDialog.findViewById(R.id.dialog_dictation_exit_save);
        // Save concludes the job, and ConcludeTask.onPostExecute then writes the changes, saves
        // the document and returns to the drafts.
        saveButton.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View view)
            {
                logger.info("Save button tapped " + localDocumentId);
                backButtonDialog.dismiss();
                concludingDialog = new ProgressDialog(DictationActivity.this);
                concludingDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                concludingDialog.setIndeterminate(true);
                concludingDialog.setMessage(getString(R.string.string_concluding));
                concludingDialog.setCancelable(false);
                concludingDialog.show();
                recordButton.setEnabled(false);
                new ConcludeTask(captureHelper, concludingDialog)
                .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new ConcludeAction[]{ConcludeAction.Save});
            }
        });
        UserSetting suspendJobSetting = loginManager.getCurrentUser().getSettings().get("AllowProviderToSuspendJob");
        if (suspendJobSetting != null)
        {
            if (Boolean.valueOf(suspendJobSetting.getValue()).booleanValue()) {
                saveButton.setVisibility(View.VISIBLE);
            } else{
                saveButton.setVisibility(View.GONE);
            }
        }
        ((Button)backButtonDialog.findViewById(R.id.dialog_dictation_exit_delete)).setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View view)
            {
                logger.info("Delete button tapped " + localDocumentId);
                backButtonDialog.dismiss();
                // With delete confirmation enabled the user confirms first; otherwise the document
                // is deleted at once.
                if (preferenceManager.getShouldConfirmOnDelete())
                {
                    showDeleteAlert();
                    return;
                }
                deleteDocument();
            }
        });
        if (!showDiscard.booleanValue()) {
            backButtonDialog.findViewById(R.id.dialog_dictation_exit_discard).setVisibility(View.GONE);
        }
        backButtonDialog.show();
    }

    /**
     * Yes runs deleteDocument; No just closes the alert.
     */
    private void showDeleteAlert()
    {
        if (!isActivityDestroyed(this))
        {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setPositiveButton(R.string.string_yes, new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface dialog, int which)
                {
                    deleteDocument();
                }
            });
            builder.setNegativeButton(R.string.string_no, null);
            AlertDialog alertDialog = builder.create();
            alertDialog.setMessage(getString(R.string.dialog_discard_confirmation));
            alertDialog.show();
        }
    }

    /**
     * Yes abandons the job with a "Discarding Changes..." progress dialog, the same conclusion
     * back uses for an unchanged document; No keeps the screen.
     */
    private void showDiscardAlert()
    {
        if (!isActivityDestroyed(this))
        {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setPositiveButton(R.string.string_yes, new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface dialog, int which)
                {
                    concludingDialog = new ProgressDialog(DictationActivity.this);
                    concludingDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                    concludingDialog.setIndeterminate(true);
                    concludingDialog.setMessage("Discarding Changes...");
                    concludingDialog.setCancelable(false);
                    concludingDialog.show();
                    recordButton.setEnabled(false);
                    new ConcludeTask(captureHelper, concludingDialog)
                    .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new ConcludeAction[]{ConcludeAction.Abandon});
                }
            });
            builder.setNegativeButton(R.string.string_no, null);
            AlertDialog alertDialog = builder.create();
            alertDialog.setMessage(getString(R.string.dialog_discard_confirmation));
            alertDialog.show();
        }
    }
    /**
     * Follows a successful SendAndStartAnother. NavActivity is asked to start another dictation
     * with this document's id, and then this screen finishes.
     */
    private void startAnotherDictOnSamePt() {

        documentManager.getDocument(localDocumentId);
        logger.info("starting Another Dictation on id:" + localDocumentId);
        final Intent dictationIntent = new Intent(DictationActivity.this, NavActivity.class);
       dictationIntent.putExtra("startAnotherDictation", true);
        dictationIntent.putExtra("documentId", localDocumentId);
        logger.debug("document is : " + localDocumentId);
        startActivity(dictationIntent);
        finishDictationActivity();

      }

    /**
     * Starts playback from the seek bar's percentage: progress 40 over 50,000 ms starts at 20,000
     * ms. The record button stays disabled until stopPlayback. The actual start runs in
     * PlaybackTask, off the main thread.
     */
    private void startPlayback()
    {
        if (captureHelper.isPlaying()) {
            return;
        }
        requestAudioFocus();
        logger.info("Will start the playback for " + localDocumentId);
        recordButton.setEnabled(false);
        int position = playbackSeekBar.getProgress();
        int availableAudioLength = captureHelper.getAvailableAudioLength();
        position = position * availableAudioLength / 100;
        // position equals availableAudioLength when progress is 100, and also when there is no
        // audio.
        if ((availableAudioLength == position) && (playFromBeginning))
        {
            captureHelper.setCurrentAudioPosition(0);
            playbackSeekBar.setProgress(0);
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, audioManager.getStreamVolume(AudioManager.STREAM_MUSIC), 0);
            requestAudioFocus();
        }
        else
        {
            captureHelper.setCurrentAudioPosition(position);
        }
        new PlaybackTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
    }

    /**
     * Polls every 200 ms while recording, feeding the meter and scheduling a time label update on
     * each tick. The loop ends on the first tick after recording stops. Fifteen zero-level ticks
     * in a row, about three seconds, show the no-audio label; any sound resets the count.
     */
    private void startPumpingAudioAmplitude()
    {
        final Handler handler = new Handler(Looper.getMainLooper());
        final AudioMeterButton audioMeterButton = (AudioMeterButton)findViewById(R.id.record_button);
        handler.postDelayed(new Runnable()
        {
            public void run()
            {
                if (captureHelper.isRecording())
                {
                    startTrackingRecording();
                    if (captureHelper.getAudioLevel() <= 0.0D)
                    {
                        // Example: ticks 1 to 14 only count, tick 15 shows the label, and tick 16
                        // raises the count to 16, where it stays.
                        if (audioSilenceCount <= 15) {
                            audioSilenceCount += 1;
                        }
                        if (audioSilenceCount >= 15) {
                            audioStatusLabel.setVisibility(View.VISIBLE);
                        }
                    }
                    else if (audioSilenceCount > 0)
                    {
                        audioSilenceCount = 0;
                    }
                    logger.debug("pumping the amplitude to :" + captureHelper.getAudioLevel());
                    audioMeterButton.setAudioAmplitude(captureHelper.getAudioLevel());
                    handler.postDelayed(this, 200L);
                }
            }
        }, 200L);
    }

    /**
     * Focus is requested first for a headset route; the mode follows the insert/overwrite control
     * at the moment of the tap.
     */
    private void startRecording()
    {
        logger.info("Starting recording document: " + localDocumentId);
        requestAudioFocus();
        new RecordingTask()
                .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new CaptureHelper.RecordingType[] { insertAudio ? CaptureHelper.RecordingType.INSERT : CaptureHelper.RecordingType.OVERWRITE });
    }


    /**
     * Hardware rewind: playback stops, then every 100 ms the position steps back by
     * skipTimeSetting seconds, stopping at 0, for as long as the device slider stays at
     * KEYCODE_REWIND. It is only reached from dispatchKeyEvent, where the device handler is set.
     */
    private void startRewind() {
        final Handler handler = new Handler(Looper.getMainLooper());
        final int availableAudioLength = captureHelper.getAvailableAudioLength();
        stopPlayback();
        handler.postDelayed(new Runnable() {
            public void run() {
                int currentPosition;
                int currentAudioPosition = captureHelper.getCurrentAudioPosition();
                int skipMillis = skipTimeSetting * 1000;
                // With a 5 second step, 12,000 ms goes to 7,000 and then 2,000; at 2,000 the step
                // would pass 0, so it lands on 0.
                if (currentAudioPosition > skipMillis)
                    currentPosition = currentAudioPosition - (skipTimeSetting * 1000);
                else
                    currentPosition = 0;
                captureHelper.setCurrentAudioPosition(currentPosition);
                // Progress falls back to 0 with no audio; 7,000 of 20,000 ms gives 35.
                int progress = availableAudioLength > 0 ? 100 * currentPosition / availableAudioLength : 0;
                logger.debug("progress : " + progress + " currentAudioPosition : " + currentAudioPosition);
                playbackSeekBar.setProgress(progress);
                updateAudioTimeLabel(availableAudioLength, currentPosition);
                if (mDeviceSpecificDictationEventHandler.getSliderState() == DeviceSpecificDictationEventHandler.KEYCODE_REWIND)
                    handler.postDelayed(this, 100);
            }
        }, 100);
    }

    /**
     * Moves the seek bar and label every 200 ms while playing. Once the position reaches the
     * available length, the bar is set to 100 and playback is stopped, which ends the loop. The
     * loop also ends when playback stops elsewhere.
     */
    private void startTrackingPlayback()
    {
        final Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(new Runnable()
        {
            public void run()
            {
                if (captureHelper.isPlaying())
                {
                    int availableAudioLength = captureHelper.getAvailableAudioLength();
                    int currentAudioPosition = captureHelper.getCurrentAudioPosition();
                    if (availableAudioLength > currentAudioPosition)
                    {
                        if (availableAudioLength == 0) {
                            playbackSeekBar.setProgress(0);
                        } else {
                            playbackSeekBar.setProgress(currentAudioPosition * 100 / availableAudioLength);
                        }
                        handler.postDelayed(this, 200L);
                    }
                    else
                    {
                        playbackSeekBar.setProgress(100);
                        stopPlayback();
                    }
                    updateAudioTimeLabel(availableAudioLength, currentAudioPosition);
                }
            }
        }, 200L);
    }

    /**
     * A single update 200 ms later, not a loop; startPumpingAudioAmplitude calls it on every tick
     * to keep the label running.
     */
    private void startTrackingRecording()
    {
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable()
        {
            public void run()
            {
                if (captureHelper.isRecording())
                {
                    int availableAudioLength = captureHelper.getAvailableAudioLength();
                    int currentAudioPosition = captureHelper.getCurrentAudioPosition();
                    updateAudioTimeLabel(availableAudioLength, currentAudioPosition);
                }
            }
        }, 200L);
    }

    /**
     * Resets the play/pause pair and the controls after playback and tells the device handler.
     * Record comes back only with dictation allowed.
     */
    private void stopPlayback()
    {
        logger.info("Stopping the playback for " + localDocumentId);
        captureHelper.stopPlayback();
        pauseButton.setVisibility(View.INVISIBLE);
        playbackButton.setVisibility(View.VISIBLE);
        if (allowDictation) {
            recordButton.setEnabled(true);
        }
        showActionableUIForProximity();
  
        if (mDeviceSpecificDictationEventHandler != null) {
            mDeviceSpecificDictationEventHandler.playbackStopped();
        }
    }

    /**
     * Ends an active recording and refreshes everything that depends on its length. The
     * keep-screen-on flag set by RecordingTask is cleared even when nothing is recording.
     */
    private void stopRecording()
    {
        logger.info("Stopping recording document: " + localDocumentId);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // captureHelper is first assigned in onStart, so a call that arrives before that returns
        // here.
        if (captureHelper == null)
        {
            logger.info("this is wrong, need to investigate, app crashed because of some other reason");
            return;
        }
        if (captureHelper.isRecording())
        {
            // Only a recording that was running marks the screen dirty.
            dirty = Boolean.valueOf(true);
            captureHelper.stopRecording();
            recordButton.setOff();
           int availableAudioLength = captureHelper.getAvailableAudioLength();
            final int currTime = captureHelper.getCurrentAudioPosition();
            if (availableAudioLength > 0) {
                this.playbackSeekBar.setProgress(currTime * 100 / availableAudioLength);
            }
            updateAudioTimeLabel(availableAudioLength, currTime);
            // Whole seconds, rounded down: 61,999 ms gives 61.
            audioLength = Integer.valueOf(availableAudioLength / 1000);
            logger.info("Audio length is " + audioLength);
            enableControlsPostRecording();
             if (mDeviceSpecificDictationEventHandler != null) {
      
                 mDeviceSpecificDictationEventHandler.recordingStopped();
             }
            if (preferenceManager.getShouldVibrateOnPause())
                ((Vibrator)getSystemService(VIBRATOR_SERVICE)).vibrate(500L);
        }
    }

    /**
     * Reads seconds back from the time label. The text before "|" is the current position written
     * by updateAudioTimeLabel, so "01:02:05 | 01:10:00" gives 3,600 + 120 + 5 = 3,725, and "02:30
     * | 05:00" gives 150. The label must contain "|", or substring throws; parts that fail to
     * parse count as 0.
     */
    private int totalRecordTimeFromUI() {

        String currTime = audioLengthTextView.getText().toString();
        int separatorIndex  = currTime.indexOf("|");
        String temp = currTime.substring(0,separatorIndex);
        String[] chunks = temp.split(":");
        int timeInSec = 0;
        // Fewer than two parts yield 0. Three parts are hours, minutes and seconds; any other
        // count of two or more uses the first two as minutes and seconds.
        if (chunks.length >= 2) {
            if (chunks.length==3){
                try {
                    int time = Integer.parseInt(chunks[0].trim());
                    if (time > 0) {
                        timeInSec += time * 60 * 60;
                    }
                } catch (NumberFormatException nfe) {

                    System.out.println("Could not parse " + nfe);
                }
                try {
                    int time = Integer.parseInt(chunks[1].trim());
                    if (time > 0) {
                        timeInSec += time * 60;
                    }
                } catch (NumberFormatException nfe) {

                    System.out.println("Could not parse " + nfe);
                }
                try {
                    int time = Integer.parseInt(chunks[2].trim());
                    if (time > 0) {
                        timeInSec += time;
                    }
                } catch (NumberFormatException nfe) {

                    System.out.println("Could not parse " + nfe);
                }
            }
            else{
                try {
                    int time = Integer.parseInt(chunks[0].trim());
                    if (time > 0) {
                        timeInSec += time * 60;
                    }
                } catch (NumberFormatException nfe) {

                    System.out.println("Could not parse " + nfe);
                }
                try {
                    int time = Integer.parseInt(chunks[1].trim());
                    if (time > 0) {
                        timeInSec += time;
                    }
                } catch (NumberFormatException nfe) {

                    System.out.println("Could not parse " + nfe);
                }
            }
        }


        return timeInSec;
    }

    /**
     * The left side is the current position and the right side the total, e.g. "00:45 | 02:10".
     */
    private void updateAudioTimeLabel(int totalLength, int currentPosition)
    {
        this.audioLengthTextView.setText(formatTime(currentPosition) + " | " + formatTime(totalLength));
    }


    /**
     * The label shows the cc_string text, the CC count in brackets and the first physician's name
     * followed by "...". A name over 20 characters, say 25, is cut to its first 17 characters
     * before the "...". The button is enabled only when dictation is allowed.
     */
    private void updateCCButton(Document document)
    {
        String labelStr = "";
        if ((document.getCc() != null) && (document.getCc().size() > 0))
        {
            String ccName;
            Physician ccPhysician = document.getCc().get(0);
            labelStr = getString(R.string.cc_string) + "(" + document.getCc().size() + "): " + ccPhysician.getDisplayNameWithCredentials() + "...";
            if (ccPhysician.getDisplayNameWithCredentials().length() > 20) {
                ccName = ccPhysician.getDisplayNameWithCredentials().substring(0, 17) + "...";
                labelStr=getString(R.string.cc_string) + "(" + document.getCc().size() + "): " + ccName;
            }

            courtseyCopybutton.setText(labelStr);
        }
        else
        {
            courtseyCopybutton.setText(R.string.no_cc_added);
        }
        if (allowDictation) {
            courtseyCopybutton.setEnabled(true);
        } else {
            courtseyCopybutton.setEnabled(false);
        }
    }
    /**
     * Required by SensorEventListener; accuracy changes need no handling.
     */
    public final void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    /**
     * Asks for the A2DP profile proxy; the answer arrives asynchronously in onServiceConnected.
     * When any device is connected, audio moves to Bluetooth SCO in communication mode with the
     * speaker and wired routes off, isHeadsetOn is set and the Bluetooth icon is shown. The proxy
     * is closed as soon as the device list has been read.
     */
    public void bluetoothAudioDevice() {
        logger.debug("BT calling bluetoothAudioDevice");
        this.mProfileListener = new BluetoothProfile.ServiceListener() {


            public void onServiceConnected(int profile, BluetoothProfile proxy) {
                if (profile == BluetoothProfile.A2DP) {
                    btA2dp = (BluetoothA2dp) proxy;
                    List<BluetoothDevice> deviceList = btA2dp.getConnectedDevices();
                    logger.info("BT devices to be connected in number:" + deviceList.size());
                    // With no connected devices the flag keeps whatever value it had, so the icon
                    // logic below may still show the icon.
                    if (deviceList.size() != 0) {
                        logger.info("BT connected devices:" + deviceList);
                         isBluetoothDeviceConnected =true;
                        if ((isBluetoothDeviceConnected)) {
                            audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
                            audioManager.startBluetoothSco();
                            audioManager.setBluetoothScoOn(true);
                            audioManager.setSpeakerphoneOn(false);
                            audioManager.setWiredHeadsetOn(false);
                            isHeadsetOn=true;

                            requestAudioFocus();
                            bluetoothImageView.setVisibility(View.VISIBLE);
                            bluetoothImageView.setImageResource(R.drawable.bluetooth_icon);
                        }

                        // This loop only logs each device's class and notes microphones.
                        for (BluetoothDevice device : deviceList) {
                            int bluetoothClass = device.getBluetoothClass().getDeviceClass();
                            logger.info("BT device " + device.getName() + ":" + bluetoothClass);
                            if (bluetoothClass == BluetoothClass.Device.AUDIO_VIDEO_MICROPHONE) {
                                logger.info("BT device " + device.getName() + " " + device.getType() + " has microphone");
                            }
                        }
                    }

                    // With no Bluetooth device, the icon stays visible only for a wired headset.
                    if (isBluetoothDeviceConnected == false) {
                        logger.info("BT not connected");
                        if ((isWiredHeadsetOn == false))
                          bluetoothImageView.setVisibility(View.GONE);
                        else bluetoothImageView.setVisibility(View.VISIBLE);

                    } else {
                        logger.info("BT connected");
                        bluetoothImageView.setVisibility(View.VISIBLE);
                    }
                    mBluetoothAdapter.closeProfileProxy(BluetoothProfile.A2DP, btA2dp);
                }
            }


            public void onServiceDisconnected(int profile) {
                logger.info("BT service disconnected");
                if (mBluetoothAdapter != null)
                    mBluetoothAdapter.closeProfileProxy(BluetoothProfile.A2DP, btA2dp);
            }
        };
        if (mBluetoothAdapter != null) {
            mBluetoothAdapter.getProfileProxy(this, mProfileListener, BluetoothProfile.A2DP);
        }
    }

    private void alertPhysicianOnAudioRouteChange() {
    }

    /**
     * An ACL disconnect of any device hides the icon and, unless a wired headset is plugged in,
     * clears isHeadsetOn and turns the speaker back on.
     */
    private BroadcastReceiver bluetoothDisconnectedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            logger.debug("BT Received broadcast on return bluetooth disconnected");
           bluetoothImageView.setVisibility(View.GONE);
            isBluetoothDeviceConnected=false;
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
     * An ACL connect shows the icon at once, then runs the permission and A2DP check, which sets
     * the audio route.
     */
    private BroadcastReceiver bluetoothConnectedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            logger.debug("BT Received broadcast on return bluetooth connected");
           isBluetoothDeviceConnected=true;
            logger.debug("BT  connected");
            bluetoothImageView.setVisibility(View.VISIBLE);

             isBluetoothConnected();
        }


    };
    /**
     * Any SCO audio state change clears the connected flag, whatever its new state; the extras are
     * not read.
     */
    private BroadcastReceiver  bluetoothAudioStateChangeReciever = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            logger.debug("BT Received broadcast on return bluetooth route change");
            isBluetoothDeviceConnected=false;
        }


    };

    /**
     * Reacts only to adapter state changes: turning on triggers a new device check, and turning
     * off hides the icon and clears the flag. The ACL and connection-state actions in filter
     * arrive here too and are only logged.
     */
    private final BroadcastReceiver btServiceReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();
            logger.info("audio route changed:" + action);
            if (action.equals(BluetoothAdapter.ACTION_STATE_CHANGED))
            {
                // BluetoothAdapter.ERROR (Integer.MIN_VALUE) is the default when the extra is missing,
                // and it matches no case.
                int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
                logger.info("bluetooth service state:" +state);
                switch (state)
                {
                    case BluetoothAdapter.STATE_ON:
                        logger.info("BT service is on");
                        alertPhysicianOnAudioRouteChange();
                        logger.info("alerted the physician about this");
                        logger.info("checking if the bluetooth device is connected or not");
                        isBluetoothConnected();

                        break;
                    case BluetoothAdapter.STATE_OFF:
                        logger.info("BT not connected");
                        bluetoothImageView.setVisibility(View.GONE);
                        isBluetoothDeviceConnected=false;

                        alertPhysicianOnAudioRouteChange();

                        break;
                    case BluetoothAdapter.STATE_TURNING_OFF:
                        alertPhysicianOnAudioRouteChange();
                        break;
                    case BluetoothAdapter.STATE_TURNING_ON:
                        logger.info("bluetooth service turning on...");

                        break;
                }
            }
        }
    };
    /**
     * Field initialisers run before onCreate, so this filter exists when onCreate adds its
     * actions.
     */
    private IntentFilter filter = new IntentFilter();
    /**
     * Sets the route on headset plug events. A plugged headset, state 1, takes over from the
     * speaker in communication mode with focus requested, and the icon shows the headset image.
     * Unplugging, state 0, returns to normal mode and rechecks Bluetooth without turning the
     * speaker back on. A missing state, read as -1, falls to default, which restores the speaker.
     */
    private final BroadcastReceiver micReceiver = new BroadcastReceiver()
    {
        public void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();
            logger.info("Is wired MIc available:" + action);
            if (AudioManager.ACTION_HEADSET_PLUG.equals(action))
            {
                logger.info("HeadSetPlugInTeststate: " + intent.getIntExtra("state", -1));
                logger.info("HeadSetPlugInTestmicrophone: " + intent.getIntExtra("microphone", -1));
                if (audioManager != null)
                {
                    int state = intent.getIntExtra("state", -1);
                    switch (state)
                    {
                        //plugged in headset
                        case 1:
                            audioManager.setSpeakerphoneOn(false);
                            logger.info("setting the audio manager for wired headset");
                            audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
                            // 6: Bluetooth SCO stream
                            audioManager.requestAudioFocus(audioFocusChangeListener, 6,
                                    AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
                            // isHeadsetOn is still false here when no Bluetooth headset was
                            // active, so this call does nothing then; the legacy request above
                            // covers that case.
                            requestAudioFocus();
                            audioManager.setWiredHeadsetOn(true);

                            bluetoothImageView.setImageResource(R.drawable.headset);
                            bluetoothImageView.setVisibility(View.VISIBLE);
                            alertPhysicianOnAudioRouteChange();

                            isWiredHeadsetOn = true;
                            isHeadsetOn = true;

                            break;
                        //plugged out headset
                        case 0:
                            bluetoothImageView.setVisibility(View.GONE);
                            audioManager.setMode(AudioManager.MODE_NORMAL);
                            audioManager.setWiredHeadsetOn(false);
                            isWiredHeadsetOn = false;
                            isHeadsetOn = false;
                            isBluetoothConnected();
                            break;
                        default:
                            logger.debug("default mode , setting speaker on");
                            audioManager.setSpeakerphoneOn(true);
                            bluetoothImageView.setVisibility(View.GONE);
                            isWiredHeadsetOn = false;
                            isHeadsetOn = false;
                            audioManager.setWiredHeadsetOn(false);

                    }
                }
            }
        }
    };
    /**
     * Pauses on ringing and resumes when the phone goes idle, but only after a ring that paused
     * it. Off-hook is not handled, so an answered call (ringing, off-hook, idle) pauses once and
     * resumes once. Outgoing calls never ring, so they neither pause nor resume.
     */
    private PhoneStateListener phoneStateListener =new PhoneStateListener() {
        boolean pausedForCall = false;

        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            if (state == TelephonyManager.CALL_STATE_RINGING) {
                logger.info("Pausing dictation activity for incoming call");
                pausedForCall = true;

                // The speaker is turned off for the call, and at idle it comes back on only when
                // no headset is in use.
                audioManager.setSpeakerphoneOn(false);
                performPause();
            }
            if (state == TelephonyManager.CALL_STATE_IDLE) {
                if (pausedForCall) {
                    if (!isHeadsetOn) {
                        audioManager.setSpeakerphoneOn(true);
                    }
                    logger.info("Resuming dictation activity after incoming call");
                    performResume();
                }
                pausedForCall = false;
            }
            super.onCallStateChanged(state, incomingNumber);
        }

    };


    /**
     * ACTION_AUDIO_BECOMING_NOISY is sent when audio output is about to switch back to the
     * built-in speaker, for example when a headset is removed; the handler only starts a new
     * Bluetooth check.
     */
    private class NoisyAudioReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {

            if (AudioManager.ACTION_AUDIO_BECOMING_NOISY.equals(intent.getAction())) {
                logger.info("audio is too noicy");
                alertPhysicianOnAudioRouteChange();
                isBluetoothConnected();

            }
        }
    }
    /**
     * Shared by the legacy request and abandon calls, which must pass the same listener; it only
     * logs focus changes.
     */
    private AudioManager.OnAudioFocusChangeListener audioFocusChangeListener =
            new AudioManager.OnAudioFocusChangeListener() {

                public void onAudioFocusChange(int focusChange) {

                    switch (focusChange) {

                        case (AudioManager.AUDIOFOCUS_LOSS) :
                            logger.info("audio focus loss");
                            break;
                        default:
                            break;
                    }
                    logger.debug("audio focus change:"+focusChange);

                }
            };

    /**
     * Abandon and Delete abandon the capture job; the others conclude it. ConcludeOnStop has no
     * follow-up in onPostExecute, while the others decide where the screen goes next.
     */
    private enum ConcludeAction
    {
        Abandon, Delete, ConcludeOnStop, Save, Send, SendAndStartAnother;
    }

    /**
     * Concludes or abandons the job off the main thread, then acts on the result on the main
     * thread. The progress dialog may be null.
     */
    private class ConcludeTask
            extends AsyncTask<DictationActivity.ConcludeAction, Void, Boolean>
    {
        private DictationActivity.ConcludeAction action;
        private final CaptureHelper captureHelper;
        private final ProgressDialog progressDialog;

        ConcludeTask(CaptureHelper captureHelper, ProgressDialog progressDialog)
        {
            this.captureHelper = captureHelper;
            this.progressDialog = progressDialog;
        }

        /**
         * Waits for creation to signal cdsReady, then, still under the lock, handles the job once
         * if concludeNeeded is set. An interrupted wait is logged, and the task goes on without
         * the ready signal.
         */
        protected Boolean doInBackground(DictationActivity.ConcludeAction... actions)
        {
            boolean success = true;
            Thread.currentThread().setName(ConcludeTask.class.getSimpleName());
            logger.debug("Conclude action:" + actions[0]);
            DictationActivity.cdsJobLock.lock();
            try
            {
                DictationActivity.logger.info("Acquired lock in ConcludeTask to wait");
                // await can return without a signal, so the flag is checked again after each wake.
                while (!DictationActivity.cdsReady.get()) {
                    DictationActivity.cdsReadyCondition.await();
                }
                DictationActivity.logger.info("Wait in ConcludeTask is over");
             }
            catch (InterruptedException e)
            {
                DictationActivity.logger.error("Conclude's wait for cds ready was interrupted", e);
             }
            finally
            {

                DictationActivity.cdsJobLock.unlock();
            }

            // This is false when creation failed or when another ConcludeTask already handled the
            // job. The task then reports success without touching the job. For example, Send
            // finishes the screen, and the onStop conclude that follows finds nothing left to do.
            // The lock is held across the check and the conclude, so a second ConcludeTask only
            // reads the flag after the first has cleared it.
            DictationActivity.cdsJobLock.lock();
            try
            {
            if (DictationActivity.concludeNeeded.get())
            {
                // action is only set here. When the job was already concluded it stays null, and
                // onPostExecute skips every branch.
                this.action = actions[0];
                Document document = documentManager.getDocument(localDocumentId);
                if ((this.action == DictationActivity.ConcludeAction.Abandon) || (this.action == DictationActivity.ConcludeAction.Delete)) {
                    this.captureHelper.abandonJob(document);
                    success = true;
                } else {
                    success = this.captureHelper.concludeJob(document);
                }
                // ReentrantLock lets the thread lock again while it already holds the lock; this
                // inner unlock and the outer finally each release one hold.
                DictationActivity.cdsJobLock.lock();
                try
                {
                    DictationActivity.logger.info("Acquired lock in ConcludeTask to signal");
                    DictationActivity.concludeNeeded.set(false);
                    // signal wakes one CreateCdsJobTask waiting for the previous job to be
                    // concluded.
                    DictationActivity.concludeFinishedCondition.signal();
                    return Boolean.valueOf(success);
                }
                finally
                {
                    DictationActivity.cdsJobLock.unlock();
                }
            }
            DictationActivity.logger.info("Dictation was already concluded");
            return Boolean.valueOf(true);
            }
            finally
            {
                DictationActivity.cdsJobLock.unlock();
            }
        }

        /**
         * Runs on the main thread. The job is gone, the document is unlocked and the dialog is
         * dismissed if the activity is alive. A failure shows a message chosen by action, and OK
         * finishes the screen; a success moves on according to action.
         */
        protected void onPostExecute(Boolean success)
        {
            cdsJobCreated = false;
            logger.info("Conclude finished: " + localDocumentId + ", success: " + success.booleanValue());
            documentManager.unlockDocument(localDocumentId);
            if ((this.progressDialog != null) && (this.progressDialog.isShowing())) {
                if (!isActivityDestroyed(DictationActivity.this)) {
                    this.progressDialog.dismiss();
                }
            }
            if (!success.booleanValue())
            {
                AlertDialog.Builder builder = new AlertDialog.Builder(DictationActivity.this);
                builder.setPositiveButton(R.string.string_ok, new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int which)
                    {
                        finishDictationActivity();
                    }
                });
                AlertDialog alertDialog = builder.create();
                // Failures of ConcludeOnStop, SendAndStartAnother, Abandon and Delete share the
                // generic message.
                if (this.action == DictationActivity.ConcludeAction.Save) {
                    alertDialog.setMessage(getString(R.string.error_dictation_conclude_save)
                            .replace(getString(R.string.title_activity_nav), getString(R.string.app_name)));
                } else if (this.action == DictationActivity.ConcludeAction.Send) {
                    alertDialog.setMessage(getString(R.string.error_dictation_conclude_send)
                            .replace(getString(R.string.title_activity_nav), getString(R.string.app_name)));
                } else {
                    alertDialog.setMessage(getString(R.string.error_dictation_conclude_generic)
                            .replace(getString(R.string.title_activity_nav), getString(R.string.app_name)));
                }
                if (!isActivityDestroyed(DictationActivity.this)) {
                    alertDialog.show();
                }
            }
            else
            {
                logger.debug("conclude action:" +this.action);
                // Abandon goes to the drafts, or back to an appointment, when dictation was
                // allowed; otherwise it simply finishes.
                if (this.action == DictationActivity.ConcludeAction.Abandon)
                {
                    if (allowDictation)
                        refreshAudioDrafts();
                    else gobackToSent();

                }
                else if (this.action == DictationActivity.ConcludeAction.Delete)
                {
                    // The stored document is deleted only after the capture job was abandoned
                    // successfully.
                    documentManager.deleteDocument(localDocumentId);
                    finishDictationActivity();
                }
                else if (this.action == DictationActivity.ConcludeAction.Save)
                {
                    // Only a dirty document gets its length, timestamp, stat and bypass rewritten,
                    // but it is saved either way. A length of 0 or less falls back to the seconds
                    // shown on the time label.
                    if (dirty.booleanValue())
                    {
                        DocumentUpdater documentUpdater = DependencyInjectionDelegate.getDataAccessComponent().documentUpdater();
                        documentUpdater.prepare(localDocumentId);
                        if (audioLength<=0) {
                            documentUpdater.setAudioLength(totalRecordTimeFromUI());
                        }else documentUpdater.setAudioLength(audioLength);
                        documentUpdater.setLastUpdatedOn(new Date());
                        documentUpdater.setStat(statSwitch.isChecked());
                        if (bypassTxCheckbox != null) {documentUpdater.setBesrDocument(bypassTxCheckbox.isChecked());}
                        documentManager.updateDocument(documentUpdater);
                    }
                    documentManager.saveDocument(localDocumentId);

                    Toast.makeText(getApplicationContext(), R.string.string_uploading, Toast.LENGTH_LONG).show();
                    refreshAudioDrafts();               }

                else if ((this.action == DictationActivity.ConcludeAction.Send) || (action == ConcludeAction.SendAndStartAnother))
                {
                    // On success, Send and SendAndStartAnother both write the audio length and
                    // send the document; stat, bypass and timestamp are written only when dirty.
                    documentManager.getDocument(localDocumentId);
                    DocumentUpdater documentUpdater = DependencyInjectionDelegate.getDataAccessComponent().documentUpdater();
                    documentUpdater.prepare(localDocumentId);

                    if(dirty) {
                        documentUpdater.setLastUpdatedOn(new Date());
                        documentUpdater.setStat(statSwitch.isChecked());
                        if (bypassTxCheckbox != null) {
                            documentUpdater.setBesrDocument(bypassTxCheckbox.isChecked());}

                    }else{
                        // When not dirty, the length is refreshed from the capture helper. The
                        // local int shadows the field only inside this block, so the audioLength
                        // tested below is the field, in seconds.
                        int audioLength = DictationActivity.this.captureHelper.getAvailableAudioLength() ;
                        DictationActivity.this.audioLength = audioLength/1000;
                    }


                    if (audioLength<=0) {
                        documentUpdater.setAudioLength(totalRecordTimeFromUI());
                    }
                    else documentUpdater.setAudioLength(audioLength);
                    documentManager.updateDocument(documentUpdater);
                    documentManager.sendDocument(localDocumentId);
                    // SendAndStartAnother opens NavActivity for another dictation with this
                    // document's id; plain Send finishes.
                    if (action == ConcludeAction.SendAndStartAnother) {
                        startAnotherDictOnSamePt();
                    } else {
                        finishDictationActivity();

 }
                        // Uses the application context, so the toast still shows after the
                        // activity has finished.
                        Toast.makeText(getApplicationContext(), getString(R.string.string_uploading), Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    /**
     * Creates the capture job for the document in the background and publishes the result through
     * the shared lock; onPostExecute then sets up the player and controls.
     */
    private class CreateCdsJobTask
            extends AsyncTask<Pair<Document, Boolean>, Void, Boolean>
    {
        private final CaptureHelper captureHelper;
        private final ProgressDialog progressDialog;

        CreateCdsJobTask( CaptureHelper captureHelper, ProgressDialog progressDialog)
        {
            this.captureHelper = captureHelper;
            this.progressDialog = progressDialog;
            logger.debug("inside the constructor CreateCDSJobTask");
        }

        protected Boolean doInBackground(Pair<Document, Boolean>... params)
        {
            Boolean created = false;
            Thread.currentThread().setName(CreateCdsJobTask.class.getSimpleName());
            logger.debug("getting the lock");
            // The document is locked here as well as in onStart; ConcludeTask.onPostExecute
            // unlocks it.
            documentManager.lockDocument(localDocumentId);

            DictationActivity.cdsJobLock.lock();
            try
            {
                logger.info("Acquired lock in CreateCDSJobTask to wait");
                // Waits until the previous job, possibly from an earlier instance of this screen,
                // has been concluded; after an interruption it proceeds anyway.
                while (DictationActivity.concludeNeeded.get()) {
                    DictationActivity.concludeFinishedCondition.await();
                }
                logger.info("Wait in CreateCDSJobTask is over");
                // Cleared only after the wait, so a conclude started from here on blocks until
                // this creation finishes.
                DictationActivity.cdsReady.set(false);

            }
            catch (InterruptedException e)
            {
                logger.error("Create's wait for cds ready was interrupted", e);
            }
            finally
            {
                DictationActivity.cdsJobLock.unlock();
            }
            logger.info("Creating CDS job");
            Pair<Document, Boolean> documentAndDownloadFlag = params[0];
            // When the flag is set, the document is pointed at its downloaded audio before the job
            // is made from it.
            if (documentAndDownloadFlag.second.booleanValue()) {
                DependencyInjectionDelegate.getDocumentDataComponent().audioFileHelper().updateToDownloadedAudioFile(documentAndDownloadFlag.first);
            }

            created = this.captureHelper.createNewJob(documentAndDownloadFlag.first);
            DictationActivity.cdsJobLock.lock();
            try
            {
                DictationActivity.logger.info("Acquired lock in CreateCDSJobTask to signal");
                // concludeNeeded is set only on success, so a failed creation still releases
                // waiting concludes but gives them nothing to do. signal wakes one waiting
                // ConcludeTask.
                if (created) {
                    DictationActivity.concludeNeeded.set(true);
                }
                DictationActivity.cdsReady.set(true);
                DictationActivity.cdsReadyCondition.signal();
                return created;
            }
            finally
            {
                cdsJobLock.unlock();
            }

        }
        /**
         * Records the result even when the screen is finishing, but then leaves the UI alone. On
         * success it shows the player, enables the record button and stat switch for dictation,
         * and may start recording or playback. On failure an alert finishes the screen.
         */
        protected void onPostExecute(Boolean createJobResult)
        {
            int activityFinished = 0;
             cdsJobCreated = createJobResult;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2)
            {
                if ((DictationActivity.this.isFinishing()) || (DictationActivity.this.isDestroyed())) {
                    activityFinished = 1;
                }
            }
            else if (DictationActivity.this.isFinishing()) {
                activityFinished = 1;
            }
            if (activityFinished != 0)
            {
                logger.info("CDS job created but the activity has finished: " +localDocumentId);
                return;
            }
            logger.info("CDS job created: " + localDocumentId + ", success: " + createJobResult.booleanValue());
            if ((this.progressDialog != null) && (this.progressDialog.isShowing())) {
                this.progressDialog.dismiss();
            }
            if (createJobResult.booleanValue())
            {
                int availableAudioLength = this.captureHelper.getAvailableAudioLength();
                int currentAudioPosition = this.captureHelper.getCurrentAudioPosition();
                // Example: 45,300 ms available with the position at the end gives audioLength 45
                // and progress 100.
                audioLength = Integer.valueOf(availableAudioLength / 1000);
                logger.info("Audio length is " + String.valueOf(audioLength) + " sec");
                playerLayout.setVisibility(View.VISIBLE);

                // With no audio there is nothing to play or send. If the menu does not exist yet,
                // onCreateOptionsMenuInitializedLate hides Send when the menu is built.
                if (availableAudioLength <= 0)
                {
                    playerButtonLayout.setVisibility(View.INVISIBLE);
                    skipBackLayout.setVisibility(View.INVISIBLE);
                    skipForwardLayout.setVisibility(View.INVISIBLE);
                    if (menu != null) {
                        menu.findItem(R.id.action_send_dictation).setVisible(false);
                    } else {
                        onCreateOptionsMenuInitializedLate = true;
                    }
                }
                else
                {
                    playbackSeekBar.setProgress(currentAudioPosition * 100 / availableAudioLength);
                    playerButtonLayout.setVisibility(View.VISIBLE);
                    skipBackLayout.setVisibility(View.VISIBLE);
                    skipForwardLayout.setVisibility(View.VISIBLE);
                    if (menu != null)
                    {
                        if (allowDictation) {
                            menu.findItem(R.id.action_send_dictation).setVisible(true);
                        } else {
                            menu.findItem(R.id.action_send_dictation).setVisible(false);
                        }

                    }
                }
                updateAudioTimeLabel(availableAudioLength, currentAudioPosition);
                if (allowDictation)
                {
                    recordButton.setEnabled(true);
                    statSwitch.setEnabled(true);
                    User loggedInUser =  loginManager.getCurrentUser();
                    if(loggedInUser!=null){
                        boolean requireTap = true;
                   UserSetting tapSetting = loggedInUser.getSettings().get("DictateControlRequired");
                    if ((tapSetting != null) && (!TextUtils.isEmpty(tapSetting.getValue()))) {
                        requireTap = Boolean.parseBoolean(tapSetting.getValue());
                    }
                    logger.debug("require tap:" + requireTap +",isNewdocu:"+isNewDocument+", total:"+availableAudioLength);
                    // Recording starts on its own only for a new document with no audio when
                    // DictateControlRequired is false; a missing or empty setting requires a tap.
                    if ((!requireTap) && (availableAudioLength == 0) && (isNewDocument))
                    {
                        logger.info("Starting recording automatically");
                        onRecordButtonTapped();
                    }
                    else if (!DictationActivity.this.captureHelper.isRecording())
                    {
                        // Otherwise a device slider already in the record or play position starts
                        // that action right away.
                        if (mDeviceSpecificDictationEventHandler!= null) {
                            int sliderState = mDeviceSpecificDictationEventHandler.getSliderState();
                            if (sliderState == DeviceSpecificDictationEventHandler.KEYCODE_RECORD) {
                                startRecording();
                            } else if (sliderState == DeviceSpecificDictationEventHandler.KEYCODE_PLAY) {
                                startPlayback();
                            }
                        }
                    }
                }
                }


            } else {
                // Failure shows the not-available message, and OK finishes the screen.
                if (!isActivityDestroyed(DictationActivity.this))
                {
                    AlertDialog.Builder builder = new AlertDialog.Builder(DictationActivity.this);
                    builder.setPositiveButton(R.string.string_ok, new DialogInterface.OnClickListener()
                    {
                        public void onClick(DialogInterface dialog, int which)
                        {
                            finish();
                        }
                    });
                    AlertDialog alertDialog = builder.create();
                    alertDialog.setMessage(getString(R.string.error_dictation_not_available)
                            .replace(getString(R.string.title_activity_nav), getString(R.string.app_name)));
                    alertDialog.show();
                }
            }
        }

        }

    /**
     * Starts playback off the main thread and updates the controls on the main thread.
     */
    private class PlaybackTask
            extends AsyncTask<Void, Void, Boolean>
    {
        private PlaybackTask() {}

        protected Boolean doInBackground(Void... params)
        {
            Thread.currentThread().setName(PlaybackTask.class.getSimpleName());
            logger.info("Starting the playback for " + localDocumentId);
            return Boolean.valueOf(captureHelper.startPlayback());
        }

        /**
         * The skip layouts, disabled by the skip buttons, are re-enabled whether playback started
         * or not.
         */
        protected void onPostExecute(Boolean started)
        {
            if (started.booleanValue())
            {
                startTrackingPlayback();
                playbackButton.setVisibility(View.INVISIBLE);
                pauseButton.setVisibility(View.VISIBLE);
                if(mDeviceSpecificDictationEventHandler!=null) {
                    mDeviceSpecificDictationEventHandler.playbackStarted();
                }
            }
            else
            {
                if (!isActivityDestroyed(DictationActivity.this))
                {
                    AlertDialog.Builder builder = new AlertDialog.Builder(DictationActivity.this);
                    builder.setPositiveButton(R.string.string_ok, null);
                    AlertDialog alertDialog = builder.create();
                    alertDialog.setTitle(R.string.dialog_error_heading);
                    alertDialog.setMessage(getString(R.string.dialog_playback_failed));
                    alertDialog.show();
                }
            }
            skipForwardLayout.setEnabled(true);
            skipBackLayout.setEnabled(true);
        }
    }

    /**
     * Starts recording off the main thread in the given mode, then switches the UI on the main
     * thread.
     */
    private class RecordingTask
            extends AsyncTask<CaptureHelper.RecordingType, Void, Boolean> {
        private RecordingTask() {
        }

        protected Boolean doInBackground(CaptureHelper.RecordingType... params) {
            Thread.currentThread().setName(RecordingTask.class.getSimpleName());
            logger.debug("Recording task in background");
            return Boolean.valueOf(captureHelper.startRecording(params[0]));
        }

        protected void onPostExecute(Boolean started) {
            if (started.booleanValue()) {
                // Keeps the screen awake while recording; stopRecording clears the flag.
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                recordButton.setOn();
                // The amplitude loop also drives the time label through startTrackingRecording.
                startPumpingAudioAmplitude();
                disableControlsForRecording();
                if (mDeviceSpecificDictationEventHandler != null) {
                    logger.debug("mDeviceSpecificDictationEventHandler recording");
                    mDeviceSpecificDictationEventHandler.recordingStarted();
                    logger.debug("recording started");
                }
            } else {
                // A failed start leaves the controls as they were and shows an error.
                if (!isActivityDestroyed(DictationActivity.this)) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(DictationActivity.this);
                    builder.setPositiveButton(R.string.string_ok, null);
                    AlertDialog alertDialog = builder.create();
                    alertDialog.setTitle(R.string.dialog_error_heading);
                    alertDialog.setMessage(getString(R.string.dialog_recording_failed));
                    alertDialog.show();
                }
            }
        }
    }
}
