/*
 * Lets the user write a complaint or a feedback message, attach picked images and audio files or a
 * new recording, and send it in the background. The submit button runs createIssue on the Rx
 * computation scheduler. A complaint zips the local logs, builds a quoted description with device
 * and account data and hands both to SubmitIssueTask, which reports the ticket or a failure on the
 * UI thread. Plain feedback goes to the feedback service binder with the current attachments
 * instead. Picker results arrive in onActivityResult and fill the image and audio lists that
 * getAttachments reads at send time. Permission listeners are tied to the fragment's lifecycle
 * through lifecycleSubject.
 */
package com.talmezo.fluencyflex.gui.feedback;

import androidx.appcompat.view.ActionMode;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.trello.rxlifecycle.LifecycleProvider;
import com.trello.rxlifecycle.LifecycleTransformer;
import com.trello.rxlifecycle.RxLifecycle;
import com.trello.rxlifecycle.android.FragmentEvent;

import com.atlassian.jconnect.droid.acra.ZipLog;
import com.atlassian.jconnect.droid.activity.AttachmentListAdapter;
import com.atlassian.jconnect.droid.config.BaseConfig;
import com.atlassian.jconnect.droid.config.JmcInit;
import com.atlassian.jconnect.droid.service.FeedbackAttachment;
import com.atlassian.jconnect.droid.service.RemoteFeedbackServiceBinderExtended;
import com.atlassian.jconnect.droid.service.RemoteFeedbackServiceBinderInterface;
import com.atlassian.jconnect.droid.ui.UiUtil;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Maps;
import com.talmezo.fluencyflex.DependencyInjectionDelegate;
import com.talmezo.fluencyflex.FlexApplication;
import com.talmezo.fluencyflex.R;
import com.talmezo.fluencyflex.data_access.PreferenceManager;
import com.talmezo.fluencyflex.data_access.local_storage.LocalStorageLocationProvider;
import com.talmezo.fluencyflex.gui.BaseFragment;
import com.talmezo.fluencyflex.gui.common.CreateServiceDeskIssue;
import com.talmezo.fluencyflex.gui.common.PermissionChecker;
import com.talmezo.fluencyflex.gui.navigation.NavActivity;

import rx.subjects.BehaviorSubject;
import rx.Subscriber;
import rx.Observable;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.apache.commons.io.HexDump;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import rx.schedulers.Schedulers;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

/**
 * Allows the user to compose and submit feedback.
 * It contains options to add Audio/Image Media files as part of the feedback. 
 * Based on the feedback request type captures the device logs, env data & uploads them to the server
 */
public class FeedbackFragment extends BaseFragment implements LifecycleProvider<FragmentEvent> {
    /**
     * Action of the local broadcast that showAlertReceiver listens for. onResume registers the
     * receiver with a filter for this action only, and a matching intent carries the ticket key in
     * its "ticket" extra.
     */
    public static String FEEDBACK_SUCCESSFUL = "FEEDBACK_SENT";
    public static String FEEDBACK_FAILED = "FEEDBACK_FAILED";
    /**
     * Built in onCreateView. When it reports an error, the rest of the view setup is skipped, and
     * onDestroy reads it again to decide whether the binder is torn down. The volatile fields here
     * are also read by createIssue, which runs off the UI thread.
     */
    private volatile BaseConfig baseConfig;
    private volatile RemoteFeedbackServiceBinderInterface feedbackServiceBinder;
    /**
     * Paths chosen in the media pickers, appended in onActivityResult. Both lists are created only
     * when onCreateView passes the config check, so they stay null after a config error.
     * persistentAttachments numbers them by list position.
     */
    private volatile ArrayList<String> selectedImage = null;
    private volatile ArrayList<String> selectedAudio = null;
    /**
     * Absolute path of the current recording, or null when the dialog holds none.
     * setSelectedRecording refreshes it when the recording dialog is dismissed and again on each
     * submit.
     */
    private volatile String selectedRecording = null;
    private  List<String> selectedDocuments  =  new ArrayList<>();    
    /**
     * True sends a complaint (a service desk issue with zipped logs), false sends plain feedback.
     * It starts true, but onCreateView sets it false for the two flavors that hide the complaint
     * option, and the radio buttons switch it.
     */
    private boolean isComplaintChecked = true;
    private volatile AudioRecordingDialogExtended audioRecordingDialog;
    private static final Logger logger = LoggerFactory.getLogger(FeedbackFragment.class.getSimpleName());

    /**
     * Attachment Actionable items
     */
    private static final int ATTACHMENT_IMAGE = 1;
    /**
     * These values serve both as keys of currentRequestAttachMap and as request codes for
     * startActivityForResult, and onActivityResult switches on them. They must stay distinct;
     * ATTACHMENT_IMAGE is also the default request code in startAttachment.
     */
    private static final int ATTACHMENT_AUDIO = 2;

