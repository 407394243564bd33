/*
 * Shows the saved patient visits of one client facility as a list that the user can sort from a
 * bottom toolbar, filter through the search view, and select by long tap to delete visits or open
 * a document history. onStart chooses the facility, and setClientFacility starts LoadVisitsTask,
 * which fills originalSavedVisits and reapplies the last chosen sort. Sorting reorders
 * originalSavedVisits in place, while search filtering copies matches into filteredSavedVisits,
 * and both hand the resulting list to the adapter. Long taps build selectedVisits under an action
 * mode whose delete item runs DeleteVisitsTask, and finishActionMode clears both the adapter
 * selection and that list. A loading dialog is shown while the facility's visits load and is
 * released in onStop.
 */
package com.talmezo.fluencyflex.gui.patient;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Pair;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ActionMenuView;

import androidx.appcompat.view.ActionMode;
import androidx.appcompat.view.menu.ActionMenuItemView;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.material.snackbar.Snackbar;
import com.talmezo.fluencyflex.DependencyInjectionDelegate;
import com.talmezo.fluencyflex.R;
import com.talmezo.fluencyflex.beans.ClientFacility;
import com.talmezo.fluencyflex.beans.Patient;
import com.talmezo.fluencyflex.beans.UserSetting;
import com.talmezo.fluencyflex.beans.Visit;
import com.talmezo.fluencyflex.gui.HandleBackgroundingActivity;
import com.talmezo.fluencyflex.gui.common.ActionModeDisplayer;
import com.talmezo.fluencyflex.gui.document.DraftsThresholdChecker;
import com.talmezo.fluencyflex.gui.document.HistoricalDocumentListFragment;
import com.talmezo.fluencyflex.gui.document.NewDocumentActivity;
import com.talmezo.fluencyflex.gui.navigation.NavActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Serves as the adapter's listener for facility-change and visit taps and as the search view's
 * text listener. Fields such as recyclerView, searchView, fragmantView and the managers are used
 * here but not declared in this class.
 */
public class SavedPatientFragment extends PatientSearchHeaderFragment implements ClientFacilityChangeListener, PatientVisitListTapListener, ActionModeDisplayer, SearchView.OnQueryTextListener {

    private static final Logger logger = LoggerFactory.getLogger(SavedPatientFragment.class.getSimpleName());

    /**
     * Never assigned in this class, so it must already be set when onCreateView wires it up; the
     * inject call in onCreate runs before that.
     */
    SavedPatientsListAdapter savedPatientsListAdapter;

    /**
     * The facility whose visits are shown; it is set only through setClientFacility, and both
     * background tasks and visitTapped read it.
     */
    private ClientFacility clientFacility;

    /**
     * Refreshed on every onStart; the chooser dialog lists names in this list's order, so a tapped
     * position indexes straight back into it.
     */
    private List<ClientFacility> clientFacilities;

    /**
     * One dialog reused across showSpinner calls; onStop dismisses it and sets it to null, so the
     * next showSpinner builds a new one for the current activity.
     */
    private ProgressDialog loadingDialog;

    /**
     * Non-null only while the contextual action mode is open; onDestroyActionMode resets it so the
     * next long tap starts a fresh mode.
     */
    private ActionMode actionMode;

    /**
     * Visits picked by long tap, in tap order; the indexOf check in visitLongTapped keeps a pair
     * from being added twice.
     */
    private List<Pair<Patient, Visit>> selectedVisits = new ArrayList<>();

    /**
     * Full visit list for the current facility as last loaded; sorting reorders it in place and an
     * empty search query hands it back to the adapter.
     */
    private List<Pair<Patient, Visit>> originalSavedVisits = new ArrayList<>();

    /**
     * Reused buffer for search matches, cleared at the start of each non-empty query.
     */
    private List<Pair<Patient, Visit>> filteredSavedVisits = new ArrayList<>();

    private MenuItem searchItem;

    private SearchView mSearchView;

    Toolbar mToolbarBottom;

