/*
 * Runs a speech toolbar: a record button that starts and stops dictation, a popup menu, coloured
 * message bubbles and an optional row of next-word predictions. Child views are looked up lazily
 * in initLocalData, which also wires the touch and accessibility-click handlers, starts a 1.5 s
 * timer that re-derives the record button state, and launches a background task whose author
 * settings choose the toolbar side. Speech engine callbacks change the mHasRecognizer and
 * mHasNetwork flags and then call updateRecordButtonState and the message methods, which move view
 * work onto the main looper. Bubbles share mMessageBubble, mLastMessage and the mShows* flags, and
 * in mini mode they go to the delegate instead of the toolbar's own frame.
 */
package com.talmezo.mobile;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

/**
 Toolbar view with a record button, a menu button, message bubbles and optional predictive typing.

 */

public class MMToolbar extends Toolbar implements MMInteractiveProtocol, MMPredictionViewListener, PredictiveTypingDelegate {

    /**
     * Field name a recognition result must carry for processToolbarGrammarResult to treat it as a
     * toolbar command.
     */
    protected static String grammarName = "com.talmezo.mobile.SDK.toolbarCommands";
    protected static String toolbarGrammar = "#JSGF V1.0 ASCII en;\n" +     // grammar for the toolbar commands
            "\n" +
            "grammar MMToolbarCommands;\n" +
            "\n" +
            "public <help> =  ( (what can I say)  ) { this.commandId = 'MM_TOOLBAR_WHATCANISAY' } ;\n" +
            "\n";

    /**
     * In mini mode this receives bubbles through showMessage and hideMessage. It may be null, and
     * then mini-mode bubbles are shown nowhere.
     */
    public MMToolbarProtocol delegate;

    /**
     * Side the toolbar sits on. It is set only by switchToolbarLayout and decides whether a new
     * bubble is mirrored and on which side of the record button the microphone icon goes.
     */
    boolean mIsLeft = false;

    ImageView mAudioLevelBackground;

    ImageView mAudioLevelForeground;

    Button mRecordButton;

    ImageButton mMenuButton;

    /**
     * Bubble now shown, or null. In normal mode it is a child of mMessageBubbleFrame and
     * hideMessageMain removes and nulls it; in mini mode hideMessageMain keeps it and only asks
     * the delegate to hide it.
     */
    View mMessageBubble;

    ImageView mMenuButtonBackground;

    ImageView mRecordButtonBackground;

    ViewGroup mRecordingFrame;

    MMPredictionView mPredictionView;

    ViewGroup mToolbarFrame;

    ViewGroup mMessageBubbleFrame;

    /**
     * Last popup opened by showMenu, kept so the next showMenu can dismiss it first.
     */
    PopupMenu menuPopup;

    /**
     * Set by recordButtonDown when that press began a recording; recordButtonUp reads it to tell
     * hold-to-talk from tap-to-toggle.
     */
    boolean mTouchDownStartedRecording = false;

    /**
     * Becomes true on authenticationSuccess and false on authenticationFailed; while false the
     * prediction poll sends nothing.
     */
    boolean mPredictiveTypingIsAuthenticated = false;

    /**
     * Lowercased left context last sent for prediction, so an unchanged context is not sent again.
     */
    String mOldPredictionContext="";

    /**
     * 800 ms prediction poll; null while predictive typing is off or after the view was detached.
     */
    Timer mPredictionTimer = null;

    public String predictiveTypingUrl = "https://text-prediction.speech-toolkit.example:9001";

    /**
     * Taken when the button starts a recording; recordButtonUp measures the hold time from it.
     */
    Date mRecordingStartTimeStamp;

    /**
     * Starts false. recognizerReady and backgroundReconnected set it; the connecting,
     * disconnecting, failing and failover callbacks clear it.
     */
    boolean mHasRecognizer = false;

    /**
     * Starts true, is refreshed from MMReachability in initLocalData, then follows networkDown and
     * networkRestored.
     */
    boolean mHasNetwork = true;

    /**
     * Chooses the editor for predictions: MMSpeechEdit's current editor when true, otherwise
     * MMInteractive's predictionTextContextProvider.
     */
    boolean mmSpeechEdit = false;

    /**
     * Repeating 1.5 s timer that rewrites the download progress bubble; cancelled by
     * recognizerDownloaded, canceledDownloadFor or a new download.
     */
    Timer mDownloadTimer = null;

    /**
     * Repeating 1.5 s timer that re-runs updateRecordButtonState; created in initLocalData or
     * onAttachedToWindow, cancelled and nulled on detach.
     */
    Timer mStupidUpdateTimer = null;
    Timer mActivityAnimationTimer = null;
    /**
     * Next busy-animation frame, cycling through 1 to 12.
     */
    int mActivityAnimationIndex = 1;

    /**
     * Text of the bubble now shown. showErrorMain skips a message equal to it, ignoring case, and
     * hideMessageMain clears it.
     */
    String mLastMessage = "";
    /**
     * Each show*Main call sets exactly one of these three flags, the one for its bubble type;
     * switchToolbarLayout reads them to recolour a live bubble.
     */
    boolean mShowsError = false;
    boolean mShowsInfo = false;
    boolean mShowsInactive = false;

    /**
     * One-shot 2.5 s hide timer. Every show*Main cancels it, and only showInfoMain schedules a new
     * one.
     */
    Timer mMessageTimer = null;

    /**
     * Mini mode clears the record button label, forces predictive typing off, hides the settings
     * item, ignores the author side setting and routes bubbles to the delegate.
     */
    private boolean mMiniMode = false;
    /**
     * Side used for the mini layout; defaults to left.
     */
    private boolean mMiniShowsLeft = true;
    private boolean mShowPredictiveTyping = false;
    /**
     * Created up front so recordingStopped always has a timer to cancel; recordingStarted replaces
     * it with a fresh one.
     */
    private Timer mRecordingTimer = new Timer();
    // 36dp and 42dp converted to pixels
    private final int BUBBLE_MARGIN_BY_RECORD_BUTTON = (int) (getResources().getDisplayMetrics().density * 36.0f + 0.5f);
    /**
     * The int cast after adding 0.5 rounds to the nearest pixel: at density 1.5, 36 dp gives 54.5,
     * so 54 px, and 42 dp gives 63.5, so 63 px.
     */
    private final int MESSAGE_MARGIN_BY_RECORD_BUTTON = (int) (getResources().getDisplayMetrics().density * 42.0f + 0.5f);

    /**
     * The constructors only log and call the superclass; child views are looked up later by
     * initLocalData.
     */
    public MMToolbar(Context context) {
        super(context);
        MMMobile.logMessage("XXXXX constr 1");
    }