    private ActionMode actionMode;
    /**
     * Replays its latest event to new subscribers. onResume pushes RESUME and onStop pushes STOP,
     * and bindUntilEvent uses this subject to end the permission listeners.
     */
    private final BehaviorSubject<FragmentEvent> lifecycleSubject = BehaviorSubject.create();
    /**
     * Set when MediaOpenerActivity is launched for an attachment and reset in onActivityResult.
     * Repeated permission results therefore start at most one picker until a result comes back.
     */
    Boolean attachementViewLaunched = false;
    RecyclerView recyclerView;
    PreferenceManager preferenceManager;
    AttachmentListAdapter attachmentListAdapter;
    private ProgressDialog loadingDialog;
    private Menu attachMenu;
    private MenuItem attachMenuItem;

    /**
     * Holds at most one entry, because each attach option clears it before putting its key. The
     * entry maps the request code to the media store collection that the picker should open.
     */
    private HashMap<Integer, Uri> currentRequestAttachMap = new HashMap<>(1);

    /*
     * Feedback Successful receiver
     */
    private BroadcastReceiver showAlertReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            logger.debug("Received notification that feedback was sent.");
            // Only the success action shows the ticket dialog. The spinner is hidden for any
            // intent delivered to this receiver.
            if ((intent != null) && (intent.getAction() != null) && (intent.getAction().equalsIgnoreCase(FEEDBACK_SUCCESSFUL))){
                String ticketId = intent.getStringExtra("ticket");
                String message = getString(R.string.ticket_created, ticketId);
                showDialog(getActivity(),getString(R.string.string_ticketCreated),message);
            }
            hideSpinner();
        }
    };

    @BindView(R.id.feedback_text)
    EditText feedbackTextView;

    /**
     * Wraps the text between two "{quote}" lines: "hi" becomes "{quote}\nhi\n{quote}". createIssue
     * puts the user's text at the top of the issue description this way.
     */
    protected static String quote(String text) {
        return "{quote}\n" + text + "\n{quote}";
    }

    private Unbinder unbinder;
    private View fragmantView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DependencyInjectionDelegate.getGuiComponent().inject(FeedbackFragment.this);
        setHasOptionsMenu(true);
    }

    /**
     * Creates/Initiates the required UI component
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        unbinder = ButterKnife.bind(getActivity());

        // The view is inflated and wired only once and kept in fragmantView. When the fragment's
        // view is recreated, the same view, attachment lists and selected mode are returned
        // unchanged.
        if(fragmantView == null) {
            fragmantView = inflater.inflate(R.layout.jconnect_droid_feedback, container, false);            
            ButterKnife.bind(FeedbackFragment.this,fragmantView);
            
            // These two flavors hide the complaint option, so they only ever send plain feedback.
            if (FlexApplication.isAthreon() || FlexApplication.isimedx()) {
                fragmantView.findViewById(R.id.options_complaint).setVisibility(View.GONE);
                isComplaintChecked = false;
            }
            
            JmcInit.start(getActivity());
            baseConfig = new BaseConfig(getActivity());
            feedbackServiceBinder = new RemoteFeedbackServiceBinderExtended(getActivity());


            // On a config error the message is toasted and the view is returned as is. The binder
            // init, attachment list, submit and inbox buttons, recording dialog and attachment
            // lists are then all left unset.
            if (baseConfig.hasError()) {
                Toast.makeText(FlexApplication.getMyInstance().getApplicationContext(),baseConfig.getError(), Toast.LENGTH_LONG).show();
                return fragmantView;
            }
            feedbackServiceBinder.init();

            // A failure here is only logged, which leaves recyclerView or the adapter unset.
            try {
                recyclerView = (RecyclerView) fragmantView.findViewById(R.id.feedback_attachment_list_view);
                recyclerView.setHasFixedSize(true);
                LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
                mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
                recyclerView.setLayoutManager(mLayoutManager);
                logger.debug("initializing attachment List adapter");
                attachmentListAdapter = new AttachmentListAdapter(this);
                recyclerView.setAdapter(attachmentListAdapter);

            } catch (Exception e) {
                logger.error("Error in feedback:" + e.getMessage());
            }

            initSubmitButton(fragmantView);
            initRecordingDialog();
            initFeedbackInbox(fragmantView);
            
            selectedImage = new ArrayList<>();
            selectedAudio = new ArrayList<>();

        }
        return fragmantView;
    }

    /*
     * Option Item click handler
     * images, audio files, audio recording
     * Appropriate intents are launched for the above options & the results are updated in the Recycler view
     * Also updates the corresponding content in UI
     */
    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        final int id = item.getItemId();

        // Each attach option clears the map and stores its own request code with the external
        // collection for its media type. startAttachment derives the request code from whichever
        // key is present.
        if(id == R.id.jconnect_droid_attach_image) {
                currentRequestAttachMap.clear();
                currentRequestAttachMap.put(ATTACHMENT_IMAGE,MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                startAttachment();
            }   else if (id == R.id.jconnect_droid_attach_audio) {
                currentRequestAttachMap.clear();
                currentRequestAttachMap.put(ATTACHMENT_AUDIO,MediaStore.Audio.Media.EXTERNAL_CONTENT_URI);
                startAttachment();
            } else if (id == R.id.jconnect_droid_attach_record_audio) {
                // The permission observable carries results for any permission, so this listener
                // acts only on RECORD_AUDIO and ends at STOP. It is subscribed before
                // checkPermission is called, so a result that the call emits finds it listening.
                // On allow, the recording dialog opens, and dismissing it stores the recording and
                // adds it to the attachment list.
                permissionChecker.getPermissionObservable().compose(bindUntilEvent(FragmentEvent.STOP)).subscribe(new Action1<androidx.core.util.Pair<String, PermissionChecker.Result>>() {
                    @Override
                    public void call(androidx.core.util.Pair<String, PermissionChecker.Result> permissionResult) {
                        if (permissionResult.first.equals(Manifest.permission.RECORD_AUDIO)) {
                            if (permissionResult.second == PermissionChecker.Result.Allowed) {
                                audioRecordingDialog.show();
                                audioRecordingDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                    @Override
                                    public void onDismiss(DialogInterface dialog) {
                                        setSelectedRecording();
                                    }
                                });
                            } else if (permissionResult.second == PermissionChecker.Result.Denied) {
                                // On denial, an alert explains that the microphone permission is
                                // needed. Its only button, OK, just closes it.
                                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
                                alertDialogBuilder.setNeutralButton(R.string.string_ok, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                    }
                                });

                                AlertDialog alertdialog = alertDialogBuilder.create();
                                String errorDescription = getString(R.string.error_mic_permission_denied);
                                alertdialog.setMessage(errorDescription);
                                alertdialog.show();
                            }
                        }
                    }
                });

                permissionChecker.checkPermission(Manifest.permission.RECORD_AUDIO, getActivity(), getString(R.string.permission_rationale_mic_recording));
            }

        // The superclass result is returned for every item, whether handled here or not.
        return super.onOptionsItemSelected(item);
    }

    /*
     * To verify READ_EXTERNAL STORAGE PERMISSION
     */
    private void startAttachment() {
        // Same listener pattern as for recording, but for READ_EXTERNAL_STORAGE. On allow it
        // launches MediaOpenerActivity, unless a picker is already open. The picker's result comes
        // back to onActivityResult under the same request code.
        permissionChecker.getPermissionObservable().compose(bindUntilEvent(FragmentEvent.STOP)).subscribe(new Action1<androidx.core.util.Pair<String, PermissionChecker.Result>>() {
            @Override
            public void call(androidx.core.util.Pair<String, PermissionChecker.Result> permissionResult) {
                if (permissionResult.first.equals(Manifest.permission.READ_EXTERNAL_STORAGE)) {
                    if (permissionResult.second == PermissionChecker.Result.Allowed) {
                        if(!attachementViewLaunched){
                            attachementViewLaunched = true;
                            Intent intent = new Intent(getActivity(), MediaOpenerActivity.class);
                            // The default is ATTACHMENT_IMAGE, so the map lookup below finds the
                            // image URI unless an audio key is present. startAttachment is only
                            // called right after one of the two keys is put, so the lookup has an
                            // entry.
                            int requestCode = ATTACHMENT_IMAGE;
                            if(currentRequestAttachMap.containsKey(ATTACHMENT_AUDIO)){
                                requestCode = ATTACHMENT_AUDIO;
                                logger.debug("permission granted launching ----media opener - "+ATTACHMENT_AUDIO);
                            } else {
                                logger.debug("permission granted launching ----media opener - "+ATTACHMENT_IMAGE);
                            }
                            intent.putExtra("requestCode",requestCode);
                            // The picker receives the request code and the collection URI as
                            // string extras. startActivityForResult uses the same code, which lets
                            // onActivityResult tell an image pick from an audio pick.
                            intent.putExtra("uri", currentRequestAttachMap.get(requestCode).toString());
                            startActivityForResult(intent, requestCode);
                        }

                    } else if (permissionResult.second == PermissionChecker.Result.Denied) {
                        // On denial, an alert with a single OK button explains that storage read
                        // access is needed.
                        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
                        alertDialogBuilder.setNeutralButton(R.string.string_ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                            }
                        });

                        AlertDialog alertdialog = alertDialogBuilder.create();
                        String errorDescription = getString(R.string.error_read_storage_permission_denied);
                        alertdialog.setMessage(errorDescription);
                        alertdialog.show();
                    }
                }
            }
        });
        permissionChecker.checkPermission(Manifest.permission.READ_EXTERNAL_STORAGE, getActivity(), getString(R.string.permission_rationale_read_storage));
    }

    @Override
    public void onPrepareOptionsMenu(final Menu menu) {
    	logger.info("onPrepareOptionsMenu called");
        super.onPrepareOptionsMenu(menu);
        // While the navigation drawer is open the menu is emptied, which hides the attach actions.
        // They return the next time the menu is prepared with the drawer closed.
        if(((NavActivity) getActivity()).isDrawerOpen() ){
            menu.clear();
        }
    }

    /*
     * Menu values
     */
    @Override
    public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // The inflated menu and its first item are kept in fields for later use.
        inflater.inflate(R.menu.jconnect_feedback_mainmenu, menu);
        attachMenu = menu;
        attachMenuItem = attachMenu.getItem(0);
    }

    public void displayInbox(Bundle args){
        // Opens the feedback inbox activity; the bundle is not put into the intent.
        Intent feedbackInbox = new Intent(getActivity(), FeedbackInboxActivityExtended.class);
        startActivity(feedbackInbox);

    }

    /**
     * initialize the submit button
     */

    private void initSubmitButton(View rootView) {
        // An empty text ends the click with nothing sent and no spinner. Otherwise the spinner
        // shows and the work runs on the computation scheduler: device and memory details are
        // logged, the keyboard is hidden, and createIssue sends the message. Errors are delivered
        // on the main thread.
        Button submit = (Button) rootView.findViewById(R.id.submit_button);
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String details = UiUtil.getTextFromView(getActivity(), R.id.feedback_text);
                if (details.isEmpty()) {
                    return;
                }
                showSpinner();

                Observable.create(new Observable.OnSubscribe<Void>() {
                    @Override
                    public void call(final Subscriber<? super Void> subscriber) {
                    	 // This full set of build and ABI values goes only to the log. createIssue
                    	 // builds the issue's environment section separately.
                    	 final String model = Build.MODEL;
                         final String device = Build.DEVICE;
                         final String brand = Build.BRAND;
                         final String display = Build.DISPLAY;
                         final String board = Build.BOARD;
                         final String host = Build.HOST;
                         final String manufacturer = Build.MANUFACTURER;
                         final String product = Build.PRODUCT;
                         final String os = Build.VERSION.RELEASE;
                         final int sdk = Build.VERSION.SDK_INT;
                         final String arch = System.getProperty("os.arch");
                         final String cpuAbi = getSupportedABIs();
                         final String message = "\nMODEL: "+model+"\nDEVICE: "+device+"\nBRAND: "+ brand+"\nDISPLAY: "+ display
                             +"\nBOARD: "+board+"\nHOST: "+host+"\nMANUFACTURER: "+ manufacturer+"\nPRODUCT: "+product
                             +"\nOS: "+os+"\nSDK: "+sdk+"\nARCH: "+arch+"\nCPU_ABI: "+cpuAbi;
                         logger.info(message);
                      // memory info
                         final ActivityManager activityManager = (ActivityManager) getActivity().getSystemService(Activity.ACTIVITY_SERVICE);
                         final ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
                         // isLowRamDevice needs API 19 and MemoryInfo.totalMem needs API 16, hence
                         // the version checks. Older devices log without those values.
                         if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                             logger.info("Is a low RAM device? " + activityManager.isLowRamDevice());
                         }
                         logger.info("Total heap allocation allowed (MB): " + activityManager.getMemoryClass());
                         logger.info("Total heap allocation allowed in largeHeap mode (MB): " + activityManager.getLargeMemoryClass());
                         activityManager.getMemoryInfo(memoryInfo);
                         if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                             logger.info("Total memory: " + memoryInfo.totalMem
                                     + ", Available memory: " + memoryInfo.availMem
                                     + ", Low memory threshold: " + memoryInfo.threshold
                                     + ", Is low on memory: " + memoryInfo.lowMemory);
                         } else {
                             logger.info("Available memory: " + memoryInfo.availMem
                                     + ", Low memory threshold: " + memoryInfo.threshold
                                     + ", Is low on memory: " + memoryInfo.lowMemory);
                         }
                         // processing info
                         logger.info("Available processors: " + Runtime.getRuntime().availableProcessors());
                        

                        if (details.isEmpty()) {
                            return;
                        }



                        // hide the soft keyboard if shown
                        TextView textView = UiUtil.findTextView(getView(), R.id.feedback_text);
                        // findTextView can return null once the view is gone, and then the
                        // keyboard step is skipped.
                        if (textView != null) {
                            final Context context = textView.getContext();
                            final InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(textView.getWindowToken(), 0);
                        }

                        // createIssue starts the send and returns. For a complaint, the outcome
                        // arrives later in SubmitIssueTask.onPostExecute.
                        createIssue(details, subscriber);
                        subscriber.onCompleted();
                    }

                }).subscribeOn(Schedulers.computation()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Void>() {
                    @Override
                    public void call(Void aVoid) {
                        // show toast message that sending has started
                        Toast.makeText(FlexApplication.getMyInstance().getApplicationContext(), getText(R.string.feedback_message_initiation), Toast.LENGTH_LONG).show();

                    }

                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // A failure in the background work is reported as a failed send, as
                        // SubmitIssueTask does when no issue was created.
                        logger.error("Error in sending feedback:", throwable);
                        // The spinner is hidden here because no receiver or task will report an
                        // outcome for a send that threw.
                        hideSpinner();
                        Toast.makeText(FlexApplication.getMyInstance().getApplicationContext(),R.string.string_failed_to_send, Toast.LENGTH_LONG).show();
                    }
                });
            }
        });
    }

    /**
     * Adds each temporary entry that has a non-null path. The only entry is the recording, so
     * nothing is added when there is no recording.
     */
    private void addTemporaryAttachments(final ImmutableList.Builder<FeedbackAttachment> attachmentBuilder) {
        for (Map.Entry<String, String> e : temporaryAttachments().entrySet()) {
            if (e.getValue() != null)
                attachmentBuilder.add(FeedbackAttachment.temporary(e.getKey(), e.getValue()));
        }
    }

    /**
     * Adds every chosen image and audio path as a persistent attachment, keyed as
     * persistentAttachments names them.
     */
    private void addPersistentAttachments(final ImmutableList.Builder<FeedbackAttachment> attachmentBuilder) {
        for (Map.Entry<String, String> e : persistentAttachments().entrySet()) {
            if (e.getValue() != null) {
                attachmentBuilder.add(FeedbackAttachment.persistent(e.getKey(), e.getValue()));
            }
        }
    }

    /**
     * Persistent attachments come first, then temporary ones, and the result is an immutable list
     * built fresh on each call. The selections made so far are therefore read at send time.
     */
    private Iterable<FeedbackAttachment> getAttachments() {
        final ImmutableList.Builder<FeedbackAttachment> attachmentBuilder = ImmutableList.builder();
        addPersistentAttachments(attachmentBuilder);
        addTemporaryAttachments(attachmentBuilder);
        return attachmentBuilder.build();
    }

    /**
     * For a complaint, creates a service desk issue with the zipped logs and environment data;
     * otherwise sends the feedback through the feedback service.
     */
    private void createIssue(final String feedback, Subscriber subscriber) {
        logger.debug("creating issue for:"+isComplaintChecked);

        if(isComplaintChecked) {
        	// The recording is read again here so that one made since the last dialog dismissal is
        	// still sent.
        	setSelectedRecording();
        	LocalStorageLocationProvider loc = null;
                try{
                	loc = DependencyInjectionDelegate.getDataAccessComponent().getLocalStorageLocationProvider();
                	// Marks Log.zip in the data folder for deletion at VM exit, then gives ZipLog
                	// the logs and data folders. Any failure is only logged. loc stays null only
                	// if the provider lookup itself failed, and then no log attachment is built.
                	new File(loc.getLocalStoragePathForData()+"/Log.zip").deleteOnExit();
                	new ZipLog(loc.getLocalStoragePathForLogs(),loc.getLocalStoragePathForData());
                } catch (Exception e){
                    logger.debug(e.getMessage());
                }
                FeedbackAttachment zippedLogs = null;
                if (loc != null) {
                    logger.debug("Adding logs as attachment");
                    try {
                        // The attachment is named Logs.zip but points at Log.zip in the data
                        // folder. A failure to build it leaves zippedLogs null.
                        zippedLogs = FeedbackAttachment.temporary("Logs.zip",loc.getLocalStoragePathForData() + "/Log.zip");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                final PreferenceManager prefs = DependencyInjectionDelegate.getDataAccessComponent().preferenceManager();
                final StringBuilder sb = new StringBuilder();
                // The description is the quoted text, three blank lines, a header and environment
                // lines that each start with ", ". The username and company id from preferences
                // follow, and a failure reading them is logged and leaves them out.
                sb.append(quote(feedback)).append("\n\n\n\n");
                sb.append("== Environment Data ==").append("\n");
                sb.append(", App Version: 5.65.0(1)").append("\n");
                sb.append(", Phone Brand: " + Build.BRAND).append("\n");
                sb.append(", Phone Model: " + Build.MODEL).append("\n");
                sb.append(", Product: " + Build.PRODUCT).append("\n");
                sb.append(", MANUFACTURER:" +Build.MANUFACTURER ).append("\n");
                sb.append(", OS: Android ").append(Build.VERSION.SDK_INT);
                try{
                	sb.append("\n, Customer1: " +prefs.getSavedUsername()).append("\n");
                    sb.append(", Customer2: " +prefs.getSavedCompanyId());
                }
                catch(Exception e){
                	logger.error("Error in capturing the customer info:",e);
                }

                // Ends with HexDump.EOL, which is the system line separator.
                final String description = sb.append(HexDump.EOL).toString();
                // Attachments are reduced to absolute file paths in a set, so the same file chosen
                // twice is sent once. For example, the zip plus the same screenshot picked twice
                // gives two paths.
                final Iterable<FeedbackAttachment> existingAttachments = getAttachments();
                Iterator<FeedbackAttachment> itr = existingAttachments.iterator();
				Set<String> attachedFiles = new HashSet<String>();
				// The logs are left out when their attachment could not be built.
				if(zippedLogs!=null){
					attachedFiles.add(zippedLogs.getSource().getAbsolutePath());
				}
				if(itr!=null){
					while(itr.hasNext()){
						attachedFiles.add(itr.next().getSource().getAbsolutePath());
					}
				}
				if(!attachedFiles.isEmpty()){
					logger.debug("attachments to be sent:"+attachedFiles);
				}
				// The task's constructor gets a random UUID, and the task runs on the shared
				// AsyncTask pool with the description, username, company id and path set. The
				// subscriber goes along so onPostExecute can complete it.
				new SubmitIssueTask(UUID.randomUUID().toString(),subscriber).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,description,prefs.getSavedUsername(),prefs.getSavedCompanyId(),attachedFiles);
                } else {
	        	setSelectedRecording();
	        	// Plain feedback sends the raw text, without quoting or environment data, to the
	        	// feedback service along with the current attachments.
	        	feedbackServiceBinder.getService().createFeedback(feedback,getAttachments());
			}
    }

    /**
     * Queries the content resolver with the given projection and returns the first projected
     * column from the first row. Callers pass MediaStore DATA, which yields the file path of the
     * picked item.
     */
    private String getFilePath(Uri selectedImageUri, String[] projections){
        Cursor cursor = getActivity().getContentResolver().query(selectedImageUri, projections, null,null, null);
        cursor.moveToFirst();
        int columnIndex = cursor.getColumnIndex(projections[0]);
        String picturePath = cursor.getString(columnIndex);
        cursor.close();
        return picturePath;
    }

    private void hideSpinner() {
        if(loadingDialog != null) {
            // hide keeps the dialog object so showSpinner can reuse it; only onDestroy dismisses
            // it.
            loadingDialog.hide();
        }
    }

    /**
     * Keys are numbered by list position with separate prefixes. Two images and one audio file
     * give screenshot0, screenshot1 and audioFeedback0.
     */
    private Map<String, String> persistentAttachments() {
        final Map<String, String> persistentAttachments = Maps.newHashMap();
        for (int i = 0; i <  selectedImage.size(); i++) {
            persistentAttachments.put("screenshot" + i, selectedImage.get(i));
        }
        for (int i = 0; i < selectedAudio.size(); i++) {
            persistentAttachments.put("audioFeedback" + i, selectedAudio.get(i));
        }
        return persistentAttachments;
    }

    private Map<String, String> temporaryAttachments() {
        final Map<String, String> temporaryAttachments = Maps.newHashMap();
        // Always one entry, whose value is null when there is no recording;
        // addTemporaryAttachments drops that null.
        temporaryAttachments.put("recordedAudioFeedback",selectedRecording);
        return temporaryAttachments;
    }
    
    private void setSelectedRecording() {
        // Reads the dialog's current recording each time, so the stored path follows the latest
        // recording.
        if (audioRecordingDialog.hasRecording()) {
            selectedRecording = audioRecordingDialog.getRecording().getAbsolutePath();
            logger.debug("selected recording:" + selectedRecording);
            // createIssue calls this on a background thread, so the list is updated on the UI thread.
            recyclerView.post(new Runnable() {
                @Override
                public void run() {
                    attachmentListAdapter.setAttachmentData(new ArrayList<String>()
                    {
                        {
                            add(selectedRecording);
                        }
                    });
                }
            });
        } else {
            // Clearing the field means a recording from an earlier call is no longer attached.
            selectedRecording = null;
            logger.debug("no audio recording");
        }
    }

    private void initRecordingDialog() {
        // The dialog is created once per inflated view with the file name recording.mp3.
        // setSelectedRecording reads its recording later.
        audioRecordingDialog = AudioRecordingDialogExtended.forRecordingInTempDir(getActivity(), "recording.mp3");
    }

    private void initFeedbackInbox(View view){
        Button feedbackInboxButton = (Button) view.findViewById(R.id.feedback_inbox);
        // The inbox button opens the inbox activity through displayInbox with an empty bundle.
        feedbackInboxButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle args = new Bundle();
                displayInbox(args);
            }
        });
    }

    /**
     * Returns the supported ABIs as a comma separated list; from Android 5.0 on
     * these come from SUPPORTED_ABIS instead of CPU_ABI/CPU_ABI2.
     */
    @SuppressWarnings("deprecation")
    private static String getSupportedABIs() {
        // With SUPPORTED_ABIS of {"arm64-v8a", "armeabi-v7a"} the result is
        // "arm64-v8a,armeabi-v7a".
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            return StringUtils.join(Build.SUPPORTED_ABIS, ",");
        } else {
            return StringUtils.join(new String[] { Build.CPU_ABI, Build.CPU_ABI2 }, ",");
        }
    }


    public void finishActionMode() {
        // Ends selection mode: finishes the action mode if one exists, clears the adapter's
        // selection and selectedDocuments, then drops the mode.
        if (actionMode != null) {
            actionMode.finish();
        }
        attachmentListAdapter.clearSelection();
        selectedDocuments.clear();
        actionMode = null;
    }

    public void onItemPress() {
        logger.debug("onItemPress");
        finishActionMode();
    }

    public void playMedia(String mediaPath) {
        if (!isMediaAudio(mediaPath)) {
            Intent intent = new Intent(getActivity(), MediaOpenerActivity.class);
            intent.setAction(Intent.ACTION_VIEW);
            intent.putExtra("path",mediaPath);
            final String mediaUrl = "file://" + mediaPath;
            intent.setDataAndType(Uri.parse(mediaUrl), "image/*");
            this.startActivityForResult(intent, ATTACHMENT_IMAGE);
        }
    }

    public Boolean isMediaAudio(String path) {
        // Anything that does not decode as a bitmap counts as audio, including a missing or
        // unreadable file. The whole image is decoded to decide.
        return (BitmapFactory.decodeFile(path) == null) ;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        logger.debug("onActivityResult:"+resultCode+","+requestCode);
        // On RESULT_OK the picked URI is turned into a file path, appended to the matching list
        // and passed to the adapter. A cancelled pick leaves both lists unchanged.
        if (requestCode == ATTACHMENT_IMAGE) {
            if (resultCode == Activity.RESULT_OK) {
                logger.debug("adding image to the adapter list");
                final Uri selectedImageUri = data.getData();
                final String selectedImagePath = getFilePath(selectedImageUri,
                	new String[] { MediaStore.MediaColumns.DATA } );
                selectedImage.add(selectedImagePath);
                attachmentListAdapter.setAttachmentData(new ArrayList<String>()
                {
                    {
                        add(selectedImagePath);
                    }
                });
            }
        } else if (requestCode == ATTACHMENT_AUDIO) {
            if (resultCode == Activity.RESULT_OK) {
                final Uri selectedAudioUri = data.getData();
                final String selectedAudioPath = getFilePath(selectedAudioUri,new String[] { MediaStore.MediaColumns.DATA } );
                selectedAudio.add(selectedAudioPath);
                attachmentListAdapter.setAttachmentData(new ArrayList<String>()
                {
                    {
                        add(selectedAudioPath);
                    }
                });
            }
        }
        // The launch guard is reset for every result, including cancelled ones and other request
        // codes, so the next attach action can open the picker again.
        attachementViewLaunched = false;
    }

    private void showSpinner() {
        // The spinner is skipped when the fragment is detached or the host activity is destroyed,
        // since the dialog needs a live activity.
        if(!isAdded()){
            return;
        }

        if(((NavActivity)getActivity()).isActivityDestroyed(getActivity())){
            return;
        }
        // Created once and reused by later submits; hideSpinner only hides it.
        if(loadingDialog==null) {
            //First time creation
            loadingDialog = new ProgressDialog(getActivity());
        }
        loadingDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        loadingDialog.setIndeterminate(true);
        loadingDialog.setMessage(getString(R.string.sending_feedback_));
        loadingDialog.show();
    }

    @Override
    public void onPause(){
        super.onPause();
        // The spinner is hidden, not dismissed, on pause, so a later submit can show it again.
        if(loadingDialog!=null){
            hideSpinner();
        }
    }

    @Override
    public void onResume() {
        logger.debug("onResume");
        super.onResume();
        // The host is assumed to be NavActivity. The success receiver is registered here and
        // unregistered in onStop, so sent notifications arrive only while the fragment is started.
        NavActivity navActivity = (NavActivity)getActivity();
        navActivity.hideSoftKeyboard();
        navActivity.setTitleString(getString(R.string.title_feedback));
        // get notified when the feedback is sent
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(showAlertReceiver, new IntentFilter(FEEDBACK_SUCCESSFUL));
        lifecycleSubject.onNext(FragmentEvent.RESUME);
    }

    @Override
    public void onStop(){
        // Ends the permission listeners bound until STOP. The RESUME sent in onResume replaces it,
        // so listeners made after the user comes back are kept.
        lifecycleSubject.onNext(FragmentEvent.STOP);
        super.onStop();
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(showAlertReceiver);
    }

    @Override
    public void onDestroy() {
        // The binding is made in onCreateView only when the configuration has no error.
        if (feedbackServiceBinder != null && !baseConfig.hasError()) {
            feedbackServiceBinder.destroy();
        }
        // Dismissing releases the dialog window before the fragment goes away.
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
        super.onDestroy();
    }

    @OnClick  ({R.id.options_feedback, R.id.options_complaint})
    public void onOptionsClicked(View view) {
        // Is the button now checked?
        int id = view.getId();
        logger.debug("onOptionClicked:"+id);
        // One handler serves both radio buttons. A button that reports unchecked changes neither
        // the mode nor the hint.
        boolean checked = ((RadioButton) view).isChecked();
        logger.debug("is checked:"+checked);

        // Check which radio button was clicked
        switch(id) {
            case R.id.options_complaint:
                if (checked){
                    isComplaintChecked = true;
                    // The hint shows which kind of message the text box is for.
                    feedbackTextView.setHint(R.string.string_feedback_info);
                }
                break;
            case R.id.options_feedback:
                if (checked){
                    isComplaintChecked = false;
                    feedbackTextView.setHint(getString(R.string.jconnect_droid_feedback_placeholder));
                }
                break;
        }
    }

    public void showDialog(Context context, String topic, String message) {
        // Returns without a dialog when the fragment has no activity or that activity is
        // destroyed.
        if(getActivity()==null) {
            return;
        }

        final Activity hostActivity = getActivity();

        if(((NavActivity)getActivity()).isActivityDestroyed(getActivity())){
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // OK sends the host back to the feedback screen through displayFeedbackScreen, using the
        // activity captured when the dialog was built.
        builder.setMessage(message).setTitle(topic).setPositiveButton(getText(R.string.string_ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                if(hostActivity!=null) {
                    ((NavActivity)(hostActivity)).displayFeedbackScreen(null);
                }
            }
        });
        AlertDialog dialog = builder.create();

        dialog.show();
    }

    public Observable<FragmentEvent> lifecycle() {
        // Exposes the subject read-only, so callers can observe events but not push them.
        return lifecycleSubject.asObservable();
    }

    public <T> LifecycleTransformer<T> bindUntilEvent(FragmentEvent event) {
        // Streams composed with this end when lifecycleSubject emits the given event;
        // startAttachment and the recording option use STOP.
        return RxLifecycle.bindUntilEvent(lifecycleSubject, event);
    }

    public <T> LifecycleTransformer<T> bindToLifecycle() {
        return RxLifecycle.bind(lifecycleSubject);
    }

    /**
     * Creates the service desk issue in the background and reports the resulting ticket.
     */
    private class SubmitIssueTask extends CreateServiceDeskIssue {
        /**
         * The subscriber from the submit click's Observable, completed when a ticket key comes
         * back.
         */
        Subscriber subscriber = null;

        public SubmitIssueTask(String customerName,Subscriber subscriber) {
            // The random UUID from createIssue is passed to the base task's constructor.
            super(customerName);
            this.subscriber = subscriber;
        }

        @Override
        protected void onPostExecute(String resultKey) {
        	// Runs on the UI thread after the background work. Without an activity the fragment is
        	// detached, so every UI step is skipped. A non-null key is the created ticket and
        	// shows the ticket dialog; null shows the failure toast. The subscriber is completed
        	// only on success with an attached activity.
        	FragmentActivity activity = getActivity();
            if (activity != null) {
                hideSpinner();
            }
            if (resultKey != null) {
                if(activity!=null){
                    String message = getString(R.string.ticket_created, resultKey);
                    showDialog(getActivity(),getString(R.string.string_ticketCreated),message);
                    subscriber.onCompleted();
                }
            }
            else {
                if(activity!=null){
                    Toast.makeText(FlexApplication.getMyInstance().getApplicationContext(),R.string.string_failed_to_send, Toast.LENGTH_LONG).show();
                }
            }
        }

    }
}
