/*
 * Shows one day of a provider's appointments in a WeekView timeline and keeps it in step with
 * server data and local audio drafts. The view's first visible day drives ScheduleListTask, which
 * fetches a three-day window and replaces the shared appointment list. On success that task chains
 * AudioDraftListTask, which marks appointments that have local drafts and records them per
 * appointment id. The WeekView then pulls events through onMonthChange, colouring and optionally
 * filtering them. A handler timer, broadcast receivers and menu actions all trigger reloads
 * through loadSchedule; the timer and receivers are started in onResume and stopped in onPause.
 */
package com.talmezo.fluencyflex.gui.schedule;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.RectF;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.alamkanak.weekview.DateTimeInterpreter;
import com.alamkanak.weekview.MonthLoader;
import com.alamkanak.weekview.WeekView;
import com.alamkanak.weekview.WeekViewEvent;
import com.talmezo.fluencyflex.DependencyInjectionDelegate;
import com.talmezo.fluencyflex.FlexApplication;
import com.talmezo.fluencyflex.R;
import com.talmezo.fluencyflex.beans.Hl7Identifier;
import com.talmezo.fluencyflex.beans.ADTData;
import com.talmezo.fluencyflex.beans.ADTDataBase;
import com.talmezo.fluencyflex.beans.Appointment;
import com.talmezo.fluencyflex.beans.ClientFacility;
import com.talmezo.fluencyflex.beans.Document;
import com.talmezo.fluencyflex.beans.Patient;
import com.talmezo.fluencyflex.beans.Physician;
import com.talmezo.fluencyflex.beans.User;
import com.talmezo.fluencyflex.beans.UserSetting;
import com.talmezo.fluencyflex.data_access.ADTDataManager;
import com.talmezo.fluencyflex.data_access.ClientFacilitiesManager;
import com.talmezo.fluencyflex.data_access.DocumentManager;
import com.talmezo.fluencyflex.data_access.LoginManager;
import com.talmezo.fluencyflex.data_access.PreferenceManager;
import com.talmezo.fluencyflex.data_access.ScheduleManager;
import com.talmezo.fluencyflex.gui.BaseFragment;
import com.talmezo.fluencyflex.gui.document.DraftsThresholdChecker;
import com.talmezo.fluencyflex.gui.document.NewDocumentActivity;
import com.talmezo.fluencyflex.gui.navigation.NavActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import javax.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

/**
 * Acts as the WeekView's event source, click handler and scroll listener, so all three callbacks
 * read the same appointments list that the background tasks replace.
 */
public class ScheduleFragment extends BaseFragment implements MonthLoader.MonthChangeListener, WeekView.EventClickListener, WeekView.ScrollListener {
    private static final Logger logger = LoggerFactory.getLogger(ScheduleFragment.class.getSimpleName());
    /**
     * Replaced as a whole by ScheduleListTask.onPostExecute; AudioDraftListTask and onMonthChange
     * iterate it, and onEventClick matches WeekView event ids against each appointment id parsed
     * as a long.
     */
    private List<Appointment> appointments = new ArrayList<Appointment>();
    /**
     * Set to this fragment in onCreate; ScheduleListTask.onPreExecute cancels itself while it is
     * still null.
     */
    private Fragment currentFragment;
    /**
     * The physician whose schedule is shown; it may differ from loggedInUser when schedule sharing
     * lets the user pick another provider.
     */
    private Physician currentProvider;
    private Menu topMenu;
    private MenuItem otherProviderItem;
    private MenuItem myScheduleItem;
    private Calendar currentDate;
    /**
     * Appointment id to the local drafts matched to it, rebuilt by AudioDraftListTask and read by
     * onEventClick to open the drafts screen.
     */
    private Map<String, ArrayList<Document>> draftForAppts = new HashMap<>();
    private Physician loggedInUser = DependencyInjectionDelegate.getDataAccessComponent().loginManager().getCurrentUser().getLoggedInPhysician();
    private User currentUser = DependencyInjectionDelegate.getDataAccessComponent().loginManager().getCurrentUser();
    private ProgressDialog loadingDialog;
    private ScheduleListFragment sf;
    private ScheduleListTask mGetScheduleListTask;
    private AudioDraftListTask mGetAudioDraftListTask;
    /**
     * Default refresh period of 60 000 ms; onCreate replaces it when the user has a cache update
     * frequency setting, which is given in seconds.
     */
    private long listRefreshIntervalMillis = 60000;//1 minute
    private boolean isFinishing = false;
    /**
     * Appointments currently being matched against drafts; onEventClick does not start a new
     * document for an appointment in this list.
     */
    private List<Appointment> lockAppointmentList = new ArrayList<Appointment>();
    private Handler timerHandler = new Handler();
    @Inject
    ScheduleManager scheduleManager;
    @Inject
    PreferenceManager preferenceManager;
    @Inject
    LoginManager loginManager;
    @Inject
    ClientFacilitiesManager clientFacilitiesManager;
    /**
     * Reloads the schedule and then reposts itself, so one post keeps a periodic refresh running
     * until onPause removes the callbacks.
     */
    private Runnable timerRunnable = new Runnable() {
        @Override
        public void run() {
            loadSchedule();
            timerHandler.postDelayed(this, listRefreshIntervalMillis);
        }
    };