    public MMToolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        MMMobile.logMessage("XXXXX constr 2");
    }

    public MMToolbar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        MMMobile.logMessage("XXXXX constr 3");
    }

    /**
     * Each showError replaces the bubble before it, so when several conditions hold, the last one
     * reached is what stays shown. A missing permission is checked first and is replaced by a
     * network or recognizer error found after it. The recognizer error needs aAutoHide true, which
     * comes from hideMessageMain and failedToLoadRecognizer, not from the periodic
     * updateRecordButtonState.
     */
    private void checkAndShowErrors(boolean aAutoHide) {
        // Runtime microphone permission exists only from Android 6.0 (API 23) on, so earlier
        // versions skip this check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (MMMobile.context.checkSelfPermission(Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                showError("No permission to access the microphone was given");
            }
        }
        // A missing network only matters for a remote recognizer, so local recognition suppresses
        // this error.
        if (!mHasNetwork && !MMInteractive.getInstance().isLocalRecognizer) {
            showError("Unable to connect. Please check your network settings.");
        } else if (!mHasRecognizer && aAutoHide) {
            showError("no recognizer available");
        }
    }

    /**
     * Can be called from any thread. Off the main thread the hide is posted to the main looper,
     * because it touches views.
     */
    private void hideMessage() {
        if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
            hideMessageMain(true);
        }
        else {
            new Handler(Looper.getMainLooper()).post(
                    new Runnable() {
                        @Override
                        public void run() {
                            hideMessageMain(true);
                        }
                    }
            );
        }

    }

    /**
     * Returns at once when no bubble exists. With aReUpdate true it re-runs
     * checkAndShowErrors(true), so a standing permission, network or recognizer error reappears as
     * soon as an info or inactive bubble goes away. The show*Main methods pass false so they do
     * not raise an error bubble they are about to replace.
     */
    private void hideMessageMain(boolean aReUpdate) {
            if (mMessageBubble == null) return;
        // In mini mode the delegate owns the bubble, so it is only asked to hide it and the view
        // object is kept.
        if (getMiniMode()) sendMessageHide();
        else {
            mMessageBubbleFrame.removeView(mMessageBubble);
            mMessageBubble = null;
        }
        mLastMessage = "";
        if (aReUpdate) {
            checkAndShowErrors(true);
        }
    }

    /**
     * mMenuButton guards the method, so after the first lookup it runs no more. The layout's child
     * views must already exist, since each findViewById result is used without a null check.
     */
    private void initLocalData() {
        if (this.mMenuButton != null) return;

        mHasNetwork = MMReachability.hasNetwork();
        mLastMessage = "";
        this.mMenuButton = (ImageButton) findViewById(R.id.mm_toolbar_menu);
        this.mAudioLevelBackground = (ImageView)findViewById(R.id.mm_toolbar_audio_level_background);
        this.mAudioLevelForeground = (ImageView)findViewById(R.id.mm_toolbar_audio_level_foreground);
        this.mRecordButton = (Button)findViewById(R.id.mm_toolbar_record_button);
        this.mMenuButtonBackground = (ImageView)findViewById(R.id.mm_toolbar_menu_button_background);
        this.mRecordButtonBackground = (ImageView)findViewById(R.id.mm_toolbar_record_button_background);
        this.mRecordingFrame = (ViewGroup)findViewById(R.id.mm_toolbar_record_frame);
        this.mPredictionView = (MMPredictionView) findViewById(R.id.mm_toolbar_prediction_view);
        this.mToolbarFrame = (ViewGroup)findViewById(R.id.mm_toolbar_toplayout);
        this.mMessageBubbleFrame = (ViewGroup)findViewById(R.id.mm_bubble_frame);

        // The prediction view reports a tapped word back through predictionSelected.
        this.mPredictionView.listener = this;
        startUpdateTimer();

        this.mMenuButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View aView) {
                // clicks are only handled with accessibility on, touches handle the rest
                AccessibilityManager accessibilityManager = (AccessibilityManager) MMMobile.context.getSystemService(Context.ACCESSIBILITY_SERVICE);
                if (!accessibilityManager.isEnabled()) return;
                showMenu();
            }
        });

        this.mMenuButton.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View aView, MotionEvent aMotionEvent) {
                // if accessibility talkback is on, don't handle touch..
                AccessibilityManager accessibilityManager = (AccessibilityManager) MMMobile.context.getSystemService(Context.ACCESSIBILITY_SERVICE);
                if (accessibilityManager.isEnabled()) return false;
                // ACTION_DOWN opens the menu and highlights it; ACTION_UP only restores the
                // background, so the menu opens on press, not release. Returning true consumes the
                // gesture, so no click follows from a plain touch.
                switch (aMotionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        new Handler(Looper.getMainLooper()).post(
                                new Runnable() {
                                    @Override
                                    public void run() {
                                        showMenu();
                                        mMenuButtonBackground.setBackgroundResource(R.drawable.ic_mm_toolbar_active_gradient);
                                    }
                                }
                        );
                        break;
                    case MotionEvent.ACTION_UP:
                        new Handler(Looper.getMainLooper()).post(
                                new Runnable() {
                                    @Override
                                    public void run() {
                                        mMenuButtonBackground.setBackgroundResource(R.drawable.ic_mm_toolbar_gradient);
                                    }
                                }
                        );
                        break;
                    default:
                        break;
                }
                return true;
            }
        });

        this.mRecordButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View aView) {
                // clicks are only handled with accessibility on, touches handle the rest
                AccessibilityManager accessibilityManager = (AccessibilityManager) MMMobile.context.getSystemService(Context.ACCESSIBILITY_SERVICE);
                // An accessibility click runs press and release back to back. The elapsed time is
                // near zero, so a recording the press started keeps running, and each click
                // toggles recording on or off.
                if (!accessibilityManager.isEnabled()) return;
                recordButtonDown();
                recordButtonUp();
            }
        });

        this.mRecordButton.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View aView, MotionEvent aMotionEvent) {
                // if accessibility talkback is on, don't handle touch..
                AccessibilityManager accessibilityManager = (AccessibilityManager) MMMobile.context.getSystemService(Context.ACCESSIBILITY_SERVICE);
                if (accessibilityManager.isEnabled()) return false;
                // Down toggles through recordButtonDown. Up lets recordButtonUp decide whether the
                // press was a hold. Cancel and move events fall to default and change nothing, and
                // the highlight changes are posted to run after this handler.
                switch (aMotionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        new Handler(Looper.getMainLooper()).post(
                                new Runnable() {
                                    @Override
                                    public void run() {
                                        mRecordButtonBackground.setBackgroundResource(R.drawable.ic_mm_toolbar_active_gradient);
                                    }
                                }
                        );
                        recordButtonDown();
                        break;
                    case MotionEvent.ACTION_UP:
                        new Handler(Looper.getMainLooper()).post(
                                new Runnable() {
                                    @Override
                                    public void run() {
                                        mRecordButtonBackground.setBackgroundResource(R.drawable.ic_mm_toolbar_gradient);
                                    }
                                }
                        );
                        recordButtonUp();
                        break;
                    default:
                        break;
                }
                return true;
            }
        });

        // Author settings are read off the main thread, and onPostExecute then moves the toolbar
        // to the configured side unless mini mode is on.
        new SettingsLoadTask().execute(this);
    }

    /**
     * First run after 1.5 s, then every 1.5 s. The Timer thread only posts, so
     * updateRecordButtonState always runs on the main looper. Each call makes a new Timer;
     * onAttachedToWindow first checks that none exists.
     */
    private void startUpdateTimer() {
        mStupidUpdateTimer = new Timer();
        mStupidUpdateTimer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                new Handler(Looper.getMainLooper()).post(
                        new Runnable() {
                            @Override
                            public void run() {
                                updateRecordButtonState();
                            }
                        }
                );
            }
        }, 1500, 1500);
    }

    /**
     * Inflates a bubble with no parent when none exists; callers attach it to mMessageBubbleFrame
     * or pass it to the delegate. On a left-side toolbar the bubble is mirrored by a 180 degree Y
     * rotation, and its text is rotated back so it still reads normally.
     */
    private void newMessageBubbleIfNeeded() {
        if (this.mMessageBubble == null) {
            // create the bubble; the caller adds it to the layout
            this.mMessageBubble = LayoutInflater.from(MMMobile.context).inflate(R.layout.mm_bubble, null);
            TextView tv = (TextView) this.mMessageBubble.findViewById(R.id.mm_toolbar_message);
            if (this.mIsLeft) {
                mMessageBubble.setRotationY(180);
                tv.setRotationY(180);
            }
        }
        else {
            MMMobile.logMessage("message bubble already visible");
        }

    }

    /**
     * A press while recording stops it. Otherwise the press starts recording and records that fact
     * for recordButtonUp.
     */
    private void recordButtonDown() {
        this.mTouchDownStartedRecording = false;
        if (MMInteractive.getInstance().isRecording()) {
            stopRecording();
        }
        else {
            this.mTouchDownStartedRecording = true;
            startRecording();
        }

    }

    /**
     * Worked case: a press at t=0 starts recording. A release at t=2.3 s gives 2.3 > 1.0, so
     * recording stops (hold to talk). A release at t=0.4 s keeps it running and the label reads
     * "Tap to stop recording", and the next press stops it in recordButtonDown. Math.abs counts a
     * negative elapsed time, as after a clock change, by its size.
     */
    private void recordButtonUp() {
        if (MMInteractive.getInstance().isRecording() || this.mTouchDownStartedRecording) {
            /* If we touched down to start recording and waited for more than one second ... stop recording */
            if (this.mTouchDownStartedRecording) {
                double l_timeGoneBy = (new Date().getTime() - this.mRecordingStartTimeStamp.getTime()) * 0.001;
                if (Math.abs(l_timeGoneBy) > 1.0) {
                    stopRecording();
                }
                else {
                    if (!this.mMiniMode && !this.mShowPredictiveTyping)
                        mRecordButton.setText("Tap to stop recording");
                }
            }
            else {
                stopRecording();
            }
        }

    }

    /**
     * Needs both a delegate and a bubble; used from hideMessageMain in mini mode.
     */
    private void sendMessageHide() {
        if (this.delegate != null && this.mMessageBubble != null) {
            this.delegate.hideMessage(this.mMessageBubble);
        }
    }

    /**
     * Hands the current bubble to the delegate in mini mode; a missing bubble is only logged.
     */
    private void sendMessageShow() {
        if (this.delegate != null) {
            if (this.mMessageBubble == null) {
                MMMobile.logMessage("sendMessageShow could not find mMessageFrame !!!");
            }
            else {
                MMMobile.logMessage("sendMessageShow sending mMessageFrame " + this.mMessageBubble.toString());
                this.delegate.showMessage(this.mMessageBubble);
            }

        }
    }

    /**
     * Takes a percentage and sizes the foreground bar as that share of the background bar's
     * current width. With a 200 px background and level 35, p is 0.35 and the bar becomes 70 px.
     * Level 0 collapses it, and values above 100 are not clamped. Before layout getWidth returns
     * 0, giving a 0 px bar.
     */
    private void setAudioLevel(float aAudioLevel) {
        int fulWidth = mAudioLevelBackground.getWidth();
        float p = (aAudioLevel / 100.0f);
        ViewGroup.LayoutParams lp = mAudioLevelForeground.getLayoutParams();
        lp.width = (int) (fulWidth * p);
        mAudioLevelForeground.setLayoutParams(lp);
        MMMobile.logMessage("TB level=" + aAudioLevel + " p=" + p + " width=" + lp.width + " fullWidth=" + fulWidth);
    }

    /**
     * True cycles twelve frames on the menu button every 100 ms, the first after 1 ms. False
     * cancels the cycle and restores the menu icon 100 ms later, so a frame posted just before the
     * cancel runs first and is then overwritten.
     */
    private void showBusy(boolean aBusy) {
        if (aBusy) {
            mActivityAnimationIndex = 1;
            this.mActivityAnimationTimer = new Timer();
            this.mActivityAnimationTimer.scheduleAtFixedRate(new TimerTask() {
                @Override
                public void run() {
                    new Handler(Looper.getMainLooper()).post(
                            new Runnable() {
                                @Override
                                public void run() {
                                    switch (mActivityAnimationIndex) {
                                        case 1:
                                            mMenuButton.setImageResource(R.drawable.ic_mm_toolbar_mmodal_animation1);
                                            break;
                                        case 2:
                                            mMenuButton.setImageResource(R.drawable.ic_mm_toolbar_mmodal_animation2);
                                            break;
                                        case 3:
                                            mMenuButton.setImageResource(R.drawable.ic_mm_toolbar_mmodal_animation3);
                                            break;
                                        case 4:
                                            mMenuButton.setImageResource(R.drawable.ic_mm_toolbar_mmodal_animation4);
                                            break;
                                        case 5:
                                            mMenuButton.setImageResource(R.drawable.ic_mm_toolbar_mmodal_animation5);
                                            break;
                                        case 6:
                                            mMenuButton.setImageResource(R.drawable.ic_mm_toolbar_mmodal_animation6);
                                            break;
                                        case 7:
                                            mMenuButton.setImageResource(R.drawable.ic_mm_toolbar_mmodal_animation7);
                                            break;
                                        case 8:
                                            mMenuButton.setImageResource(R.drawable.ic_mm_toolbar_mmodal_animation8);
                                            break;
                                        case 9:
                                            mMenuButton.setImageResource(R.drawable.ic_mm_toolbar_mmodal_animation9);
                                            break;
                                        case 10:
                                            mMenuButton.setImageResource(R.drawable.ic_mm_toolbar_mmodal_animation10);
                                            break;
                                        case 11:
                                            mMenuButton.setImageResource(R.drawable.ic_mm_toolbar_mmodal_animation11);
                                            break;
                                        case 12:
                                            mMenuButton.setImageResource(R.drawable.ic_mm_toolbar_mmodal_animation12);
                                            break;
                                        default:
                                            break;
                                    }
                                    // After frame 12 the index reaches 13 and wraps back to 1.
                                    mActivityAnimationIndex = mActivityAnimationIndex + 1;
                                    if (mActivityAnimationIndex == 13) mActivityAnimationIndex = 1;
                                }
                            }
                    );
                }
            }, 1, 100);
        } else {
            if (this.mActivityAnimationTimer != null) this.mActivityAnimationTimer.cancel();
            new Timer().schedule(new TimerTask() {
                @Override
                public void run() {
                    new Handler(Looper.getMainLooper()).post(
                            new Runnable() {
                                @Override
                                public void run() {
                                    mMenuButton.setImageResource(R.drawable.ic_mm_toolbar_mmodal_menu);
                                }
                            }
                    );
                }
            }, 100);
        }
    }

    /**
     * Off the main thread it reposts itself, so the second call takes the main-thread branch.
     */
    private void showError(final String aErrorMsg) {
        if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
            showErrorMain(aErrorMsg);
            }
        else {
            new Handler(Looper.getMainLooper()).post(
                    new Runnable() {
                        @Override
                        public void run() {
                            showError(aErrorMsg);
                        }
                    }
            );
        }
    }

    /**
     * Returns early when the text equals the one shown, ignoring case. That keeps the 1.5 s check
     * from rebuilding the same error bubble on every tick. Otherwise it replaces any bubble, marks
     * the error type, puts the error microphone icon on the toolbar's side and cancels a pending
     * auto-hide, so an error bubble does not hide itself.
     */
    private void showErrorMain(String aErrorMsg) {
        if (aErrorMsg.equalsIgnoreCase(mLastMessage)) return;
        hideMessageMain(false);
        newMessageBubbleIfNeeded();
        ImageView mm_toolbar_message_background = (ImageView)this.mMessageBubble.findViewById(R.id.mm_toolbar_message_background);
        TextView mm_toolbar_message = (TextView)this.mMessageBubble.findViewById(R.id.mm_toolbar_message);
        mLastMessage = aErrorMsg;
        if (mMessageTimer != null) mMessageTimer.cancel();
        mShowsError = true;
        mShowsInfo = false;
        mShowsInactive = false;
        mm_toolbar_message_background.setBackgroundResource(R.drawable.ic_mm_toolbar_message_red_left);
        if (mIsLeft) {
            mRecordButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_mm_toolbar_mic_error, 0, 0, 0);
        } else {
            mRecordButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_mm_toolbar_mic_error, 0);
        }
        mm_toolbar_message.setText(aErrorMsg);
        mm_toolbar_message.setContentDescription("Message: "+aErrorMsg);
        // In mini mode the delegate shows the bubble; otherwise it is attached to the toolbar's
        // own frame.
        if (this.getMiniMode()) sendMessageShow();
        else mMessageBubbleFrame.addView(this.mMessageBubble);
    }

    private void showFeedback() {
        Intent feedbackIntent = new Intent(MMMobile.context, MMFeedbackActivity.class);
        // FLAG_ACTIVITY_NEW_TASK lets startActivity work even when MMMobile.context is not an
        // Activity. The help, settings and what-can-I-say intents set it as well.
        feedbackIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        MMMobile.context.startActivity(feedbackIntent);
    }

    private void showHelp() {
        // Opens the help page in whatever app handles ACTION_VIEW for the URI.
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://docs.speech-toolkit.example/toolbar/"));
        browserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        MMMobile.context.startActivity(browserIntent);
    }

    /**
     * Black status bubble for connection and download progress. Unlike info bubbles it has no
     * auto-hide and stays until another message or a hide replaces it.
     */
    private void showInactiveMessageMain(String aMsg) {
        hideMessageMain(false);
        newMessageBubbleIfNeeded();
        ImageView mm_toolbar_message_background = (ImageView)this.mMessageBubble.findViewById(R.id.mm_toolbar_message_background);
        TextView mm_toolbar_message = (TextView)this.mMessageBubble.findViewById(R.id.mm_toolbar_message);
        if (aMsg.equalsIgnoreCase(mLastMessage)) return;
        mLastMessage = aMsg;
        if (mMessageTimer != null) mMessageTimer.cancel();
        mShowsError = false;
        mShowsInfo = false;
        mShowsInactive = true;
        mm_toolbar_message_background.setBackgroundResource(R.drawable.ic_mm_toolbar_message_black_left);
        mm_toolbar_message.setText(aMsg);
        mm_toolbar_message.setContentDescription("Message: "+aMsg);
        if (this.getMiniMode()) sendMessageShow();
        else mMessageBubbleFrame.addView(this.mMessageBubble);
    }

    /**
     * Entry point for blue info bubbles that can be called from any thread.
     */
    private void showInfo(final String aInfoMsg) {
        if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
            showInfoMain(aInfoMsg);
        }
        else {
            new Handler(Looper.getMainLooper()).post(
                    new Runnable() {
                        @Override
                        public void run() {
                            showInfoMain(aInfoMsg);
                        }
                    }
            );
        }
    }

    /**
     * Info bubbles are blue, and they are the only type that calls triggerAutoHide, so they vanish
     * 2.5 s later. That hide re-runs the error check, which can bring a standing error back.
     */
    private void showInfoMain(String aInfoMsg) {
        hideMessageMain(false);
        newMessageBubbleIfNeeded();
        ImageView mm_toolbar_message_background = (ImageView)this.mMessageBubble.findViewById(R.id.mm_toolbar_message_background);
        TextView mm_toolbar_message = (TextView)this.mMessageBubble.findViewById(R.id.mm_toolbar_message);
        if (aInfoMsg.equalsIgnoreCase(mLastMessage)) return;
        mLastMessage = aInfoMsg;
        if (mMessageTimer != null) mMessageTimer.cancel();
        mShowsError = false;
        mShowsInfo = true;
        mShowsInactive = false;
        mm_toolbar_message_background.setBackgroundResource(R.drawable.ic_mm_toolbar_message_blue_left);
        mm_toolbar_message.setText(aInfoMsg);
        mm_toolbar_message.setContentDescription("Message: "+aInfoMsg);
        triggerAutoHide();
        if (this.getMiniMode()) sendMessageShow();
        else mMessageBubbleFrame.addView(this.mMessageBubble);

    }

    /**
     * Rebuilds the popup from the mm_toolbar_menu resource each time, closing any earlier one
     * first.
     */
    private void showMenu() {

        if (this.menuPopup != null) this.menuPopup.dismiss();
        this.menuPopup = new PopupMenu(MMMobile.context, this.mMenuButton);
        MenuInflater inflater = this.menuPopup.getMenuInflater();
        inflater.inflate(R.menu.mm_toolbar_menu, this.menuPopup.getMenu());
        // The settings item is hidden in mini mode, read from the toolbar MMInteractive holds as
        // mCurrentToolbar.
        this.menuPopup.getMenu().findItem(R.id.mm_toolbar_settings).setVisible(!MMInteractive.getInstance().mCurrentToolbar.getMiniMode());
        this.menuPopup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem aItem) {
                // True marks the four known items as handled; any other id returns false to
                // PopupMenu.
                if (aItem.getItemId() == R.id.mm_toolbar_whatcanisay) {
                    showWhatCanISay();
                    return true;
                }
                else if (aItem.getItemId() == R.id.mm_toolbar_help) {
                    showHelp();
                    return true;
                }
                else if (aItem.getItemId() == R.id.mm_toolbar_settings) {
                    showSettings();
                    return true;
                }
                else if (aItem.getItemId() == R.id.mm_toolbar_feedback) {
                    showFeedback();
                    return true;
                }
                return false;
            }
        });
        this.menuPopup.show();
    }

    private void showSettings() {
        Intent settingsIntent = new Intent(MMMobile.context, MMSettingsActivity.class);
        settingsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        MMMobile.context.startActivity(settingsIntent);
    }

    /**
     * Opens MMHelpActivity with mm_extra_mode set to mm_extra_mode_all.
     * processToolbarGrammarResult reaches the same screen by voice.
     */
    private void showWhatCanISay() {

        Intent helpIntent = new Intent(MMMobile.context, MMHelpActivity.class);
        helpIntent.putExtra("mm_extra_mode","mm_extra_mode_all");
        helpIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        MMMobile.context.startActivity(helpIntent);
    }

    private void startRecording() {
        initLocalData();
            if (!this.mMiniMode && !this.mShowPredictiveTyping) mRecordButton.setText("Release to stop recording");
            // The start time is stored before the engine starts, so recordButtonUp measures from
            // the press. Dictation is enabled before startRecording, and any engine exception
            // becomes an error bubble instead of propagating.
            try {
                if (!MMInteractive.getInstance().isRecording())
                {
                    this.mRecordingStartTimeStamp = new Date();
                    MMInteractive.getInstance().enableDictation(true);
                    MMInteractive.getInstance().startRecording();
                }
            }
            catch (Exception e)
            {
                this.showError(e.getMessage());
            }
    }

    /**
     * The label is reset except in mini or predictive mode, where the button shows no text. The
     * engine is stopped only if it is recording, and failures become an error bubble.
     */
    private void stopRecording() {
        if (!this.mMiniMode && !this.mShowPredictiveTyping) mRecordButton.setText("Tap to start recording");
        try
        {
            if (MMInteractive.getInstance().isRecording()) {
                MMInteractive.getInstance().stopRecording();
            }
        }
        catch (Exception e)
        {
            this.showError(e.getMessage());
        }
    }

    /**
     * Maps by position: the string's index in toolbarCommandArray picks the ToolbarAction constant
     * at the same index, so the array and the enum must keep the same order.
     * "MM_TOOLBAR_WHATCANISAY" is at index 0 and yields values()[0]; a string not in the array
     * also yields values()[0].
     */
    private static ToolbarAction stringToToolbarCommandEnum(String aCommand) {
        String[] cmds = toolbarCommandArray();
        for (int i = 0; i < cmds.length; i++ ){
            if (cmds[i].equals(aCommand)) return ToolbarAction.values()[i];
        }
        return ToolbarAction.values()[0];
    }

    /**
     * The setting is inverted here: enabled true lays the toolbar out with mIsLeft false, and
     * enabled false with mIsLeft true.
     */
    private void switchToolbarLayoutWithSettings(FlagHolder aToolbarOnLeftSide) {
        this.switchToolbarLayout(!aToolbarOnLeftSide.enabled);
    }

    /**
     * Array order defines the ToolbarAction mapping; a new array is built on each call.
     */
    protected static String[] toolbarCommandArray() {
        String [] cmdArray = {"MM_TOOLBAR_WHATCANISAY"};
        return cmdArray;
    }

    /**
     * Reverse lookup by the command's value. With one array entry only value 0 is in range; any
     * other value throws ArrayIndexOutOfBoundsException.
     */
    private static String toolbarCommandEnumToString(MMEditingCommand aCommand) { return toolbarCommandArray()[aCommand.value]; }

    /**
     * Restarts the 2.5 s countdown, so a newer info message is not hidden early by an older
     * message's timer.
     */
    private void triggerAutoHide() {
        if (mMessageTimer != null) mMessageTimer.cancel();
        mMessageTimer = new Timer();
        mMessageTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                new Handler(Looper.getMainLooper()).post(
                        new Runnable() {
                            @Override
                            public void run() {
                                hideMessage();
                            }
                        }
                );
            }
        }, 2500);
    }

    /**
     * In mini or predictive mode the label is cleared; otherwise it says what a tap will do now.
     */
    private void updateRecodButtonText() {
        if (this.mMiniMode || this.mShowPredictiveTyping) {
            mRecordButton.setText("");
        }
        else {
            if (MMInteractive.getInstance().isRecording()) {
                mRecordButton.setText("Tap to stop recording");
            }
            else {
                mRecordButton.setText("Tap to start recording");
            }
        }
    }
    /**
     * Recomputes enabled state and icon from the flags, every 1.5 s and after each status
     * callback. Enabling needs a recognizer and either a network or a local recognizer, plus
     * granted microphone permission on API 23+. Example: recognizer ready, network down, local
     * recognizer gives enabled; the same with a remote recognizer gives disabled plus the "Unable
     * to connect" error.
     */
    private void updateRecordButtonState() {
        if (this.mRecordButton == null) this.initLocalData();
        this.mRecordButton.setEnabled(this.mHasRecognizer && ( this.mHasNetwork || MMInteractive.getInstance().isLocalRecognizer));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (MMMobile.context.checkSelfPermission(Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                this.mRecordButton.setEnabled(false);
            }
        }
        // Passing false keeps this periodic check from raising "no recognizer available";
        // permission and network problems are still reported.
        checkAndShowErrors(false);
        // The icon is mic_on2 while recording, mic_off when idle and mic_disabled when disabled,
        // each placed on the side mIsLeft gives.
        if (this.mRecordButton.isEnabled()) {
            if (MMInteractive.getInstance().isRecording()) {
                if (this.mIsLeft) {
                    mRecordButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_mm_toolbar_mic_on2, 0, 0, 0);
                } else {
                    mRecordButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_mm_toolbar_mic_on2, 0);
                }
            }
            else {
                if (this.mIsLeft) {
                    mRecordButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_mm_toolbar_mic_off, 0, 0, 0);
                } else {
                    mRecordButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_mm_toolbar_mic_off, 0);
                }
            }
        }
        else {
            if (this.mIsLeft) {
                mRecordButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_mm_toolbar_mic_disabled, 0, 0, 0);
            } else {
                mRecordButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_mm_toolbar_mic_disabled, 0);
            }
        }

    }

    private void updateRecordingInfo() {
        // Multiplies the engine level by 100 and truncates to a percentage, so 0.427 becomes 42,
        // the scale setAudioLevel expects.
        setAudioLevel( (int) (MMSpeechEdit.getInstance().getAudioLevel() * 100.0 ));
    }

    /**
     * PredictiveTyping reports the result of the authentication started in serverListAvailable
     * here; it gates the prediction poll.
     */
    @Override
    public void authenticationFailed() {
        this.mPredictiveTypingIsAuthenticated = false;

    }

    @Override
    public void authenticationSuccess() {
        this.mPredictiveTypingIsAuthenticated = true;
    }

    /**
     * Stops any recording, marks the recognizer as gone and ends with a persistent black
     * "Connecting" bubble. On the main thread the hide's re-check can raise a "no recognizer
     * available" error first, and the inactive message then replaces it. backgroundReconnecting,
     * connectingToRecognizer and remoteFailingOver follow the same sequence.
     */
    @Override
    public void backgroundDisconnecting() {
        MMMobile.logMessage("XXXXX 6 XXXX backgroundDisconnecting");
        stopRecording();
        this.mHasRecognizer = false;
        hideMessage();
        updateRecordButtonState();
        showInactiveMessage("Connecting to speech recognizer");


    }

    /**
     * Recognizer is usable again: the bubble is cleared and the button is re-enabled if network or
     * local recognition allows.
     */
    @Override
    public void backgroundReconnected() {
        MMMobile.logMessage("XXXXX 8 XXXX backgroundReconnected");
        this.mHasRecognizer = true;
        hideMessage();
        updateRecordButtonState();
    }

    @Override
    public void backgroundReconnecting() {
        MMMobile.logMessage("XXXXX 7 XXXX backgroundReconnecting");
        stopRecording();
        this.mHasRecognizer = false;
        hideMessage();
        updateRecordButtonState();
        showInactiveMessage("Connecting to speech recognizer");
    }

    /**
     * Only a cancel for the domain now downloading, matched ignoring case, stops the progress loop
     * and shows a blue note; other domains are ignored.
     */
    @Override
    public void canceledDownloadFor(String aDomain) {
        if (aDomain.equalsIgnoreCase(MMInteractive.getInstance().mDownloadDomain)) {
            if (this.mDownloadTimer != null) this.mDownloadTimer.cancel();
            this.mDownloadTimer = null;
            this.showInfo("Speech resources download was canceld");
        }
    }

    @Override
    public void connectingToRecognizer() {
        MMMobile.logMessage("XXXXX 4 XXXX connectingToRecognizer");
        this.mHasRecognizer = false;
        this.hideMessage();
        updateRecordButtonState();
        showInactiveMessage("Connecting to speech recognizer");
    }

    /**
     * No recording is stopped and no bubble is shown beyond what updateRecordButtonState raises.
     */
    @Override
    public void disconnectingFromRecognizer() {
        MMMobile.logMessage("XXXXX 5 XXXX disconnectingFromRecognizer");
        this.mHasRecognizer = false;
        updateRecordButtonState();
    }

    /**
     * Replaces any earlier progress loop, shows the first text, then every 1.5 s reposts it with a
     * percentage: a progress of 0.634 becomes "(63%)". recognizerDownloaded or canceledDownloadFor
     * ends the loop.
     */
    @Override
    public void downloadingRecognizer() {
        if (this.mDownloadTimer != null) this.mDownloadTimer.cancel();
        showInactiveMessage("Downloading speech resources. Please wait.");
        this.mDownloadTimer = new Timer();
        // Leaves mMessageBubble non-null after this call; the view is not attached to any frame
        // here.
        if (mMessageBubble == null ) this.mMessageBubble = LayoutInflater.from(MMMobile.context).inflate(R.layout.mm_bubble, null);
        this.mDownloadTimer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                // Runs on the Timer thread; showInactiveMessage posts the update to the main
                // looper.
                String msg = "Downloading speech resources. Please wait. (" + (int) (MMInteractive.getInstance().getRecognizerDownloadProgress(MMInteractive.getInstance().mDownloadDomain, MMInteractive.getInstance().getAuthor())*100.0) + "%)";
                showInactiveMessage(msg);
            }
        }, 1500, 1500);
    }

    @Override
    public void executedEditingCommand(MMEditingCommand aCommand, String aCommandText) {
        // Echoes the executed command's text as a self-hiding info bubble.
        this.showInfo(aCommandText);
    }

    @Override
    public void failedToLoadRecognizer() {
        MMMobile.logMessage("XXXXX 3 XXXX failedToLoadRecognizer");
        this.mHasRecognizer = false;
        // Passing true lets checkAndShowErrors show "no recognizer available", unless the network
        // error is reported in its place.
        checkAndShowErrors(true);
        updateRecordButtonState();
    }

    @Deprecated
    public boolean getMiniMode() {
        return this.mMiniMode;
    }

    public boolean getMiniShowsLeft() {
        return this.mMiniShowsLeft;
    }

    public boolean getShowPredictiveTyping() {
        return this.mShowPredictiveTyping;
    }

    /**
     * Stops recording directly through MMInteractive and drops any failure without a bubble. The
     * cleared network flag then disables the button for a remote recognizer.
     */
    @Override
    public void networkDown() {
        if (MMInteractive.getInstance().isRecording()) {
            try{
                MMInteractive.getInstance().stopRecording();
            }
            catch (Exception e) {
            }
        }
        this.mHasNetwork = false;
        this.updateRecordButtonState();
    }

    /**
     * Clears the bubble, whose re-check no longer finds a network error, then sets the idle
     * microphone icon on the current side.
     */
    @Override
    public void networkRestored() {
        this.mHasNetwork = true;
        this.hideMessage();
        updateRecordButtonState();
        if (this.mIsLeft) {
            mRecordButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_mm_toolbar_mic_off, 0, 0, 0);
        } else {
            mRecordButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_mm_toolbar_mic_off, 0);
        }
    }

    @Override
    public void newPrediction(String[] aPredictions) {
        // Hands server predictions to the prediction view; any exception is only logged.
        try {
            this.mPredictionView.setPredictions(aPredictions);
        }
        catch (Exception e) {
            MMMobile.logMessage(e.getMessage());
        }
    }

    /**
     * Resumes what detach cancelled. The update timer restarts only if the views were already
     * resolved. Predictions restart through setShowPredictiveTyping(true), which also fetches the
     * server list again.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (this.mMenuButton != null && mStupidUpdateTimer == null) startUpdateTimer();
        if (this.mShowPredictiveTyping && mPredictionTimer == null) setShowPredictiveTyping(true);
    }

    /**
     * Cancels both polling timers so their threads stop posting to a detached view, and asks the
     * engine to stop recording; failures are only printed.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (mStupidUpdateTimer != null) mStupidUpdateTimer.cancel();
        mStupidUpdateTimer = null;
        if (mPredictionTimer != null) mPredictionTimer.cancel();
        mPredictionTimer = null;
        try {
            MMInteractive.getInstance().stopRecording();
        }
        catch (Exception ee)
        {
            ee.printStackTrace();
        }
    }

    /**
     * Formats the chosen word with MMInteractive.formatString against the text on both sides of
     * the selection, then replaces the selection with it. The editor is the one mmSpeechEdit
     * selects.
     */
    @Override
    public void predictionSelected(String aPredictedWord) {
        MMEditorAccess editor = mmSpeechEdit ? MMSpeechEdit.getInstance().getCurrentEditor() : MMInteractive.getInstance().predictionTextContextProvider;
        String l_finalWord =  MMInteractive.formatString(aPredictedWord, editor.leftContext(), editor.rightContext());
        editor.replaceSelectionWith(l_finalWord);
    }

    /**
     * Acts only on results tagged with grammarName and a confidence of at least 0.5: 0.42 is
     * dropped, 0.5 passes. The command id goes through stringToToolbarCommandEnum, and only
     * mmToolbarWhatCanISay has an action.
     */
    void processToolbarGrammarResult(MMResultObject aResultObj) {
        MMMobile.logMessage("processToolbarGrammarResult");
        if (aResultObj.getField().equalsIgnoreCase(this.grammarName)) {
            if (aResultObj.getConfidence() < 0.5) return;
            String command = aResultObj.getCommandIdFromJsonDetail();
            MMMobile.logMessage("command = "+command);
            ToolbarAction cmdEnum = stringToToolbarCommandEnum(command);
            switch (cmdEnum) {
                case mmToolbarWhatCanISay:
                    showWhatCanISay();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Engine activity drives the menu button animation: active starts it, done stops it.
     */
    @Override
    public void recognizerActive() {
        showBusy(true);
    }

    @Override
    public void recognizerDone() {
        showBusy(false);
    }

    @Override
    public void recognizerDownloaded() {
       // Ends the progress loop; the last progress bubble stays until another message or a hide
       // replaces it.
       if (this.mDownloadTimer != null) this.mDownloadTimer.cancel();
       this.mDownloadTimer = null;
    }

    @Override
    public void recognizerReady() {
        MMMobile.logMessage("XXXXX 2 XXXX recognizerReady");
        this.mHasRecognizer = true;
        hideMessage();
        updateRecordButtonState();

    }

    @Override
    public void recordingStarted() {
        // Refreshes the level bar on the main thread every 500 ms, starting at 500 ms. The bar is
        // shown and reset to 0 at once.
        this.mRecordingTimer = new Timer();
        this.mRecordingTimer.scheduleAtFixedRate(new TimerTask() {
                                                   @Override
                                                   public void run() {
                                                       new Handler(Looper.getMainLooper()).post(
                                                               new Runnable() {
                                                                   @Override
                                                                   public void run() {
                                                                       updateRecordingInfo();
                                                                   }
                                                               }
                                                       );
                                                   }
                                               }, 500, 500);
        if (this.mIsLeft) {
            mRecordButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_mm_toolbar_mic_on2, 0, 0, 0);
        } else {
            mRecordButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_mm_toolbar_mic_on2, 0);
        }
        this.mAudioLevelForeground.setVisibility(View.VISIBLE);
        this.setAudioLevel(0);
    }

    @Override
    public void recordingStopped() {
        // Stops the level refresh, hides the bar and shows the idle icon. setAudioLevel(0) leaves
        // the bar collapsed for the next recording.
        this.mRecordingTimer.cancel();
        this.mAudioLevelForeground.setVisibility(View.GONE);
        if (this.mIsLeft) {
            mRecordButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_mm_toolbar_mic_off, 0, 0, 0);
        } else {
            mRecordButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_mm_toolbar_mic_off, 0);
        }
        setAudioLevel(0);
    }

    @Override
    public void remoteFailingOver() {
        MMMobile.logMessage("XXXXX 1 XXXX remoteFailingOver");
        stopRecording();
        this.mHasRecognizer = false;
        hideMessage();
        updateRecordButtonState();
        showInactiveMessage("Connecting to speech recognizer");
    }

    /**
     * This and the other callbacks with empty bodies below leave the toolbar unchanged.
     */
    @Override
    public void remoteSessionCanceled() {
    }

    @Override
    public void selectDictationField(String aField) {
    }

    @Override
    public void serverListAvailable() {
        // The connection's login, password, server and location authenticate predictive typing;
        // the result comes back through authenticationSuccess or authenticationFailed.
        MMServerConnection session = MMInteractive.getInstance().getServerConnection();
        PredictiveTyping.getInstance().authenticate(session.login, session.password, session.server, session.location);
    }

    @Override
    public void stopRecordingRequest() {
    }

    @Override
    public void audioRouteChangedTo(String aRoute) {
    }

    @Override
    public void dictationResult(String aText, String aField, String aDetail) {
    }

    @Override
    public void fallingBackToLocalRecognizer() {
    }

    @Override
    public void fallingBackToLocalRecognizerUnavailable() {
    }

    @Override
    public void fallingBackToRemoteRecognizer() {
    }

    @Override
    public void interactiveResult(MMResultObject aResultObj, String aText, String aField) {
    }

    @Override
    public void localRecognizerAvailable() {
    }

    @Override
    public void lostRecognizerConnection() {
    }

    @Override
    public void newSessionId(String aSessionId) {
    }

    @Deprecated
    public void setMiniMode(boolean aMiniMode) {
        // Turning mini mode on also turns predictive typing off. The layout is then rebuilt on the
        // mini side and the label refreshed, which clears it in mini mode.
        this.mMiniMode = aMiniMode;
        if (aMiniMode) setShowPredictiveTyping(false);
        this.initLocalData();
        switchToolbarLayout(this.getMiniShowsLeft());
        updateRecodButtonText();
    }

    public void setMiniShowsLeft(boolean aMiniShowsLeft) {
        // The side is applied at once, whether or not mini mode is on.
        this.mMiniShowsLeft = aMiniShowsLeft;
        this.initLocalData();
        switchToolbarLayout(aMiniShowsLeft);
        updateRecodButtonText();
    }

    public void setShowPredictiveTyping(boolean aShowPredictiveTyping) {
        // Mini mode always wins, so a request for true becomes false. The layout is rebuilt on the
        // current side and any earlier poll stopped. When turned on, PredictiveTyping gets this
        // toolbar as delegate and predictiveTypingUrl as server, and a server list fetch begins.
        if (this.getMiniMode()) aShowPredictiveTyping = false;
        this.mShowPredictiveTyping = aShowPredictiveTyping;
        switchToolbarLayout(this.mIsLeft);
        if (mPredictionTimer != null) {
            mPredictionTimer.cancel();
            mPredictionTimer = null;
        }
        if (aShowPredictiveTyping) {
            PredictiveTyping.getInstance().delegate = this;
            PredictiveTyping.getInstance().serverUrl = this.predictiveTypingUrl;
            PredictiveTyping.getInstance().fetchServerList();
            mPredictionTimer = new Timer();
            // Polls from 0 ms every 800 ms on the main thread. A request goes out only when
            // authenticated, an editor exists and its lowercased left context differs from the
            // last one sent. Typing "Hello wor" sends "hello wor" once, and later ticks send
            // nothing until the text changes.
            mPredictionTimer.scheduleAtFixedRate(new TimerTask() {
                @Override
                public void run() {
                    new Handler(Looper.getMainLooper()).post(
                            new Runnable() {
                                @Override
                                public void run() {
                                    if (mPredictiveTypingIsAuthenticated) {
                                        MMTextContextProvider editor = mmSpeechEdit ? MMSpeechEdit.getInstance().getCurrentEditor() : MMInteractive.getInstance().predictionTextContextProvider;
                                        if (editor != null) {
                                            String context = editor.leftContext().toLowerCase();
                                            if (!context.equalsIgnoreCase(mOldPredictionContext)) {
                                                mOldPredictionContext = context;
                                                PredictiveTyping.getInstance().predictNextWords(context);
                                            }
                                        }
                                    }
                                }
                            }
                    );
                }
            }, 0, 800);
        }
    }

    /**
     * Entry point for black status bubbles that can be called from any thread.
     */
    protected void showInactiveMessage(final String aMessage) {
        if (Looper.getMainLooper().getThread() == Thread.currentThread()) showInactiveMessageMain(aMessage);
        else {
            new Handler(Looper.getMainLooper()).post(
                    new Runnable() {
                        @Override
                        public void run() {
                            showInactiveMessageMain(aMessage);
                        }
                    }
            );
        }
    }

    /**
     * Lays the toolbar out for one side by editing its layout params in place. Left puts the menu
     * button on the right and bubbles on the left; right is the mirror image. With predictive
     * typing the recording frame shrinks to the menu button's width and the prediction view shows.
     * Without it, the frame spans the width with a margin equal to that width on the menu side,
     * e.g. a 48 px right margin in the left layout.
     */
    void switchToolbarLayout(boolean aToolbarOnLeftSide) {
        if (this.mMenuButtonBackground == null) this.initLocalData();
        ImageView mm_toolbar_message_background = null;
        // A live bubble is recoloured at the end from the mShows* flags.
        if (this.mMessageBubble != null) mm_toolbar_message_background = (ImageView)this.mMessageBubble.findViewById(R.id.mm_toolbar_message_background);
        this.mIsLeft = aToolbarOnLeftSide;
        FrameLayout.LayoutParams parentParamsMenuButton = (FrameLayout.LayoutParams) mMenuButtonBackground.getLayoutParams();
        FrameLayout.LayoutParams buttonParamsMenuButton = (FrameLayout.LayoutParams) mMenuButton.getLayoutParams();
        FrameLayout.LayoutParams parentParamsRecording = (FrameLayout.LayoutParams) mRecordingFrame.getLayoutParams();
        if (mIsLeft) {
            parentParamsMenuButton.gravity = Gravity.RIGHT;
            buttonParamsMenuButton.gravity = Gravity.RIGHT;
            FrameLayout.LayoutParams messageFrameParams = (FrameLayout.LayoutParams) mMessageBubbleFrame.getLayoutParams();
            messageFrameParams.gravity = Gravity.LEFT;
            if (this.mShowPredictiveTyping) {
                this.mPredictionView.setVisibility(View.VISIBLE);
                parentParamsRecording.width = buttonParamsMenuButton.width;
                parentParamsRecording.gravity = Gravity.LEFT;
                parentParamsRecording.leftMargin = 0;
                parentParamsRecording.rightMargin = 0;
            }
            else {
                this.mPredictionView.setVisibility(View.INVISIBLE);
                parentParamsRecording.width = FrameLayout.LayoutParams.MATCH_PARENT;
                parentParamsRecording.gravity = Gravity.LEFT;
                parentParamsRecording.leftMargin = 0;
                parentParamsRecording.rightMargin = buttonParamsMenuButton.width;
            }

        }
        else {
            FrameLayout.LayoutParams messageFrameParams = (FrameLayout.LayoutParams) mMessageBubbleFrame.getLayoutParams();
            messageFrameParams.gravity = Gravity.RIGHT;
            parentParamsMenuButton.gravity = Gravity.LEFT;
            buttonParamsMenuButton.gravity = Gravity.LEFT;
            if (this.mShowPredictiveTyping) {
                this.mPredictionView.setVisibility(View.VISIBLE);
                parentParamsRecording.width = buttonParamsMenuButton.width;
                parentParamsRecording.gravity = Gravity.RIGHT;
                parentParamsRecording.leftMargin = 0;
                parentParamsRecording.rightMargin = 0;
            }
            else {
                this.mPredictionView.setVisibility(View.INVISIBLE);
                parentParamsRecording.width = FrameLayout.LayoutParams.MATCH_PARENT;
                parentParamsRecording.gravity = Gravity.RIGHT;
                parentParamsRecording.leftMargin = buttonParamsMenuButton.width;
                parentParamsRecording.rightMargin = 0;
            }
        }
        // Only one flag is ever set, so at most one of these applies.
        if (mm_toolbar_message_background != null) {
            if (this.mShowsError) mm_toolbar_message_background.setBackgroundResource(R.drawable.ic_mm_toolbar_message_red_left);
            if (this.mShowsInactive) mm_toolbar_message_background.setBackgroundResource(R.drawable.ic_mm_toolbar_message_black_left);
            if (this.mShowsInfo) mm_toolbar_message_background.setBackgroundResource(R.drawable.ic_mm_toolbar_message_blue_left);
        }
        // Refreshes the button so the microphone icon moves to the new side.
        this.updateRecordButtonState();

    }

    /* config section */

    private static class SettingsLoadTask extends AsyncTask<MMToolbar, Void, WeakResult<MMToolbar, FlagHolder>> {

           @Override
           protected WeakResult<MMToolbar, FlagHolder> doInBackground(MMToolbar... params) {
               // Needs exactly one toolbar argument; otherwise it returns null, which
               // onPostExecute ignores. The author settings are fetched on the AsyncTask worker
               // thread, and an exception is carried in the result instead of thrown.
               if (params == null || params.length != 1) return null;
               MMToolbar owner = params[0];
               try {
                   // Note: no worries around nonblocking here - we're in background thread
                   // already
                   FlagHolder toolbarOnLeftSide
                           = MMInteractive.getInstance().getAuthor().getAuthorSettings();
                   return new WeakResult<MMToolbar, FlagHolder>(owner, toolbarOnLeftSide);
               } catch (Exception e) {
                   return new WeakResult<MMToolbar, FlagHolder>(owner, e);
               }
           }   @Override
           protected void onPostExecute(WeakResult<MMToolbar, FlagHolder> result) {
               if (result == null) return; // task never started properly..
               MMToolbar owner = result.getOwner();
               if (owner == null) return; // toolbar no longer available

               if (result.getException() != null) {
                   // error, keep the current layout
                   return;
               }
               // Else, apply the settings -- but not in mini mode,
               // the settings are ignored in that case..
               if (!owner.getMiniMode())
                   owner.switchToolbarLayoutWithSettings(result.getValue());
           } }

}
