/*
 * Shows one day's appointments for a chosen provider as a list and keeps that list current.
 * loadData fetches the day off the main thread, keeps only appointments on the displayed date,
 * sorts them by the stored preference and hands them to the adapter. LoadDraftsTask then matches
 * local audio drafts to those appointments and gives the adapter either every appointment or only
 * those still to dictate. A reload is started on view creation, by a timer while resumed, by local
 * broadcasts, by pull-to-refresh, by menu actions, and by results from the date picker and
 * provider search. Provider, sort order, hide-dictated flag, last date and last view are kept in
 * PreferenceManager so they outlast the fragment.
 */
package com.talmezo.fluencyflex.gui.schedule;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.talmezo.fluencyflex.DependencyInjectionDelegate;
import com.talmezo.fluencyflex.FlexApplication;
import com.talmezo.fluencyflex.R;
import com.talmezo.fluencyflex.beans.Appointment;
import com.talmezo.fluencyflex.beans.Document;
import com.talmezo.fluencyflex.beans.Physician;
import com.talmezo.fluencyflex.beans.User;
import com.talmezo.fluencyflex.beans.UserSetting;
import com.talmezo.fluencyflex.data_access.DocumentManager;
import com.talmezo.fluencyflex.data_access.PreferenceManager;
import com.talmezo.fluencyflex.data_access.ScheduleManager;
import com.talmezo.fluencyflex.data_access.internal.InternalDependencyInjectionDelegate;
import com.talmezo.fluencyflex.gui.BaseFragment;
import com.talmezo.fluencyflex.gui.document.CFHeaderScrollListener;
import com.talmezo.fluencyflex.gui.document.DraftsThresholdChecker;
import com.talmezo.fluencyflex.gui.document.NewDocumentActivity;
import com.talmezo.fluencyflex.gui.navigation.NavActivity;
import com.simplecityapps.recyclerview_fastscroll.views.FastScrollRecyclerView;

import rx.Observable;
import rx.Observer;
import rx.Subscriber;
import rx.functions.Action0;
import rx.functions.Action1;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import javax.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import rx.schedulers.Schedulers;
import rx.android.schedulers.AndroidSchedulers;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

/**
 * Fragment whose state is split between the fields filled in onCreate (date, provider, refresh
 * interval, hide flag) and the lists rebuilt on each reload (appointmentsToShow,
 * appointmentsToBeDictated, draftForAppts).
 */
public class ScheduleListFragment extends BaseFragment{
    private static final Logger logger = LoggerFactory.getLogger(ScheduleListFragment.class.getSimpleName());