    /**
     * The sort item chosen last; it defaults to last name ascending and is reapplied after each
     * load or delete so fresh data keeps the user's order.
     */
    private MenuItem lastSelectedSortItem;

    /**
     * Each case first resets the icon of the previous sort item while it is still recorded in
     * lastSelectedSortItem, then checks and records the new item, swaps in its selected icon and
     * sorts. Calling updateOtherFilterButtonsState after the reassignment would reset the new
     * item's icon instead. Items with any other id do nothing.
     */
    private void filterSavedVisits(MenuItem item) {
        switch (item.getItemId()) {
//**************************SORT BY LAST NAME*****************************************************************************************

            case R.id.action_sort_by_lastname_ascending:
                updateOtherFilterButtonsState();
                item.setChecked(true);
                lastSelectedSortItem = item;
                if (lastSelectedSortItem.isChecked()) {
                    lastSelectedSortItem.setIcon(R.drawable.icon_lastname_sort_asc_selected);
                }

                sortPatientList(item);

                break;
            case R.id.action_sort_by_lastname_descending:
                updateOtherFilterButtonsState();
                item.setChecked(true);
                lastSelectedSortItem = item;
                if (lastSelectedSortItem.isChecked()) {
                    lastSelectedSortItem.setIcon(R.drawable.icon_lastname_sort_desc_selected);
                }

                sortPatientList(item);
                break;
//**************************SORT BY DATE ASCENDING*****************************************************************************************
            case R.id.action_sort_by_admitDate_ascending:
                updateOtherFilterButtonsState();
                item.setChecked(true);
                lastSelectedSortItem = item;
                if (lastSelectedSortItem.isChecked()) {
                    lastSelectedSortItem.setIcon(R.drawable.icon_date_sort_asc_selected);
                }
                sortPatientList(item);
                break;
//**************************SORT BY DATE DESCENDING***************************************************************************************
            case R.id.action_sort_by_admitDate_descending:
                updateOtherFilterButtonsState();
                item.setChecked(true);
                lastSelectedSortItem = item;
                if (lastSelectedSortItem.isChecked()) {
                    lastSelectedSortItem.setIcon(R.drawable.icon_date_sort_desc_selected);
                }
                sortPatientList(item);
                break;
        }
    }

    /**
     * Hides rather than dismisses, so the same dialog object can be shown again by showSpinner;
     * the full dismiss happens in onStop.
     */
    private void hideSpinner() {
        if (loadingDialog != null) {
            loadingDialog.hide();
        }
    }