    private WeekView mWeekView;
    private TextView providerInfoLabel;
    /**
     * Mirrors the stored preference; when true onMonthChange returns only the filtered event list.
     */
    private Boolean hideDictatedApps = false;

    /**
     * onCreate method for this fragment.
     *
     * @param savedInstanceState savedInstance.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        logger.debug("onCreate called");
        super.onCreate(savedInstanceState);
        DependencyInjectionDelegate.getGuiComponent().inject(this);
        setHasOptionsMenu(true);
        // The setting value is in seconds, so "300" becomes 300 * 1000 = 300 000 ms; without the
        // setting the one-minute default stays.
        UserSetting userSetting = currentUser.getSettings().get("LocalCacheUpdateFrequency");

        if (userSetting != null) {
            listRefreshIntervalMillis = Long.valueOf(userSetting.getValue());//in seconds
            listRefreshIntervalMillis *= 1000;
        }
        // Starts the first timed refresh; onResume removes and reposts it, so only one pending run
        // remains.
        timerHandler.postDelayed(timerRunnable, listRefreshIntervalMillis);
        hideDictatedApps = preferenceManager.shouldHideDictatedAppts();
        currentFragment = this;
    }

    /**
     * Creates Menu
     *
     * @param menu
     * @param inflater
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Builds the schedule menu; it reads currentProvider, which onCreateView sets, so the view
        // must exist before this runs.
        inflater.inflate(R.menu.menu_schedule, menu);
        menu.removeItem(R.id.action_change_list_sorting);
        topMenu = menu;
        menu.findItem(R.id.action_show_timeline_list).setTitle(R.string.show_list);
        this.myScheduleItem = menu.findItem(R.id.action_show_my_schedule);
        this.otherProviderItem = menu.findItem(R.id.action_show_other_provider_schedule);
        UserSetting allowScheduleSharingSetting = DependencyInjectionDelegate.getDataAccessComponent().loginManager().getCurrentUser().getSettings().get("AllowScheduleSharing");

        if (allowScheduleSharingSetting != null) {
            // Only an explicit "false" value removes both schedule-switching items; a missing
            // setting leaves them in place.
            if (!Boolean.parseBoolean(allowScheduleSharingSetting.getValue())) {
                menu.removeItem(R.id.action_show_my_schedule);
                menu.removeItem(R.id.action_show_other_provider_schedule);
            }
        }
        // While the user views their own schedule there is nothing to return to, so the "my
        // schedule" item is dropped and nulled; onActivityResult adds it back after another
        // provider is chosen.
        if (loggedInUser.getUserId().equals(currentProvider.getUserId())) {
            menu.removeItem(R.id.action_show_my_schedule);
            myScheduleItem = null;
        } else if (otherProviderItem != null) {
            otherProviderItem = menu.findItem(R.id.action_show_other_provider_schedule);
            // Shows the selected provider's name as "Last , First" on the other-provider item.
            otherProviderItem.setTitle(String.format(currentProvider.getLastName() + " , " + currentProvider.getFirstName()));
        }
        updateProviderDisplayText();
        //set menu options titles
        MenuItem hide = menu.findItem(R.id.action_hide_dictated_appt);
        // The title names the action the next tap will take, so while dictated appointments are
        // hidden it offers to show all.
        if (hideDictatedApps) {
            hide.setTitle(R.string.show_all);
        } else {
            hide.setTitle(R.string.hide_dictated_appts);
        }
    }

    /**
     * Creates View
     *
     * @param inflater
     * @param container
     * @param savedInstanceState
     * @return
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_schedule, container, false);
        // Starts from the logged-in physician, then lets the bundle's "currentUser" and finally
        // the saved schedule physician preference override it; the preference wins whenever one is
        // stored.
        mWeekView = (WeekView) view.findViewById(R.id.weekView);
        providerInfoLabel = (TextView) view.findViewById(R.id.physicianNameLabel);
        currentProvider = DependencyInjectionDelegate.getDataAccessComponent().loginManager().getCurrentUser().getLoggedInPhysician();

        // A missing user or physician hands control to the application's user check.
        if (currentUser == null || currentProvider == null) {
            FlexApplication flexApplication = (FlexApplication) getActivity().getApplication();
            flexApplication.chechIfUserValid(getActivity());
        }
        Bundle bundle = this.getArguments();

        // The start date is taken from the bundle first; otherwise the "today" preference picks
        // the current date, and without it the last saved schedule date is used.
        if (bundle != null && bundle.containsKey("dateForEvents")) {
            Calendar temp = Calendar.getInstance();
            temp.setTime((Date) bundle.get("dateForEvents"));
            currentDate = (Calendar) temp.clone();
        } else {
            Calendar temp = Calendar.getInstance();
            boolean todaySetting = preferenceManager.getTodayScheduleSetting();

            if (todaySetting){
                logger.debug("today setting triggered:"+Calendar.getInstance().getTime());
                temp.setTime(Calendar.getInstance().getTime());
            }else {
                logger.debug("last set date triggered");
                temp.setTime(preferenceManager.getLastScheduleActiveDate());
            }

            currentDate = (Calendar) temp.clone();
        }

        // "dateForEvents" and "currentUser" are the same keys showListView puts when it opens the
        // list fragment.
        if (bundle != null) {
            if (bundle.containsKey("currentUser")) {
                currentProvider = (Physician) bundle.getSerializable("currentUser");
            }
        }
        Physician p = preferenceManager.getShowScheduleForPhysician();

        if (p != null) {
            currentProvider = p;
        }
        setHasOptionsMenu(true);
        setUpWeekView();

        //determine list/timeline view
        String scheduleViewName = preferenceManager.getLastActiveScheduleView();

        // If the list was the last active view, the timeline is replaced by the list fragment
        // straight away.
        if (scheduleViewName.equals(ScheduleListFragment.class.getSimpleName())) {
            showListView();
        }
        //check drafts
        DraftsThresholdChecker.getInstance().checkDraftsThreshold();
        return view;
    }

    /**
     * Configures a single-day timeline with density-scaled gaps and text sizes and registers this
     * fragment for month loading, clicks and day changes.
     */
    private void setUpWeekView() {

        mWeekView.setNumberOfVisibleDays(1);
        // Lets change some dimensions to best fit the view.
        mWeekView.setColumnGap((int) TypedValue
                .applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, getResources()
                        .getDisplayMetrics()));
        mWeekView.setTextSize((int) TypedValue
                .applyDimension(TypedValue.COMPLEX_UNIT_SP, 10, getResources()
                        .getDisplayMetrics()));
        mWeekView.setEventTextSize((int) TypedValue
                .applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, getResources()
                        .getDisplayMetrics()));
        mWeekView.setEventMarginVertical(2);
        // Set listeners.
        mWeekView.setMonthChangeListener(this);
        mWeekView.setOnEventClickListener(this);
        mWeekView.setScrollListener(this);
        // The interpreter set here is replaced by the one set a few lines below, which is the one
        // the view keeps.
        setupDateTimeInterpreter(false);
        mWeekView.setOverlappingEventGap(10);
        mWeekView.setXScrollingSpeed(.25f);
        mWeekView.setDateTimeInterpreter(new DateTimeInterpreter() {
            // Formats a date as upper-case weekday plus month/day, e.g. "MON 3/07"; the month is
            // shifted by one because Calendar months start at 0.
            @Override
            public String interpretDate(final Calendar calendar) {
                final SimpleDateFormat daySimpleDate = new SimpleDateFormat("EEE");
                try {
                    String dayOfWeek = daySimpleDate.format(calendar.getTime()).toUpperCase();
                    return String.format("%s %d/%02d", dayOfWeek, (calendar.get(Calendar.MONTH) + 1), calendar.get(Calendar.DAY_OF_MONTH));
                } catch (final Exception e) {
                    e.printStackTrace();
                }
                return "";
            }

            @Override
            public String interpretTime(final int hour) {
                // Maps a 24-hour value to a 12-hour label: 0 gives "12 AM", 12 gives "12 PM", 13
                // gives "1 PM", 10 gives "10 AM".
                String suffix;
                if (hour >= 0 && hour < 12)
                    suffix = "AM";
                else
                    suffix = "PM";
                int hourToDisplay = hour == 0 ? 12 : hour;
                hourToDisplay = hourToDisplay > 12 ? hourToDisplay - 12 : hourToDisplay;
                return hourToDisplay > 9 ? String.format("%02d %s", hourToDisplay, suffix) : String.format("%01d %s", hourToDisplay, suffix);
            }
        });
    }

    /**
     * Counts appointments that fall on the same calendar date as the first visible day; the result
     * is zero when the view has no visible day yet.
     */
    private int getAppointmentCount(List<Appointment> pAppointList) {

        int bookedAppointments = 0;

        //now loop through appointments and determine which one are for today
        for (Appointment appointment : pAppointList) {
            Calendar startDateCal = Calendar.getInstance();

            //appt cal
            startDateCal.setTime(appointment.getStartDateTime());
            int day = startDateCal.get(Calendar.DAY_OF_MONTH);
            int month = startDateCal.get(Calendar.MONTH) + 1;
            int year = startDateCal.get(Calendar.YEAR);
            //today cal
            Calendar today = Calendar.getInstance();

            if (mWeekView.getFirstVisibleDay() != null) {
                today.setTime(mWeekView.getFirstVisibleDay().getTime());
                int todayDay = today.get(Calendar.DAY_OF_MONTH);
                int todayMonth = today.get(Calendar.MONTH) + 1;
                int todayYear = today.get(Calendar.YEAR);
                // Day, month and year must all match, so an appointment at 23:59 on the previous
                // day is not counted.
                if (day == todayDay && month == todayMonth && year == todayYear) {
                    bookedAppointments++;
                }
            }
        }
        return bookedAppointments;
    }

    /**
     * Sets the date and time labels of the week view.
     */
    private void setupDateTimeInterpreter(final boolean shortDate) {
        mWeekView.setDateTimeInterpreter(new DateTimeInterpreter() {
            @Override
            public String interpretDate(Calendar day) {
                SimpleDateFormat format = new SimpleDateFormat(" EEE, MMM d", Locale.getDefault());
                return format.format(day.getTime());
            }

            @Override
            public String interpretTime(int hour) {
                return hour > 11 ? (hour - 12) + " PM" : (hour == 0 ? "12 AM" : hour + " AM");
            }
        });
    }

    /**
     * Opens the drafts of the clicked appointment or starts a new document for it.
     *
     * @param event
     * @param eventRect
     */
    @Override
    public void onEventClick(WeekViewEvent event, RectF eventRect) {
        logger.info("onEventClick pressed:" + getActivity());
        Bundle arguments = new Bundle();

        // Finds the appointment whose parsed id equals the clicked event id; ids that are not
        // numeric make parseLong throw.
        for (Appointment appt : appointments) {

            if (event.getId() == Long.parseLong(appt.getAppointmentId())) {

                // Appointments with local drafts open the drafts screen; the chosen draft comes
                // back through onActivityResult.
                if (appt.isHasLocalDocuments()) {
                    ArrayList<Document> docsForEvent = draftForAppts.get(appt.getAppointmentId());
                    if (docsForEvent != null) {
                        Intent detailIntent = new Intent(getActivity(), AppointmentDetailsActivity.class);
                        detailIntent.putExtra("draftsForEvent", draftForAppts.get(appt.getAppointmentId()));
                        startActivityForResult(detailIntent, AppointmentDetailsActivity.DICTAION_CONTINUE_REQUEST);
                    } else {
                        logger.debug("appoint details:" + appt.toString());
                    }
                    break;
                } else { //launch dictation
                    // While AudioDraftListTask is matching this appointment it is skipped, so the
                    // click does nothing rather than starting a document.
                    if (!lockAppointmentList.contains(appt)) {
                        List<ClientFacility> createJobs = clientFacilitiesManager.getCreateJobEnabledClientFacilities();

                        for (ClientFacility clientFacility : createJobs) {

                            // NewDocumentActivity.CLIENT_FACILITY is added only when the appointment's
                            // facility allows creating jobs. The ADT facility key below is always
                            // added.
                            if (clientFacility.getClientFacilityId() == Long.parseLong(appt.getClientFacilityId())) {
                                arguments.putLong(NewDocumentActivity.CLIENT_FACILITY, Long.parseLong(appt.getClientFacilityId()));
                            }
                        }
                        arguments.putLong(NewDocumentActivity.ADT_CLIENT_FACILITY, Long.parseLong(appt.getClientFacilityId()));
                        arguments.putSerializable(NewDocumentActivity.SELECTED_PATIENT, appt.getPatient());
                        arguments.putSerializable(NewDocumentActivity.SELECTED_VISIT, appt.getVisit());
                        arguments.putBoolean("is_launch_from_appointment", true);
                        // The new document is dictated for the provider being viewed, which may be
                        // someone other than the logged-in physician.
                        arguments.putSerializable("dictated_for", currentProvider);

                        // Uses the fragment's start date as date of service, falling back to now
                        // when it is unset.
                        if (currentDate != null) {
                            arguments.putSerializable("date_of_service", currentDate.getTime());
                        } else {
                            arguments.putSerializable("date_of_service", new Date());
                        }
                        ((NavActivity) getActivity()).displayNewDocumentScreen(arguments);
                        break;
                    }
                }
            }
        }
    }

    /**
     * Opens provider search; the chosen provider is handled in onActivityResult under
     * SEARCH_REQUEST.
     */
    public void displayProviderSearchScreen(Bundle arguments) {
        Intent intent = new Intent(getActivity(), ProviderSearchActivity.class);
        intent.putExtras(arguments);
        startActivityForResult(intent, ProviderSearchActivity.SEARCH_REQUEST);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (requestCode == ProviderSearchActivity.SEARCH_REQUEST) {

            // Switches the view to the selected provider, saves it so onCreateView restores it
            // later, reloads, and relabels the menu item with that provider's name.
            if (resultCode == getActivity().RESULT_OK) {
                currentProvider = (Physician) data.getSerializableExtra("selectedProvider");
                updateProviderDisplayText();
                preferenceManager.setShowScheduleForPhysician(currentProvider);
                loadSchedule();
                otherProviderItem.setTitle(String.format(currentProvider.getLastName() + " , " + currentProvider.getFirstName()));

                // Re-adds a "show my schedule" item by title only; onOptionsItemSelected
                // recognises it by its title text, since this item has no fixed id.
                if (myScheduleItem == null) {
                    myScheduleItem = topMenu.add(R.string.show_my_schedule);
                }
            }
        } else if (requestCode == AppointmentDetailsActivity.DICTAION_CONTINUE_REQUEST) {

            // Continues dictation on the draft picked in the appointment details screen.
            if (resultCode == getActivity().RESULT_OK) {
                Document selectedDocument = (Document) data.getSerializableExtra("selectedDocument");
                ((NavActivity) getActivity()).displayDictationScreen(selectedDocument, true, true);
            }
        }
    }

    private void updateProviderDisplayText() {
        providerInfoLabel.setText(getString(R.string.showingScheduleFor, currentProvider.getLastName(), currentProvider.getFirstName()));
    }

    /**
     * Option Selected
     * @param item
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Bundle bundle;

        // Matched by title before the id switch so both the inflated item and one added by
        // onActivityResult lead back to the logged-in physician's schedule.
        if (item.getTitle().equals("SHOW MY SCHEDULE")) {
            currentProvider = loggedInUser;
            updateProviderDisplayText();
            topMenu.removeItem(item.getItemId());
            myScheduleItem = null;
            otherProviderItem.setTitle(R.string.change_Provider);
            preferenceManager.setShowScheduleForPhysician(currentProvider);
            loadSchedule();
            return true;
        }
        switch (item.getItemId()) {
            case R.id.action_hide_dictated_appt:
                // Stores the inverted value, sets the title from the old value, then flips the
                // field, e.g. false stores true, shows "show all", and the field becomes true.
                preferenceManager.setShouldHideDictatedAppts(!hideDictatedApps);

                if (hideDictatedApps == false) {
                    item.setTitle(R.string.show_all);
                } else {
                    item.setTitle(R.string.hide_dictated_appts);
                }
                hideDictatedApps = !hideDictatedApps;
                loadSchedule();
                return true;

            case R.id.action_show_other_provider_schedule:
                bundle = new Bundle();
                bundle.putString("searchType", ProviderSearchActivity.SEARCH_DICTATOR);
                displayProviderSearchScreen(bundle);
                return true;
            case R.id.action_show_timeline_list:
                // Saves the list as last active view so onCreateView opens it next time, then
                // swaps fragments.
                preferenceManager.setLastActiveScheduleView(ScheduleListFragment.class.getSimpleName());
                showListView();
                return true;
            case R.id.action_show_today_appointments:
                mWeekView.goToToday();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Hands the visible day, or the saved date when none is visible, and the current provider to a
     * new ScheduleListFragment that replaces this fragment in the container.
     */
    private void showListView() {
        Bundle b = new Bundle();
        Calendar today = Calendar.getInstance();

        if (mWeekView.getFirstVisibleDay() != null) {
            today = mWeekView.getFirstVisibleDay();
        } else {
            today.setTime(preferenceManager.getLastScheduleActiveDate());
        }
        b.putSerializable("dateForEvents", today.getTime());
        b.putSerializable("currentUser", currentProvider);
        FragmentManager manager = getActivity().getSupportFragmentManager();
        this.sf = new ScheduleListFragment();
        this.sf.setArguments(b);
        FragmentTransaction transaction = manager.beginTransaction();
        transaction.replace(R.id.container, sf);
        transaction.commit();
    }

    @Override
    public void onDestroy() {

        // Stops any running fetch so its onPostExecute does not touch a destroyed view.
        if (mGetScheduleListTask != null) {

            if (mGetScheduleListTask.getStatus() != AsyncTask.Status.FINISHED) {
                mGetScheduleListTask.cancel(true);
            }
        }

        if (mGetAudioDraftListTask != null) {

            if (mGetAudioDraftListTask.getStatus() != AsyncTask.Status.FINISHED) {
                mGetAudioDraftListTask.cancel(true);
            }
        }
        removeSpinner();
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        logger.debug("onDetach");
    }

    /**
     * onPause method for this fragment.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (mWeekView != null) {

            // Saves the visible day so a later visit can reopen it when the "today" preference is
            // off.
            if (mWeekView.getFirstVisibleDay() != null) {
                preferenceManager.setLastScheduleActiveDate(mWeekView.getFirstVisibleDay().getTime());
            }
        }
        removeSpinner();
        // Unregistering here and registering in onResume keeps broadcasts and timed reloads
        // limited to the resumed fragment.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(showAlertReceiver);
        timerHandler.removeCallbacks(timerRunnable);
    }

    /**
     * onResume method for this fragment.
     */
    @Override
    public void onResume() {
        super.onResume();
        // Records the timeline as last active view so the next onCreateView does not switch to the
        // list.
        preferenceManager.setLastActiveScheduleView(ScheduleFragment.class.getSimpleName());
        ((NavActivity) getActivity()).setTitleString(getString(R.string.title_schedule));
        IntentFilter intentFilter = new IntentFilter(DraftsThresholdChecker.SHOW_DRAFT_ALERT);
        // One receiver handles both the draft alert and the draft list update actions.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(showAlertReceiver, intentFilter);
        IntentFilter refreshFilter = new IntentFilter(DocumentManager.DRAFT_LIST_UPDATE_ACTION);
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(showAlertReceiver, refreshFilter);
        // Removing before posting ensures only one timer chain is pending after repeated resumes.
        timerHandler.removeCallbacks(timerRunnable);
        timerHandler.postDelayed(timerRunnable, listRefreshIntervalMillis);

        // Refreshes draft markers on every resume, since drafts may have changed while the
        // fragment was paused.
        if (!isActivityDestroyed()) {
            mGetAudioDraftListTask = new AudioDraftListTask();
            mGetAudioDraftListTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    private BroadcastReceiver showAlertReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            logger.debug("Received notification that the draft was deleted...reloading schedule");

            // A draft list update reloads the schedule, which in turn re-runs draft matching.
            if (intent.getAction() == DocumentManager.DRAFT_LIST_UPDATE_ACTION) {
                removeSpinner();
                loadSchedule();
            } else if (intent.getAction() == DraftsThresholdChecker.SHOW_DRAFT_ALERT) {
                logger.debug("Received notification that the draft need to be looked at.");
                removeSpinner();
                DraftsThresholdChecker.getInstance().showAlert(ScheduleFragment.this);
            }
        }
    };

    /**
     * Each day change cancels the previous fetch and starts a new one for the new day.
     */
    @Override
    public void onFirstVisibleDayChanged(Calendar newDate, Calendar oldDate) {
        removeSpinner();
        if (mGetScheduleListTask != null) {
            mGetScheduleListTask.cancel(true);
        }
        loadSchedule();
    }
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Moves the timeline to the start date chosen in onCreateView.
        if (isFinishing) {
            return;
        }
        if (currentDate != null) {
            mWeekView.goToDate(currentDate);
        }
    }

    @Override
    public List<WeekViewEvent> onMonthChange(int newYear, int newMonth) {
        User user = DependencyInjectionDelegate.getDataAccessComponent().loginManager().getCurrentUser();
        UserSetting userSetting = user.getSettings().get("ShowApptsWithDraftsDistinctly");
        Boolean hasLocalDocs = false;

        if (userSetting != null) {

            if (userSetting.getValue() != null) {
                hasLocalDocs = Boolean.parseBoolean(userSetting.getValue());
            }
        }
        UserSetting checkedInSetting = user.getSettings().get("ShowApptCheckedIn");
        Boolean isCheckedIn = false;

        if (checkedInSetting != null) {

            if (checkedInSetting.getValue() != null) {
                isCheckedIn = Boolean.parseBoolean(checkedInSetting.getValue());
            }
        }

        List<WeekViewEvent> events = new ArrayList<WeekViewEvent>();
        List<WeekViewEvent> lStripList = new ArrayList<WeekViewEvent>();

        for (Appointment appt : appointments) {

            Calendar meetingStartTime = Calendar.getInstance();
            meetingStartTime.setTime(appt.getStartDateTime());
            Calendar meetingEndTime = Calendar.getInstance();

            // Without an end date, the end is set 30 minutes after the start below.
            if (appt.getEndDateTime() != null) {
                meetingEndTime.setTime(appt.getEndDateTime());
            }
            if (appt.getEndDateTime() == null) {
                Calendar start = (Calendar) meetingStartTime.clone();
                start.add(Calendar.MINUTE, 30);

                meetingEndTime = (Calendar) start.clone();
            }
            WeekViewEvent event = new WeekViewEvent(Long.parseLong(appt.getAppointmentId()), getEventTitle(appt), meetingStartTime, meetingEndTime);

            int startMonth = meetingStartTime.get(Calendar.MONTH) + 1;

            // Colours are applied in order and later ones win: draft or document state first, then
            // checked-in state, and finally the externally created state overrides both.
            if (hasLocalDocs) {

                if (appt.isHasLocalDocuments()) {
                    event.setColor(Color.parseColor("#B3FFD700"));
                }
                else if (!appt.isHasLocalDocuments() && appt.isDocumentCreated()){
                    event.setColor(Color.parseColor("#B33CB371"));
                }else {
                    event.setColor(Color.DKGRAY);//gray
                }
            } else {

                if (appt.isDocumentCreated()== false) {//gray
                    event.setColor(Color.DKGRAY);
                }
            }
            // With the checked-in setting on, appointments without an encounter id are drawn light
            // gray.
            if (isCheckedIn){

                if (appt.getVisit().getEncounterId()==null) {
                    event.setColor(Color.parseColor("#d3d3d3"));
                }
            }
            if (!appt.isDocumentCreated()&& appt.isDocumentExternallyCreated()){
                event.setColor(Color.argb(100, 66, 69, 71));
            }

            // WeekView months start at 1, so the Calendar month is shifted by one before
            // comparing.
            if (startMonth == newMonth) {

                // The three cases cover every combination except "document created and no local
                // drafts", so only fully dictated appointments are left out of the filtered list.
                if ((appt.isDocumentCreated()==false && !appt.isHasLocalDocuments()) || (appt.isDocumentCreated() && appt.isHasLocalDocuments())|| (appt.isDocumentCreated()==false && appt.isHasLocalDocuments())) {
                    lStripList.add(event);
                }
                events.add(event);
            }
        }

        if (hideDictatedApps) {
            logger.info("*****HIDE DICTATED APPS******* {} <{}>", 10, lStripList);
            return lStripList;
        } else {
            logger.debug("*****Don't HIDE DICTATED APPS*******");
            return events;
        }
    }

    /**
     * Builds "name gender/age" followed by the facility's MRN header label and the MRN, plus the
     * visit's patient type when the ShowPatientApptType setting is true.
     */
    private String getEventTitle(Appointment event) {
        Patient p = event.getPatient();
        String patientType = "";

        if (event.getVisit().getPatientType() != null) {
            patientType = event.getVisit().getPatientType();
        }
        String eventTitle;
        User u = DependencyInjectionDelegate.getDataAccessComponent().loginManager().getCurrentUser();
        UserSetting userSettingShowPatientType = u.getSettings().get("ShowPatientApptType");
        Boolean showPatientApptType = false;

        if (userSettingShowPatientType != null) {

            if (userSettingShowPatientType.getValue() != null) {
                showPatientApptType = Boolean.parseBoolean(userSettingShowPatientType.getValue());
            }
        }
        ClientFacility clientFacility = DependencyInjectionDelegate.getDataAccessComponent().clientFacilityManager().getClientFacilityWithId(Long.parseLong(event.getClientFacilityId()));
        Hl7Identifier hl7Id = ADTDataManager.mrnHl7;
        ADTDataBase adtDataBase = null;

        if (clientFacility != null) {
            // Uses the display name of the facility visit header whose HL7 identifier equals the
            // MRN identifier; without such a header the label is " MRN:".
            List<ADTData> visitHeaders = new ArrayList(clientFacility.getVisitHeaders());

            for (ADTData header : visitHeaders) {

                if (header.getHl7Identifier().equals(hl7Id)) {
                    adtDataBase = header;
                    break;
                }
            }
        }
        String headerLabel;

        if (adtDataBase != null) {
            headerLabel = adtDataBase.getDisplayName() + ":";
        } else {
            headerLabel = " MRN" + ":";
        }

        if (showPatientApptType) {

            eventTitle = String.format("%s", p.getDisplayName() + " "+
                    p.getDisplayGender() + "/" + p.getDisplayAge() + headerLabel + p.getMrn() + patientType);
            return eventTitle;
        } else {
            eventTitle = String.format("%s", p.getDisplayName() + " "+
                    p.getDisplayGender() + "/" + p.getDisplayAge() + headerLabel + p.getMrn());
            return eventTitle;
        }
    }
    /**
     * Hides and cancels the loading dialog if one was created; calling it with no dialog does
     * nothing.
     */
    private void removeSpinner(){

        if (loadingDialog != null) {
            loadingDialog.hide();
            loadingDialog.cancel();
        }
    }
    /**
     * Fetches appointments for the visible day from the server, updates the shared list and view,
     * then chains a draft refresh.
     */
    private class ScheduleListTask extends AsyncTask<Void, Void, List<Appointment>> {
        private Calendar startDate;
        private Calendar endDate;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            logger.debug("GetScheduleTask started");

            // The window runs from one day before to one day after the first visible day, e.g. a
            // visible March 10 gives March 9 to March 11, with the same time of day.
            if (!isActivityDestroyed() && currentFragment != null) {
                startDate = Calendar.getInstance();

                if (mWeekView.getFirstVisibleDay() != null) {
                    startDate.setTime(mWeekView.getFirstVisibleDay().getTime());
                }
                startDate.add(Calendar.DATE, -1);
                endDate = (Calendar) startDate.clone();
                endDate.add(Calendar.DATE, 2);

                // The spinner is shown only when both the user and the provider are known.
                if (loggedInUser != null && currentProvider != null) {
                    showSpinner();
                }
            } else {
                logger.debug("GetScheduleTask cancelled");
                cancel(true);
            }
        }  @Override
        protected List<Appointment> doInBackground(Void... params) {

            // Checks the fragment's current task field, which loadSchedule and
            // onFirstVisibleDayChanged replace with each new run.
            if (mGetScheduleListTask.isCancelled()) {
                return null;
            }
            return scheduleManager.getRefreshedScheduleList(startDate, endDate, currentProvider);
        }

        @Override
        protected void onPostExecute(List<Appointment> appointments) {

            if (isActivityDestroyed()) {
                return;
            }
            if (isAdded()) {
                removeSpinner();
            }

            // An empty or null server result falls back to locally stored appointments only when
            // the viewed provider is the logged-in user; for another provider the list becomes
            // empty.
            if (appointments == null || appointments.size() == 0) {

                if (loggedInUser.getUserId().equals(currentProvider.getUserId())) { //can return local data

                    ScheduleFragment.this.appointments = scheduleManager.getScheduleList(startDate, endDate);
                } else {
                    ScheduleFragment.this.appointments = appointments != null ? new ArrayList<Appointment>(appointments) : new ArrayList<Appointment>();
                }
            } else {
                ScheduleFragment.this.appointments = new ArrayList<Appointment>(appointments);
            }
            mWeekView.notifyDatasetChanged();
            scrollToFirstAppointment();
            ((NavActivity) getActivity()).setScheduleCount(getAppointmentCount(ScheduleFragment.this.appointments));
            mWeekView.notifyDatasetChanged();
            scrollToFirstAppointment();

            // Chaining the draft task here re-marks appointments in the new list, whose flags
            // start from the server data.
            if(!isActivityDestroyed()){
                mGetAudioDraftListTask = new AudioDraftListTask();
                mGetAudioDraftListTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        }
    }

    /**
     * Loads all audio drafts and ties each to the appointments whose visit number and patient MRN
     * match.
     */
    private class AudioDraftListTask extends AsyncTask<Void, Void, List<Document>> {
        private final ReadWriteLock lock = new ReentrantReadWriteLock();

        @Override
        protected List<Document> doInBackground(Void... params) {
            return DependencyInjectionDelegate.getDataAccessComponent().documentManager().getAudioDraftsDocumentListForAllClientFacilities(false);
        }

        @Override
        protected void onPostExecute(List<Document> result) {

            if (isAdded()) {

                if (draftForAppts != null) {
                    // The map is rebuilt from scratch each run, so drafts removed since the last
                    // run drop out.
                    draftForAppts.clear();
                }
                for (Appointment appt : appointments) {
                    // Every appointment's draft flag is cleared first and set again only on a
                    // match.
                    appt.setHasLocalDocuments(false);

                    // Adds the appointment to lockAppointmentList while it is matched; the finally
                    // block removes it afterwards.
                    if (!lockAppointmentList.contains(appt)) {
                        lock.readLock().lock();
                        lockAppointmentList.add(appt);
                    }
                    try {

                        for (Document document : result) {
                            if (document.getPatient() == null) {
                                logger.debug("Documents with patient:" + document.getDocumentId() + "," + document.getPatient());
                            }

                            if (document.getPatient() != null) {
                                if (document.getPatient().getVisits() != null && document.getPatient().getVisits().size() > 0) {

                                    // Only the first visit of the document's patient is compared
                                    // with the appointment's visit number.
                                    if (document.getPatient().getVisits().get(0).getVisitNumber().equals(appt.getVisit().getVisitNumber())) {

                                        if (document.getPatient().getMrn().equals(appt.getPatient().getMrn())) {
                                            appt.setHasLocalDocuments(true);

                                            ArrayList<Document> docForAppt = null;

                                            if (!draftForAppts.containsKey(appt.getAppointmentId())) {

                                                docForAppt = new ArrayList<Document>();
                                            } else {
                                                docForAppt = draftForAppts.get(appt.getAppointmentId());
                                            }

                                            // A document is stored once per appointment id even if
                                            // the result repeats it.
                                            if (!docForAppt.contains(document)) {
                                                docForAppt.add(document);
                                            }
                                            draftForAppts.put(appt.getAppointmentId(), docForAppt);
                                        }
                                    }
                                }
                            }
                        }
                    } finally {
                        lockAppointmentList.remove(appt);
                        lock.readLock().unlock();
                    }
                    // Redraws after each appointment so colours follow the updated draft flags.
                    mWeekView.notifyDatasetChanged();
                }
            }
        }
    }

    /**
     * Reports true when there is no activity or it is finishing, or on API 18 and above also when
     * it is destroyed.
     */
    private boolean isActivityDestroyed() {

        if (getActivity() == null) {
            logger.debug("activity does not exist");
            return true;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {

            if (getActivity().isFinishing() || getActivity().isDestroyed()) {
                logger.debug("activity is finishing");
                return true;
            }
        } else {

            if (getActivity().isFinishing()) {
                logger.debug("activity is finishing");
                return true;
            }
        }
        return false;
    }

    /**
     * Starts a new ScheduleListTask on the thread pool and stores it so later callers can cancel
     * it.
     */
    private void loadSchedule(){

        if (!isActivityDestroyed()) {
            mGetScheduleListTask = new ScheduleListTask();
            mGetScheduleListTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            logger.debug("Activity is already destroyed");
        }
    }
    /**
     * Scrolls the week view to the hour of the first appointment of the visible day.
     */
    private void scrollToFirstAppointment() {
        //now loop through appointments and determine which one are for today
        Appointment firstApptOfTheDay = getTodaysFirstAppointment();

        if (firstApptOfTheDay != null) {
            Calendar startDateCal = Calendar.getInstance();

            //appt cal
            startDateCal.setTime(firstApptOfTheDay.getStartDateTime());
            // Scrolls to the start hour, e.g. an appointment at 09:40 scrolls to hour 9.
            int estimatedHour = startDateCal.get(Calendar.HOUR_OF_DAY);
            mWeekView.goToHour(estimatedHour);
        }

    }

    /**
     * Returns the first appointment in list order, not necessarily the earliest, whose start date
     * matches the first visible day as a yyyy-MM-dd string; null when none match.
     */
    private Appointment getTodaysFirstAppointment() {

        if (appointments != null) {

            if (appointments.size() > 0) {
                //now loop through appointments and determine which one are for today
                for (Appointment appointment : appointments) {
                    //today cal
                    Calendar today = Calendar.getInstance();

                    if (mWeekView.getFirstVisibleDay() != null) {
                        today = mWeekView.getFirstVisibleDay();
                    }
                    //appt cal
                    Calendar startDateCal = Calendar.getInstance();
                    startDateCal.setTime(appointment.getStartDateTime());
                    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
                    // The result is zero only when both dates format to the same year, month and
                    // day.
                    int result = dateFormat.format(today.getTime()).compareTo(dateFormat.format(startDateCal.getTime()));

                    if (result == 0) {
                        return appointment;
                    }
                }
            }
        }
        return null;
    }
    /**
     * Reuses a dialog that is already showing and otherwise creates a new one, so repeated loads
     * show only one spinner; it does nothing when the fragment is not added.
     */
    private void showSpinner(){
        if (!isAdded()) {
            return;
        }

        if (loadingDialog == null) {
            loadingDialog = new ProgressDialog(getActivity());
        }else {

            if (!loadingDialog.isShowing()) {
                loadingDialog = new ProgressDialog(getActivity());
            }
        }
        loadingDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        loadingDialog.setIndeterminate(true);
        loadingDialog.setMessage(getString(R.string.string_loading));

        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }
    }
}