    /**
     * Argument key for the date to show; onCreate reads it, and the timeline switch writes the
     * same literal key for the fragment it opens.
     */
    public static final String DATE_FOR_EVENTS = "dateForEvents";
    /**
     * Argument key holding the Physician whose schedule is shown. A provider stored in
     * PreferenceManager overrides it in onCreate.
     */
    public static final String CURRENT_USER = "currentUser";
    /**
     * Request code for the date picker. onActivityResult checks the literal 0 that is also passed
     * to setTargetFragment.
     */
    private static final int REQUEST_DATE = 0;
    private SwipeRefreshLayout swipeRefreshLayout;
    private Button dateCalendarButton;
    private TextView providerInfoLabel;
    /**
     * Drafts grouped by appointment id, filled by LoadDraftsTask. Appointment clicks read it to
     * open the details screen.
     */
    private final Map<String, ArrayList<Document>> draftForAppts = new HashMap();
    /**
     * Set to this in onCreate; loadData does nothing until it is non-null, so no load runs before
     * onCreate.
     */
    private Fragment currentFragment;
    @Inject
    ScheduleManager scheduleManager;
    @Inject
    PreferenceManager preferenceManager;
    @Inject
    ScheduleListAdapter mScheduleListAdapter;
    private Calendar currentDate;
    private Physician currentProvider;
    /**
     * Evaluated once, when the fragment is constructed, so a later login change is not seen. It
     * stays null when no user is logged in.
     */
    private final Physician loggedInUser = DependencyInjectionDelegate.getDataAccessComponent().loginManager().getCurrentUser() != null ? DependencyInjectionDelegate.getDataAccessComponent().loginManager().getCurrentUser().getLoggedInPhysician() : null;
    /**
     * Subset of appointmentsToShow that still needs dictation, rebuilt by LoadDraftsTask. It is
     * the list sorted and shown when hideDictatedApps is true.
     */
    private final ArrayList<Appointment> appointmentsToBeDictated = new ArrayList();
    /**
     * The current day's appointments after date filtering. It stays null until the first load
     * completes, and LoadDraftsTask returns early in that case.
     */
    private List<Appointment> appointmentsToShow;
    private Menu topMenu;
    private MenuItem myScheduleItem;
    private MenuItem otherProviderItem;
    private MenuItem sortItem;
    private final User currentUser = DependencyInjectionDelegate.getDataAccessComponent().loginManager().getCurrentUser();
    private ProgressDialog loadingDialog;
    private LoadDraftsTask mGetAudioDraftListTask;
    /**
     * Appointments being processed by LoadDraftsTask. Clicks on an appointment in this list do not
     * open the new-document screen.
     */
    private final List<Appointment> lockAppointmentList = new ArrayList();
    /**
     * Period of the automatic reload, in milliseconds. The default is one minute; onCreate may
     * replace it from the user's settings.
     */
    private long listRefreshIntervalMillis = 60000L;
    private final Handler timerHandler = new Handler();
    private Boolean hideDictatedApps = Boolean.valueOf(false);
    /**
     * Reloads, then posts itself again with the current interval, so reloads repeat until onPause
     * removes the callback.
     */
    private final Runnable timerRunnable = new Runnable() {
        public void run() {
            loadSchedule();
            timerHandler.postDelayed(this, listRefreshIntervalMillis);
        }
    };
    /**
     * Registered in onResume for two actions and removed in onPause. The draft alert hides the
     * spinner before showing the alert, and a draft-list update reloads so draft markers are
     * recomputed.
     */
    private final BroadcastReceiver showAlertReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction() == DraftsThresholdChecker.SHOW_DRAFT_ALERT) {
                logger.info("Received notification that the draft need to be looked at.");
                removeSpinner();
                DraftsThresholdChecker.getInstance().showAlert(ScheduleListFragment.this);
            } else if (intent.getAction() == DocumentManager.DRAFT_LIST_UPDATE_ACTION) {
                logger.info("draft list update broad cast");
                removeSpinner();
                loadSchedule();
            }
        }
    };

    /**
     * Starts provider search for a result; onActivityResult handles SEARCH_REQUEST to switch
     * provider.
     */
    private void displayProviderSearchScreen(Bundle bundle){
        Intent myIntent = new Intent(getActivity(), ProviderSearchActivity.class);
        myIntent.putExtras(bundle);
        startActivityForResult(myIntent, ProviderSearchActivity.SEARCH_REQUEST);
    }

    /**
     * Binds the date button and provider label in the top toolbar. It needs currentDate and
     * currentProvider set, because both are formatted here.
     */
    private void initTopToolBar(View view){
        Toolbar menubar = view.findViewById(R.id.schedule_list_toolbar_top);
        String dateString = stringFromDate(currentDate);
        dateCalendarButton = menubar.findViewById(R.id.dateButton);
        providerInfoLabel = menubar.findViewById(R.id.provider_label_schedule);
        updateProviderDisplayText();
        dateCalendarButton.setText(dateString);
        // The picker receives the shown date and targets this fragment with request code 0, so the
        // chosen date arrives in onActivityResult.
        dateCalendarButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (!isActivityDestroyed().booleanValue()) {
                    FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                    DatePickerFragment dialog = new DatePickerFragment();
                    Bundle datePickerArgs = new Bundle();
                    datePickerArgs.putSerializable(DatePickerFragment.EXTRA_DATE, currentDate.getTime());
                    dialog.setArguments(datePickerArgs);
                    dialog.setTargetFragment(ScheduleListFragment.this, 0);
                    dialog.show(fragmentManager, "dateForEvents");
                }
            }
        });
    }

    /**
     * True when there is no activity, or it is finishing, or (on API 18 and later, where
     * isDestroyed exists) already destroyed. UI work and loads check it before touching the
     * activity.
     */
    private Boolean isActivityDestroyed(){
        if (getActivity() == null){
            logger.debug("activity does not exist");
            return true;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2){
            if (getActivity().isFinishing() || getActivity().isDestroyed()) {
                logger.debug("activity is finishing");
                return true;
            }
        }else{
            if (getActivity().isFinishing()) {
                logger.debug("activity is finishing");
                return true;
            }
        }
        return false;
    }

    /**
     * Loads appointments for the single day in currentDate (start and end are the same instant),
     * or for today when no date is set.
     */
    private void loadData(){
        if (isActivityDestroyed()) {
            logger.debug("GetScheduleTask cancelled");
            return;
        }
        if (currentFragment != null) {
            final Calendar startDate;
            if (this.currentDate != null) {
                // Clones so the background query cannot see later edits to currentDate made on the
                // main thread.
                startDate = (Calendar) this.currentDate.clone();
            } else {
                startDate = Calendar.getInstance();
            }
            final Calendar endDate = (Calendar) startDate.clone();
            showSpinner(null);
            Observable.create(new Observable.OnSubscribe<List<Appointment>>() {
                public void call(Subscriber<? super List<Appointment>> subscriber) {
                    // Runs on the computation scheduler. If the refreshed list is null or empty,
                    // the logged-in provider's own schedule falls back to getScheduleList, while
                    // another provider's schedule becomes an empty list.
                    List<Appointment> schedules = scheduleManager.getRefreshedScheduleList(startDate, endDate, currentProvider);
                    if (schedules == null || schedules.size() == 0) {
                        if (loggedInUser.getUserId().equals(currentProvider.getUserId())) {
                            schedules = scheduleManager.getScheduleList(startDate, endDate);
                        } else {
                            schedules = new ArrayList();
                        }
                    }
                    ((Observer) subscriber).onNext(schedules);
                    subscriber.onCompleted();
                }
            }).subscribeOn(Schedulers.computation()).observeOn(AndroidSchedulers.mainThread()).subscribe(
                    new Action1<List<Appointment>>() {
                        public void call(List<Appointment> appointmenstList) {
                            // Results arrive on the main thread. They are dropped if the fragment
                            // has been detached meanwhile.
                            if (isAdded()) {
                                List<Appointment> tmpAppointments = new ArrayList(appointmenstList);
                                appointmentsToShow = new ArrayList();
                                for (Appointment appointment : tmpAppointments) {
                                    Calendar dateOfappointment = Calendar.getInstance();
                                    dateOfappointment.setTime(appointment.getStartDateTime());
                                    String dateOfAppointmentString = stringFromDate(dateOfappointment);
                                    // Keeps only appointments whose formatted label matches the
                                    // shown date. The pattern carries weekday, month and day of
                                    // month, e.g. "Tue, Mar 5".
                                    if (dateOfAppointmentString.compareTo(stringFromDate(currentDate)) == 0) {
                                        appointmentsToShow.add(appointment);
                                    }
                                }
                                if (appointmentsToShow != null) {
                                    // Applies the stored sort order before the adapter sees the
                                    // list. LoadDraftsTask then re-sets the adapter once drafts
                                    // are matched.
                                    if (preferenceManager.shouldSortAtoZ()) {
                                        sortData(R.string.sort_a_to_z);
                                    } else {
                                        sortData(R.string.sort_by_time);
                                    }
                                    mScheduleListAdapter.setAppointments(appointmentsToShow);
                                    mGetAudioDraftListTask = new LoadDraftsTask();
                                    mGetAudioDraftListTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
                                    ((NavActivity) getActivity()).setScheduleCount(appointmentsToShow.size());
                                } else {
                                    ((NavActivity) getActivity()).setScheduleCount(0);
                                }
                            }
                        }
                    }, new Action1<Throwable>() {
                        public void call(Throwable throwable) {
                            logger.error("Failed to load schedule", throwable);
                            removeSpinner();
                        }
                    }, new Action0() {
                        // Completion and error both close the spinner opened above.
                        public void call() {
                            removeSpinner();
                        }
                    }
            );
            return;
        }
        logger.debug("GetScheduleTask cancelled");
    }

    /**
     * Guarded entry point used by the timer, broadcasts, refresh, menu and task callbacks.
     */
    private void loadSchedule() {
        if (!isActivityDestroyed()) {
            loadData();
        }
    }

    /**
     * Hides and cancels the dialog but keeps the reference; showSpinner replaces it when it is not
     * showing.
     */
    private void removeSpinner() {
        if (loadingDialog != null) {
            loadingDialog.hide();
            loadingDialog.cancel();
        }
    }

    /**
     * Keeps references to menu items that later handlers retitle or remove. The sort item's title
     * names the other order, the one a tap switches to.
     */
    private void setMenu(Menu menu) {
        topMenu = menu;
        MenuItem timeLineList = menu.findItem(R.id.action_show_timeline_list);
        timeLineList.setTitle(R.string.show_timeline);
        myScheduleItem = menu.findItem(R.id.action_show_my_schedule);
        otherProviderItem = menu.findItem(R.id.action_show_other_provider_schedule);
        sortItem = menu.findItem(R.id.action_change_list_sorting);
        if (preferenceManager.shouldSortAtoZ()) {
            sortItem.setTitle(R.string.sort_by_time);
        } else {
            sortItem.setTitle(R.string.sort_a_to_z);
        }
        UserSetting userSettings = DependencyInjectionDelegate.getDataAccessComponent().loginManager().getCurrentUser().getSettings().get("AllowScheduleSharing");
        // Without schedule sharing, both provider-switch items are removed. A missing setting
        // leaves them in place.
        if (userSettings != null && !Boolean.parseBoolean(userSettings.getValue())) {
            menu.removeItem(R.id.action_show_my_schedule);
            menu.removeItem(R.id.action_show_other_provider_schedule);
        }
        // When viewing one's own schedule the "my schedule" item is pointless, so it is removed
        // and the reference cleared. onActivityResult re-adds it after a provider switch.
        if (this.loggedInUser.getUserId().equals(this.currentProvider.getUserId())) {
            menu.removeItem(R.id.action_show_my_schedule);
            myScheduleItem = null;
        } else if (otherProviderItem != null) {
            this.otherProviderItem = menu.findItem(R.id.action_show_other_provider_schedule);
            this.otherProviderItem.setTitle(this.currentProvider.getLastName()+" , "+ this.currentProvider.getFirstName());
        }
        MenuItem hideDramtedAppsMenuItem = menu.findItem(R.id.action_hide_dictated_appt);
        // The hide item's title names the action a tap performs, so it shows "show all" while
        // hiding.
        if (hideDictatedApps.booleanValue()) {
            hideDramtedAppsMenuItem.setTitle(R.string.show_all);
        } else {
            hideDramtedAppsMenuItem.setTitle(R.string.hide_dictated_appts);
        }
    }

    /**
     * Reuses the dialog only when it is still showing, otherwise creates a new one. A null text
     * gives the generic loading message; any other text gets "..." appended.
     */
    private void showSpinner(String text) {
        if (isAdded() && !isActivityDestroyed()) {
            if (this.loadingDialog == null) {
                this.loadingDialog = new ProgressDialog(getActivity());
            } else if (!this.loadingDialog.isShowing()) {
                this.loadingDialog = new ProgressDialog(getActivity());
            }
            // Style 0 is ProgressDialog.STYLE_SPINNER.
            this.loadingDialog.setProgressStyle(0);
            this.loadingDialog.setIndeterminate(true);
            if (text == null) {
                this.loadingDialog.setMessage(getString(R.string.string_loading));
            } else {
                this.loadingDialog.setMessage(text + "...");
            }
            logger.debug("is showing:" + this.loadingDialog.isShowing());
            this.loadingDialog.show();
        }
    }

    /**
     * Sorts in place whichever list is on screen: the to-dictate subset when hiding dictated ones,
     * otherwise appointmentsToShow. Each branch also retitles the sort item to the opposite order.
     */
    private void sortData(int sortBytype) {
        List<Appointment> appointmentsTOSort = this.appointmentsToShow;
        if (hideDictatedApps.booleanValue()) {
            appointmentsTOSort = appointmentsToBeDictated;
        }
        if (sortBytype == R.string.sort_by_time) {
            if(sortItem!=null){
                sortItem.setTitle(R.string.sort_a_to_z);
            }
            // Orders by start time and reduces the comparison to -1, 0 or 1; equal times keep
            // their order because Collections.sort is stable.
            Collections.sort(appointmentsTOSort, new Comparator<Appointment>() {
                public int compare(Appointment id1, Appointment id2) {
                    int val = id1.getStartDateTime().compareTo(id2.getStartDateTime());
                    if (val < 0) {
                        return -1;
                    }
                    return val == 0 ? 0 : 1;
                }
            });
        } else if (sortBytype == R.string.sort_a_to_z) {
            if(sortItem!=null){
                sortItem.setTitle(R.string.sort_by_time);
            }
            // Orders by patient last name ignoring case, so "adams" comes before "Baker".
            Collections.sort(appointmentsTOSort, new Comparator<Appointment>() {
                public int compare(Appointment id1, Appointment id2) {
                    int val = id1.getPatient().getLastName().compareToIgnoreCase(id2.getPatient().getLastName());
                    if (val < 0) {
                        return -1;
                    }
                    return val == 0 ? 0 : 1;
                }
            });
        }
    }

    /**
     * Formats with the default locale; loadData compares these strings, so both sides must use
     * this same format.
     */
    private String stringFromDate(Calendar date) {
        return new SimpleDateFormat("EEE, MMM d").format(date.getTime());
    }

    /**
     * Shows the new date on the button, then reloads the list for it.
     */
    private void updateDate() {
        this.dateCalendarButton.setText(stringFromDate(this.currentDate));
        loadSchedule();
    }

    /**
     * Fills the schedule-for label with last name and first name, in that order.
     */
    private void updateProviderDisplayText() {
        this.providerInfoLabel.setText(getString(R.string.showingScheduleFor, currentProvider.getLastName(), currentProvider.getFirstName()));
    }

    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Cancelled results of any request are ignored.
        if (resultCode != Activity.RESULT_OK){
            return;
        }if (requestCode == 0) {
            // The date picker's result, written into the existing Calendar, so clones taken
            // earlier are unaffected.
            this.currentDate.setTime((Date) intent.getSerializableExtra(DatePickerFragment.EXTRA_DATE));
            updateDate();
        } if (requestCode == ProviderSearchActivity.SEARCH_REQUEST && resultCode == Activity.RESULT_OK) {
            // Switches provider and stores it, so onCreate restores it next time. The
            // other-provider item shows the new name as "Last , First".
            currentProvider = (Physician) intent.getSerializableExtra("selectedProvider");
            this.preferenceManager.setShowScheduleForPhysician(this.currentProvider);
            updateProviderDisplayText();
            otherProviderItem.setTitle(currentProvider.getLastName()+" , "+ currentProvider.getFirstName());
            // The re-added item has no id, so onOptionsItemSelected recognises it by its title
            // text.
            if (myScheduleItem == null) {
                myScheduleItem = topMenu.add(R.string.show_my_schedule);
            }
            loadSchedule();
        }if (requestCode == AppointmentDetailsActivity.DICTAION_CONTINUE_REQUEST && resultCode == Activity.RESULT_OK) {
            // Appointment details returned a chosen draft, which is opened on the dictation
            // screen.
            Document document = (Document) intent.getSerializableExtra("selectedDocument");
            ((NavActivity) getActivity()).displayDictationScreen(document, true, true);
        }
    }

    /**
     * Order matters: arguments set date and provider first, then a provider saved in preferences
     * replaces the argument one.
     */
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        currentFragment = this;
        DependencyInjectionDelegate.getGuiComponent().inject(this);
        Bundle arguments = getArguments();
        // Copies the Date into a fresh Calendar; a missing key leaves currentDate null, which
        // loadData and clicks treat as today.
        if (arguments != null && arguments.containsKey("dateForEvents")) {
            Calendar tmp = Calendar.getInstance();
            tmp.setTime((Date) arguments.get("dateForEvents"));
            this.currentDate = (Calendar) tmp.clone();

        }
        if (arguments != null && arguments.containsKey(CURRENT_USER)) {
            this.currentProvider = (Physician) arguments.getSerializable(CURRENT_USER);
        }
        // With no user, nothing here reads the user's settings; onViewCreated handles that case.
        if (this.currentUser != null) {
            // Starts the drafts check; its alert comes back as a SHOW_DRAFT_ALERT broadcast
            // handled by showAlertReceiver.
            DraftsThresholdChecker.getInstance().checkDraftsThreshold();
        }
        UserSetting userSettings = this.currentUser == null ? null : this.currentUser.getSettings().get("LocalCacheUpdateFrequency");
        if (userSettings != null) {
            // The setting is in seconds and is converted to milliseconds, e.g. "30" becomes 30000.
            this.listRefreshIntervalMillis = Long.valueOf(userSettings.getValue()).longValue();
            this.listRefreshIntervalMillis *= 1000;
        }
        Physician selectedProvider = this.preferenceManager.getShowScheduleForPhysician();
        if (selectedProvider != null) {
            this.currentProvider = selectedProvider;
        }
        this.hideDictatedApps = this.preferenceManager.shouldHideDictatedAppts();
    }

    /**
     * Builds the menu, then rebinds the toolbar when the view already exists so the date and
     * provider text match the state.
     */
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_schedule, menu);
        setMenu(menu);
        if(getView()!=null){
            initTopToolBar(getView());
        }
    }

    /**
     * Sets up pull-to-refresh, the list and the click handling for appointments; data arrives
     * later through loadSchedule.
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        View view = inflater.inflate(R.layout.fragment_schedule_list, container, false);
        this.swipeRefreshLayout = view.findViewById(R.id.schedule_list_swipe_refresh);
        this.swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Stops the swipe indicator at once, because loadData shows its own progress
                // dialog.
                swipeRefreshLayout.setRefreshing(false);
                loadSchedule();
            }
        });
        final Toolbar menubar = view.findViewById(R.id.schedule_list_toolbar_top);
        RecyclerView recyclerView = (FastScrollRecyclerView) view.findViewById(R.id.schedule_list_view);
        recyclerView.setHasFixedSize(true);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        mLayoutManager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(mLayoutManager);
        mScheduleListAdapter.setScheduleListOnTouchListener(new ScheduleListOnTouchListener() {
            // Shows a spinner and toggles the appointment's externally-done flag in a background
            // task, which reloads when finished.
            public void markAppointmentExternallyDone(Appointment appt) {
                showSpinner(getString(R.string.updating_schedules));
                new MarkExternallyTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Appointment[]{appt});
            }

            public void appointmentEventClicked(Appointment appointment) {
                // Appointments with local drafts open the details screen with their drafts, but
                // only once LoadDraftsTask has filled the map for them.
                if (appointment.isHasLocalDocuments()) {
                    if (draftForAppts.get(appointment.getAppointmentId()) != null) {
                        Intent myIntent = new Intent(getActivity(), AppointmentDetailsActivity.class);
                        myIntent.putExtra("draftsForEvent", (Serializable) draftForAppts.get(appointment.getAppointmentId()));
                        startActivityForResult(myIntent, AppointmentDetailsActivity.DICTAION_CONTINUE_REQUEST);
                    }
                } else if (!lockAppointmentList.contains(appointment)) {
                    NavActivity activity = (NavActivity) getActivity();
                    Bundle createDocArgs = new Bundle();
                    createDocArgs.putLong(NewDocumentActivity.ADT_CLIENT_FACILITY, Long.parseLong(appointment.getClientFacilityId()));
                    createDocArgs.putSerializable(NewDocumentActivity.SELECTED_PATIENT, appointment.getPatient());
                    createDocArgs.putSerializable(NewDocumentActivity.SELECTED_VISIT, appointment.getVisit());
                    if (currentDate != null) {
                        // The date of service is the shown date, or now when no date is set.
                        createDocArgs.putSerializable("date_of_service", currentDate.getTime());
                    } else {
                        createDocArgs.putSerializable("date_of_service", new Date());
                    }
                    createDocArgs.putBoolean("is_launch_from_appointment", true);
                    createDocArgs.putSerializable("dictated_for", currentProvider);
                    if (activity != null) {
                        activity.displayNewDocumentScreen(createDocArgs);
                        return;
                    }
                }
            }
        });
        recyclerView.setAdapter(mScheduleListAdapter);
        // The scroll listener receives the toolbar and refresh layout.
        recyclerView.addOnScrollListener(new CFHeaderScrollListener(menubar, swipeRefreshLayout));
        return view;
    }

    public void onDestroy() {
        // Cancels an unfinished draft load so it does not deliver to a destroyed fragment.
        if (mGetAudioDraftListTask != null && mGetAudioDraftListTask.getStatus() != AsyncTask.Status.FINISHED) {
            mGetAudioDraftListTask.cancel(true);
        }
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
        super.onDestroy();
    }

    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // Finds the "my schedule" item by title, since the copy added in onActivityResult has no
        // id. It switches back to the logged-in provider and saves that choice.
        if (menuItem.getTitle().equals("SHOW MY SCHEDULE")) {
            currentProvider = loggedInUser;
            topMenu.removeItem(menuItem.getItemId());
            myScheduleItem = null;
            otherProviderItem.setTitle(R.string.change_Provider);
            updateProviderDisplayText();
            preferenceManager.setShowScheduleForPhysician(currentProvider);
            loadSchedule();
            return true;
        }
        switch (menuItem.getItemId()) {


            case R.id.action_change_list_sorting:
                // The title names the order to switch to; the preference is saved first, then
                // sortData flips the title.
                if (menuItem.getTitle().equals(getResources().getString(R.string.sort_by_time))) {
                    logger.info("Schedule", "Sort acsending atoz");
                    preferenceManager.setShouldSortAtoZ(false);
                    sortData(R.string.sort_by_time);
                } else {
                    logger.info("Schedule", "Sorting acsending by time");
                    preferenceManager.setShouldSortAtoZ(true);
                    sortData(R.string.sort_a_to_z);
                }
                // Hands the sorted list to the adapter again, since sorting happens in place after
                // the adapter received it.
                if (hideDictatedApps.booleanValue()) {
                    mScheduleListAdapter.setAppointments(appointmentsToBeDictated);
                } else {
                    mScheduleListAdapter.setAppointments(appointmentsToShow);
                }
                return true;
            case R.id.action_hide_dictated_appt:
                // Saves the negated flag and sets the title from the old value before flipping the
                // field, then reloads so the adapter gets the right list.
                preferenceManager.setShouldHideDictatedAppts(!hideDictatedApps.booleanValue());
                if (!hideDictatedApps.booleanValue()) {
                    menuItem.setTitle(R.string.show_all);
                } else {
                    menuItem.setTitle(R.string.hide_dictated_appts);
                }
                hideDictatedApps = Boolean.valueOf(!hideDictatedApps.booleanValue());
                loadSchedule();
                return true;
            case R.id.action_show_other_provider_schedule:
                Bundle bundle = new Bundle();
                bundle.putString("searchType", ProviderSearchActivity.SEARCH_DICTATOR);
                displayProviderSearchScreen(bundle);
                return true;
            // Replaces this fragment with the timeline view, passing the shown date (or now) and
            // provider under the same keys this fragment reads. The stored last view makes the
            // timeline the default.
            case R.id.action_show_timeline_list:
                menuItem.setTitle(R.string.show_list);
                this.preferenceManager.setLastActiveScheduleView(ScheduleFragment.class.getSimpleName());
                Bundle bl = new Bundle();
                Calendar currDate = Calendar.getInstance();
                if(this.currentDate!=null){
                    currDate = (Calendar) this.currentDate.clone();
                }
                bl.putSerializable("dateForEvents",currDate.getTime());
                bl.putSerializable("currentUser",this.currentProvider);
                Fragment fragment = new ScheduleFragment();
                fragment.setArguments(bl);
                if(getActivity()!=null){
                    FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                    transaction.replace(R.id.container, fragment);
                    transaction.commit();
                }
                return true;
            case R.id.action_show_today_appointments:
                // Jumps to today and reloads.
                this.currentDate = Calendar.getInstance();
                updateDate();
                return true;
            default:
                return super.onOptionsItemSelected(menuItem);
        }
    }

    public void onPause() {
        super.onPause();
        if (this.currentDate != null) {
            // Stores the date to open next time: today when the setting prefers today, else the
            // date being viewed.
            if (preferenceManager.getTodayScheduleSetting()) {
                preferenceManager.setLastScheduleActiveDate(Calendar.getInstance().getTime());
            } else {
                preferenceManager.setLastScheduleActiveDate(this.currentDate.getTime());
            }
        }
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
        if (getActivity() != null) {
            // A single unregister call removes both filter registrations made in onResume.
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(showAlertReceiver);
        }
        // Stops the periodic reload while paused; onResume starts it again.
        timerHandler.removeCallbacks(timerRunnable);
    }

    public void onResume() {
        super.onResume();
        // The first automatic reload comes one interval after resume, not at once.
        timerHandler.postDelayed(timerRunnable, listRefreshIntervalMillis);
        preferenceManager.setLastActiveScheduleView(ScheduleListFragment.class.getSimpleName());
        IntentFilter filter = new IntentFilter(DraftsThresholdChecker.SHOW_DRAFT_ALERT);
        if (getActivity() != null) {
            LocalBroadcastManager.getInstance(getActivity()).registerReceiver(showAlertReceiver, filter);
            IntentFilter filterDrafts = new IntentFilter(DocumentManager.DRAFT_LIST_UPDATE_ACTION);
            LocalBroadcastManager.getInstance(getActivity()).registerReceiver(showAlertReceiver, filterDrafts);
        }
        // Rematches drafts on every resume, since drafts may have changed while away.
        if (!isActivityDestroyed()) {
            mGetAudioDraftListTask = new LoadDraftsTask();
            mGetAudioDraftListTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
        }
    }

    /**
     * Loads only when user, provider and logged-in physician are all present; otherwise the
     * application checks user validity instead.
     */
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (currentUser == null  || currentProvider == null || loggedInUser == null) {
            logger.info("Cannot proceed as user object is null");
            if (getActivity() != null) {
                ((FlexApplication) getActivity().getApplication()).chechIfUserValid(getActivity());
            }
        } else {
            loadSchedule();
        }
    }

    /**
     * Toggles one appointment's externally-done flag on the service, then reloads the schedule on
     * the main thread.
     */
    private class MarkExternallyTask extends AsyncTask<Appointment, Void, Appointment> {
        private MarkExternallyTask(){

        }

        protected Appointment doInBackground(Appointment... appts) {
            Appointment app = appts[0];
            logger.debug("in background app and status" + app.getAppointmentId() + "," + app.isDocumentExternallyCreated());
            // Requests the opposite of the current state and keeps the value the service returns;
            // the appointment id must parse as a long.
            Boolean returnVal = InternalDependencyInjectionDelegate.getInternalDataAccessComponent().getAppointmentDoneExternallyService().invokeMarkExternally(Long.parseLong(app.getAppointmentId()), !app.isDocumentExternallyCreated());
            app.setDocumentExternallyCreated(returnVal);
            return app;
        }

        protected void onPostExecute(Appointment app) {
            removeSpinner();
            loadSchedule();
        }
    }

    /**
     * Loads all audio drafts in the background, then, on the main thread, marks which appointments
     * have drafts and rebuilds the to-dictate list and the drafts map.
     */
    private class LoadDraftsTask extends AsyncTask<Void, Void, List<Document>> {
        private final ReadWriteLock readWriteLock = new ReentrantReadWriteLock();

        protected List<Document> doInBackground(Void... arg0) {
            // The map is emptied on the main thread in onPostExecute, just before it is rebuilt.
            return DependencyInjectionDelegate.getDataAccessComponent().documentManager().getAudioDraftsDocumentListForAllClientFacilities(false);
        }

        protected void onPostExecute(List<Document> documentsList) {
            // Both collections are cleared even when the fragment is detached or no schedule is
            // loaded.
            appointmentsToBeDictated.clear();
            if (draftForAppts != null) {
                draftForAppts.clear();
            }
            if (!isAdded()) {
                return;
            }
            if (appointmentsToShow == null) {
                return;
            }
            for (Appointment app : appointmentsToShow) {
                // Resets the marker before matching, so an appointment whose drafts are gone is no
                // longer flagged.
                app.setHasLocalDocuments(false);
                if (!lockAppointmentList.contains(app)) {
                    readWriteLock.readLock().lock();
                    lockAppointmentList.add(app);
                }
                try {
                    for (Document doc : documentsList) {
                        // A draft matches when its patient's first visit has the appointment's
                        // visit number and the MRN is equal.
                        if (doc.getPatient() != null && doc.getPatient().getVisits() != null && doc.getPatient().getVisits().size() > 0 && doc.getPatient().getVisits().get(0).getVisitNumber().equals(app.getVisit().getVisitNumber()) && doc.getPatient().getMrn().equals(app.getPatient().getMrn())) {
                            app.setHasLocalDocuments(true);
                            ArrayList<Document> draftsForAppt;
                            // Adds each draft once per appointment and stores the list under the
                            // appointment id.
                            if (draftForAppts.containsKey(app.getAppointmentId())) {
                                draftsForAppt = (ArrayList) draftForAppts.get(app.getAppointmentId());
                            } else {
                                draftsForAppt = new ArrayList();
                            }
                            if (draftsForAppt != null) {
                                if (!draftsForAppt.contains(doc)) {
                                    draftsForAppt.add(doc);
                                }
                                draftForAppts.put(app.getAppointmentId(), draftsForAppt);
                            }
                        }
                    }
                    // The condition reduces to: not (document created and no local drafts). An
                    // appointment with a created document and no drafts is dropped; every other
                    // combination stays.
                    if ((!app.isDocumentCreated() && !app.isHasLocalDocuments()) || ((app.isDocumentCreated() && app.isHasLocalDocuments()) || (!app.isDocumentCreated() && app.isHasLocalDocuments()))) {
                        appointmentsToBeDictated.add(app);
                    }
                } finally {
                    // Removes the appointment from the processing list once it is done, so clicks
                    // work again.
                    lockAppointmentList.remove(app);
                    readWriteLock.readLock().unlock();
                }
            }
            if (appointmentsToShow != null) {
                // Gives the adapter the to-dictate subset or the full day, following the hide
                // flag.
                if (hideDictatedApps.booleanValue()) {
                    mScheduleListAdapter.setAppointments(appointmentsToBeDictated);
                } else {
                    mScheduleListAdapter.setAppointments(appointmentsToShow);
                }
            }
        }
    }
}