    /**
     * The toolbar is inflated, given its click listener and laid out only while mToolbarBottom is
     * still null; later calls only fill in the default sort item when none is recorded.
     */
    private void initBottomToolbar(final View view) {
        if (mToolbarBottom == null) {
            mToolbarBottom = view.findViewById(R.id.patient_sort_toolbar_bottom);
            mToolbarBottom.setVisibility(View.VISIBLE);

            mToolbarBottom.inflateMenu(R.menu.menu_patients_bottom_filter);
            mToolbarBottom.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(final MenuItem item) {
                    if (item.getItemId() == R.id.action_sort_by_lastname_descending || item.getItemId() == R.id.action_sort_by_admitDate_ascending) {
                    } else if (item.getItemId() == R.id.action_sort_by_admitDate_ascending) {
                    }
                    filterSavedVisits(item);

                    return true;
                }
            });
            // Runs after inflateMenu so the menu's item views already exist as toolbar children to
            // be resized.
            layoutMenuItemsInToolBar();
        }
        // Defaulting to last name ascending means the first completed load is sorted by last name
        // even before the user taps a sort button.
        if (lastSelectedSortItem == null) {
            lastSelectedSortItem = mToolbarBottom.getMenu().findItem(R.id.action_sort_by_lastname_ascending);

        }
    }

    /**
     * True when the fragment has no activity or the activity is finishing; isDestroyed is only
     * queried on API 18 and later, where that method exists. It guards dialog creation and the
     * visit load.
     */
    private Boolean isActivityDestroyed() {
        FragmentActivity activity = getActivity();
        if (activity == null) {
            //if activity is dead, abort.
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
     * Stretches every ViewGroup child of the toolbar to the full screen width and gives each
     * action item an equal share of it; on a 1080-pixel wide screen with four items, each item
     * gets 270 pixels.
     */
    private void layoutMenuItemsInToolBar() {
        final Display display = this.getActivity().getWindowManager().getDefaultDisplay();
        final DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);
        int destWidth = 0;
        Toolbar.LayoutParams params;


        int childCount = mToolbarBottom.getChildCount();
        destWidth = outMetrics.widthPixels;
        params = new Toolbar.LayoutParams(destWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
        for (int i = 0; i < childCount; i++) {
            View view = mToolbarBottom.getChildAt(i);
            if (view instanceof ViewGroup) {
                view.setLayoutParams(params);
                ViewGroup child = (ViewGroup) view;
                int menuChildCount = child.getChildCount();
                // The share divides by all children of the group, but only ActionMenuItemView
                // children receive these params.
                ActionMenuView.LayoutParams menuChildItemLP = new ActionMenuView.LayoutParams(destWidth / menuChildCount, ViewGroup.LayoutParams.WRAP_CONTENT);
                for (int j = 0; j < menuChildCount; j++) {
                    View menuItem = child.getChildAt(j);
                    if (menuItem instanceof ActionMenuItemView) {
                        menuItem.setLayoutParams(menuChildItemLP);
                    }
                }
            }
        }
    }

    /**
     * A null facility is ignored. Otherwise it shows the loading dialog, points the adapter at the
     * facility, stores its id so the next onStart picks it again, and loads visits on the thread
     * pool executor so the load does not queue behind other serially executed tasks.
     */
    private void setClientFacility(final ClientFacility cf) {

        if (cf != null) {
            showSpinner();
            clientFacility = cf;
            savedPatientsListAdapter.setClientFacility(clientFacility);
            preferenceManager.setCurrentCFForPatients(cf.getClientFacilityId());
            LoadVisitsTask task = new LoadVisitsTask();
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * Building a dialog for a detached fragment or a dying activity would fail, so both cases
     * return quietly without showing anything.
     */
    private void showSpinner() {

        //If we're not added to any activity, don't show spinner
        if (!isAdded()) {
            return;
        }

        if (isActivityDestroyed()) {

            // activity is finishing, avoid crash
            return;
        }

        if (loadingDialog == null) {
            loadingDialog = new ProgressDialog(getActivity());
        }
        loadingDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        loadingDialog.setIndeterminate(true);
        loadingDialog.setMessage(getString(R.string.string_loading));
        loadingDialog.show();
    }

    /**
     * Sorts originalSavedVisits in place with Collections.sort, then gives that same list to the
     * adapter; a null or empty list is left alone and the adapter is not updated. Name sorting
     * compares last names ignoring case, and date sorting compares admission dates. For "adams"
     * against "Baker" the comparator returns -1 ascending and 1 descending.
     */
    private void sortPatientList(final MenuItem sortItem) {

//**************************SORT BY NAME*****************************************************************************************
        if (sortItem.getItemId() == R.id.action_sort_by_lastname_ascending || sortItem.getItemId() == R.id.action_sort_by_lastname_descending) {
            if (originalSavedVisits != null && originalSavedVisits.size() > 0) {
                Collections.sort(originalSavedVisits, new Comparator<Pair<Patient, Visit>>() {
                    @Override
                    public int compare(Pair<Patient, Visit> lhs, Pair<Patient, Visit> rhs) {
                        int sort = 0;
                        Patient p1 = lhs.first;
                        Patient p2 = rhs.first;
                        // A missing last name counts as the empty string, so such patients come
                        // first in ascending order and last in descending order.
                        String patient1LastName = p1.getLastName() == null ? "" : p1.getLastName();
                        String patient2LastName = p2.getLastName() == null ? "" : p2.getLastName();
                        sort = patient1LastName.compareToIgnoreCase(patient2LastName);

                        // The raw result is reduced to -1, 0 or 1, and descending order just flips
                        // its sign; ties stay 0, so the stable sort keeps their previous relative
                        // order.
                        if (sortItem.getItemId() == R.id.action_sort_by_lastname_ascending) {
                            if (sort < 0) {

                                sort = -1;
                            } else if (sort == 0) {
                                sort = 0;
                            } else {
                                sort = 1;
                            }
                        } else {
                            if (sort > 0) {
                                sort = -1;
                            } else if (sort == 0) {
                                sort = 0;
                            } else {
                                sort = 1;
                            }
                        }

                        return sort;
                    }
                });
                savedPatientsListAdapter.setPatientVisits(originalSavedVisits);
            }
        }


//**************************SORT BY DATE*****************************************************************************************
        if (sortItem.getItemId() == R.id.action_sort_by_admitDate_ascending || sortItem.getItemId() == R.id.action_sort_by_admitDate_descending) {
            if (originalSavedVisits != null && originalSavedVisits.size() > 0) {
                Collections.sort(originalSavedVisits, new Comparator<Pair<Patient, Visit>>() {
                    @Override
                    public int compare(Pair<Patient, Visit> lhs, Pair<Patient, Visit> rhs) {
                        int sort = 0;

                        Visit v1 = lhs.second;
                        Visit v2 = rhs.second;

                        Date date1Asc = v1.getAdmissionDate();
                        Date date2Asc = v2.getAdmissionDate();

                        // visits without an admission date compare as equal
                        if (date1Asc != null & date2Asc != null) {
                            // Date.compareTo orders by the underlying millisecond time, earliest
                            // first.
                            sort = v1.getAdmissionDate().compareTo(v2.getAdmissionDate());
                        }


                        if (sortItem.getItemId() == R.id.action_sort_by_admitDate_ascending) {
                            if (sort < 0) {

                                sort = -1;
                            } else if (sort == 0) {
                                sort = 0;
                            } else {

                                sort = 1;
                            }

                        } else {
                            if (sort > 0) {
                                sort = -1;
                            } else if (sort == 0) {
                                sort = 0;
                            } else {
                                sort = 1;
                            }

                        }

                        return sort;

                    }
                });
                savedPatientsListAdapter.setPatientVisits(originalSavedVisits);
            }
        }

    }

    /**
     * Restores the plain icon of the previously chosen sort item, but only while it is still
     * checked; once onPause has unchecked it, this step is skipped and its icon is left as it was.
     */
    private void updateOtherFilterButtonsState() {
        if (lastSelectedSortItem != null) {
            if (lastSelectedSortItem.isChecked()) {
                if (lastSelectedSortItem.getItemId() == R.id.action_sort_by_lastname_ascending) {
                    lastSelectedSortItem.setIcon(R.drawable.icon_lastname_sort_asc);
                } else if (lastSelectedSortItem.getItemId() == R.id.action_sort_by_lastname_descending) {
                    lastSelectedSortItem.setIcon(R.drawable.icon_lastname_sort_desc);
                } else if (lastSelectedSortItem.getItemId() == R.id.action_sort_by_admitDate_ascending) {
                    lastSelectedSortItem.setIcon(R.drawable.icon_date_sort_asc);
                } else if (lastSelectedSortItem.getItemId() == R.id.action_sort_by_admitDate_descending) {
                    lastSelectedSortItem.setIcon(R.drawable.icon_date_sort_desc);
                }
            }
        }
    }

    /**
     * Ends any selection first, then offers a single-choice dialog of facility names with the
     * current facility pre-checked. selectedIndex stays 0 when the current facility matches none
     * in the list. Tapping any entry, even the current one, reloads visits through
     * setClientFacility.
     */
    @Override
    public void clientFacilityChangeTapped() {
        finishActionMode();
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        List<String> cfNames = new ArrayList<>();
        int selectedIndex = 0;
        int i = 0;
        for (ClientFacility cf : clientFacilities) {
            cfNames.add(cf.getName());
            if (cf.equals(clientFacility)) {
                selectedIndex = i;
            }
            i++;
        }
        builder.setSingleChoiceItems(cfNames.toArray(new String[cfNames.size()]), selectedIndex, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ClientFacility clickedCF = clientFacilities.get(which);
                logger.info("Changing CF to " + clickedCF);
                dialog.dismiss();
                setClientFacility(clickedCF);
            }
        });
        builder.create().show();
    }

    /**
     * Finishing the mode leads to onDestroyActionMode, which clears the same state; the explicit
     * clears here also cover the case where no mode is open.
     */
    @Override
    public void finishActionMode() {
        if (actionMode != null) {
            actionMode.finish();
        }
        savedPatientsListAdapter.clearSelection();
        selectedVisits.clear();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injection must come first because onCreateView and onStart use the injected adapter and
        // managers.
        DependencyInjectionDelegate.getGuiComponent().inject(this);
        setHasOptionsMenu(true);
        DraftsThresholdChecker.getInstance().checkDraftsThreshold();
    }

    @Override
    public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        // Create the search view if it does not exist yet
        if (searchView == null) {
            createSearchViewInstance();
        }

        searchItem = menu.findItem(R.id.action_search);
        logger.debug("search item:" + searchItem);
        searchView.setOnQueryTextListener(this); //this menu will search the saved patient list
        // itemNewDocument is not declared here; when it exists, it is made visible on this screen.
        if (itemNewDocument != null) {
            itemNewDocument.setVisible(true);
        }

        // start with a collapsed, empty search view
        searchView.setIconifiedByDefault(true);
        searchView.setIconified(true);
        searchView.clearFocus();
        searchView.setQuery("", false);
        if (searchItem != null) {
            searchItem.collapseActionView();
        }
        ((NavActivity) getActivity()).hideSoftKeyboard();
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // Depends on the superclass call having created fragmantView and recyclerView. The
        // connectivity flag is passed to the adapter only once per view creation, and the cast
        // requires a HandleBackgroundingActivity host.
        super.onCreateView(inflater, container, savedInstanceState);
        savedPatientsListAdapter.setClientFacilityChangeListener(this);
        savedPatientsListAdapter.setPatientVisitListTapListener(this);
        savedPatientsListAdapter.setUserConnected(((HandleBackgroundingActivity) getActivity()).isUserConnected());
        recyclerView.setAdapter(savedPatientsListAdapter);
        createSearchView();

        return fragmantView;
    }

    /**
     * By this point onStop has usually nulled loadingDialog already, making this a no-op.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        hideSpinner();
    }

    /**
     * Unregistering matches the registration in onResume, so draft alerts only arrive while the
     * fragment is in the foreground. The sort item stays recorded after being unchecked, so the
     * next load still reapplies it.
     */
    @Override
    public void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(showAlertReceiver);
        //clear any selected filter and clear any active action mode
        if (lastSelectedSortItem != null) {
            lastSelectedSortItem.setChecked(false);
        }

        finishActionMode();
    }

    @Override
    public void onPrepareOptionsMenu(final Menu menu) {
        super.onPrepareOptionsMenu(menu);

        if (((NavActivity) getActivity()).isDrawerOpen()) {
            menu.clear();
        }

    }

    @Override
    public boolean onQueryTextChange(final String newText) {

        int queryLen = newText.length();

        if (queryLen == 0) {
            savedPatientsListAdapter.setPatientVisits(originalSavedVisits);
            return true;
        }

        filteredSavedVisits.clear();
        if (currentSearchConfig == null) {
            return true;
        }

        if (currentSearchConfig.getIdentifier().equals("PATIENT_NAME")) {
            for (final Pair<Patient, Visit> visitPair : originalSavedVisits) {
                Patient pat = visitPair.first;
                String firstName = pat.getFirstName() == null ? "" : pat.getFirstName();
                String lastName = pat.getLastName() == null ? "" : pat.getLastName();

                String searchFilter = lastName + " " + firstName;
                if (searchFilter.toLowerCase().startsWith(newText.trim().toLowerCase())) {
                    filteredSavedVisits.add(visitPair);
                }
            }
            savedPatientsListAdapter.setPatientVisits(filteredSavedVisits);

        } else if (currentSearchConfig.getIdentifier().equals("MRN")) {
            for (final Pair<Patient, Visit> visitPair : originalSavedVisits) {
                Patient pat = visitPair.first;
                if (pat.getMrn().toLowerCase().contains(newText.trim().toLowerCase())) {
                    filteredSavedVisits.add(visitPair);
                }
            }
            savedPatientsListAdapter.setPatientVisits(filteredSavedVisits);

        } else if (currentSearchConfig.getIdentifier().equals("VISIT_ID")) {
            for (final Pair<Patient, Visit> visitPair : originalSavedVisits) {
                Patient pat = visitPair.first;
                // VISIT_ID matches against the first visit in the patient's own visit list, not
                // the pair's visit; patients without visits or without a visit number never match.
                if (pat.getVisits() != null && pat.getVisits().size() > 0 && pat.getVisits().get(0).getVisitNumber() != null) {
                    if (pat.getVisits().get(0).getVisitNumber().toLowerCase().contains(newText.trim().toLowerCase())) {
                        filteredSavedVisits.add(visitPair);
                    }
                }
            }
            savedPatientsListAdapter.setPatientVisits(filteredSavedVisits);
        }

        return true;
    }

    @Override
    public boolean onQueryTextSubmit(final String query) {
        if (query.trim().length() > 0) {
            Bundle searchArgs = new Bundle();
            searchArgs.putString("queryText", query.trim());
            ((NavActivity) getActivity()).displayPatientSearch(null, searchArgs);
        } else {
            ((NavActivity) getActivity()).displayPatientSearch(null, null);
        }
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        ((NavActivity) getActivity()).setTitleString(preferenceManager.getPatientUIStyleName());
        IntentFilter filter = new IntentFilter(DraftsThresholdChecker.SHOW_DRAFT_ALERT);
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(showAlertReceiver, filter);
    }

    @Override
    public void onStart() {
        logger.debug("onStart");
        super.onStart();
        clientFacilities = clientFacilitiesManager.getCreateJobEnabledClientFacilities();
        Long currentCFID = preferenceManager.getCurrentCFForPatients();
        if (currentCFID.equals(-1L)) {
            currentCFID = loginManager.getCurrentUser().getCompanyId();
        }

        ClientFacility matchingCF = null;
        for (ClientFacility cf : clientFacilities) {
            if (cf.getClientFacilityId().equals(currentCFID)) {
                matchingCF = cf;
                break;
            }
        }
        if (matchingCF == null) {
            matchingCF = clientFacilities.get(0);
        }
        setClientFacility(matchingCF);
    }


    @Override
    public void onStop() {
        super.onStop();
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initBottomToolbar(view);

    }

    @Override
    public void visitLongTapped(final Patient patient, final Visit visit) {
        Pair<Patient, Visit> visitPair = Pair.create(patient, visit);
        mToolbarBottom.setVisibility(View.INVISIBLE);
        if (selectedVisits.indexOf(visitPair) == -1) {
            selectedVisits.add(visitPair);
            if (actionMode == null) {
                actionMode = ((NavActivity) getActivity()).startSupportActionMode(actionModeCallback);
            }
            actionMode.setTitle(selectedVisits.size() + " selected");
            UserSetting userSetting = DependencyInjectionDelegate
                    .getDataAccessComponent()
                    .loginManager()
                    .getCurrentUser()
                    .getSettings()
                    .get("ShowDocumentHistory");

            // Boolean.valueOf returns true only for "true" in any case, so any other value hides
            // the history item; a missing setting leaves it visible.
            if (userSetting != null && !Boolean.valueOf(userSetting.getValue())) {
                MenuItem item = actionMode.getMenu().findItem(R.id.action_mode_saved_visit_docs);
                item.setVisible(false);
            }
            // if more than one is selected. don't show the document history button
            if (selectedVisits.size() > 1) {
                actionMode.getMenu().findItem(R.id.action_mode_saved_visit_docs).setVisible(false);
            }
        }
    }

    @Override
    public void visitTapped(final Patient patient, final Visit visit) {

        finishActionMode();

        Bundle patientVisitInfo = new Bundle();
        patientVisitInfo.putLong(NewDocumentActivity.CLIENT_FACILITY, clientFacility.getClientFacilityId());
        patientVisitInfo.putSerializable(NewDocumentActivity.SELECTED_PATIENT, patient);
        patientVisitInfo.putSerializable(NewDocumentActivity.SELECTED_VISIT, visit);
        patientVisitInfo.putBoolean(NewDocumentActivity.NEED_ADT_FETCH, true);
        ((NavActivity) getActivity()).displayNewDocumentScreen(patientVisitInfo);
    }

    /**
     * Deletes the given visits through patientManager off the main thread, then reloads the
     * facility's list with true as the second argument. The new list replaces originalSavedVisits,
     * the last sort is reapplied and a snackbar reports the count. It runs on the default
     * AsyncTask executor.
     */
    private class DeleteVisitsTask extends AsyncTask<List<Pair<Patient, Visit>>, Void, List<Pair<Patient, Visit>>> {

        /**
         * Written in doInBackground and read in onPostExecute; AsyncTask makes the background
         * write visible on the main thread.
         */
        int deletedCount;

        @Override
        protected List<Pair<Patient, Visit>> doInBackground(final List<Pair<Patient, Visit>>... visitsList) {

            Thread.currentThread().setName(DeleteVisitsTask.class.getSimpleName());
            logger.info("Will delete: " + visitsList[0]);
            List<Pair<Patient, Visit>> visits = visitsList[0];
            deletedCount = visits.size();
            filteredSavedVisits.remove(visits);
            patientManager.deleteSavedPatientVisit(visits, clientFacility);
            return patientManager.getSavedPatientVisits(clientFacility, true);
        }

        @Override
        protected void onPostExecute(final List<Pair<Patient, Visit>> pairs) {

            // If the fragment is detached, the reloaded list is discarded and no message is shown.
            if (!isAdded()) {
                return;
            }
            // Because originalSavedVisits is a copy, the later in-place sort leaves the returned
            // list untouched; the adapter first gets the unsorted list and then the sorted copy
            // through filterSavedVisits.
            originalSavedVisits = new ArrayList<>(pairs);
            savedPatientsListAdapter.setPatientVisits(pairs);
            hideSpinner();
            String message;
            if (deletedCount == 1) {
                message = getString(R.string.d_visit_deleted, 1);
            } else {
                message = getString(R.string.d_visit_deleted, deletedCount);
            }
            Snackbar.make(getActivity().findViewById(android.R.id.content), message, Snackbar.LENGTH_LONG).show();
            if (lastSelectedSortItem != null) {
                // Looks the item up again by id in the toolbar's current menu, so the checked
                // state and icon are changed on the live menu item.
                lastSelectedSortItem = mToolbarBottom.getMenu().findItem(lastSelectedSortItem.getItemId());
                filterSavedVisits(lastSelectedSortItem);
            }
        }
    }

    /**
     * Inflates the contextual menu when the mode starts; onPrepareActionMode returns false because
     * the menu is never changed after that.
     */
    private ActionMode.Callback actionModeCallback = new ActionMode.Callback() {
        @Override
        public boolean onCreateActionMode(final ActionMode mode, final Menu menu) {

            MenuInflater inflater = mode.getMenuInflater();
            inflater.inflate(R.menu.saved_patients_action_mode_menu, menu);
            return true;
        }

        @Override
        public boolean onPrepareActionMode(final ActionMode mode, final Menu menu) {
            return false;
        }

        @Override
        public boolean onActionItemClicked(final ActionMode mode, final MenuItem item) {
            // The task gets a copy of selectedVisits because finishActionMode below clears that
            // list while the task may still be reading it.
            if (item.getItemId() == R.id.action_mode_saved_visit_delete) {
                showSpinner();
                //delete
                List<Pair<Patient, Visit>> deletedVisits = new ArrayList<>(selectedVisits);
                DeleteVisitsTask deleteVisitsTask = new DeleteVisitsTask();
                deleteVisitsTask.execute(deletedVisits); //delete all
            } else if (item.getItemId() == R.id.action_mode_saved_visit_docs) {
                Bundle args = new Bundle();

                // Only the first selection is used, since the history item is hidden whenever more
                // than one visit is selected. The new Patient copies the source fields but carries
                // only the selected visit in its visit list.
                Patient sourcePat = selectedVisits.get(0).first;

                Patient pat = new Patient(sourcePat.getPatientId(),
                        sourcePat.getAge(), // add age from source to the new patient.
                        sourcePat.getDateOfBirth(),
                        sourcePat.getFirstName(),
                        sourcePat.getLastName(),
                        sourcePat.getMiddleName(),
                        sourcePat.getGender(),
                        sourcePat.getMrn(),
                        new ArrayList(Arrays.asList(selectedVisits.get(0).second)));
                args.putSerializable("selected_patient", pat);
                FragmentManager fragMan = getActivity().getSupportFragmentManager();
                HistoricalDocumentListFragment fragment = new HistoricalDocumentListFragment();
                fragment.setArguments(args);
                fragment.show(fragMan, "history");

            }
            // Every action, delete or history, closes the mode and clears the selection
            // afterwards.
            finishActionMode();
            return true;
        }

        @Override
        public void onDestroyActionMode(final ActionMode mode) {
            mToolbarBottom.setVisibility(View.VISIBLE);
            savedPatientsListAdapter.clearSelection();
            selectedVisits.clear();
            actionMode = null;
        }
    };

    /**
     * Active only between onResume and onPause; each broadcast asks the drafts checker to show its
     * alert with this fragment.
     */
    private BroadcastReceiver showAlertReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            logger.debug("Received notification that the draft need to be looked at.");
            DraftsThresholdChecker.getInstance().showAlert(SavedPatientFragment.this);
        }
    };

    /**
     * onPreExecute cancels the task when the activity is gone, and doInBackground returns an empty
     * list in that case; otherwise it passes the activity's connectivity flag into the load.
     * onPostExecute ignores results for a detached fragment; otherwise it hides the dialog, stores
     * a copy of the visits and reapplies the last sort.
     */
    private class LoadVisitsTask extends AsyncTask<Void, Void, List<Pair<Patient, Visit>>> {

        @Override
        protected List<Pair<Patient, Visit>> doInBackground(final Void... params) {
            Thread.currentThread().setName(LoadVisitsTask.class.getSimpleName());
            logger.info("Activity:" + getActivity());
            logger.info("ClientFacility in SavedPatient:" + String.valueOf(clientFacility));
            if (isActivityDestroyed()) {
                return new ArrayList<>();
            }
            return patientManager.getSavedPatientVisits(clientFacility, ((HandleBackgroundingActivity) getActivity()).isUserConnected());
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            logger.info("GetSavedPatientVisitListTask started");
            if (isActivityDestroyed()) {
                logger.info("GetSavedPatientVisitListTask cancelled");
                // A task cancelled this early skips onPostExecute, so the adapter is not updated.
                cancel(true);
            }
        }

        @Override
        protected void onPostExecute(final List<Pair<Patient, Visit>> patientVisits) {
            if (!isAdded()) {
                return;
            }
            hideSpinner();
            logger.debug("onPostExecute");
            originalSavedVisits = new ArrayList<>(patientVisits);
            savedPatientsListAdapter.setPatientVisits(patientVisits);
            // Same re-lookup as after a delete, so a freshly loaded list comes up already sorted
            // in the user's chosen order.
            if (lastSelectedSortItem != null) {
                lastSelectedSortItem = mToolbarBottom.getMenu().findItem(lastSelectedSortItem.getItemId());
                filterSavedVisits(lastSelectedSortItem);
            }
        }
    }
}
