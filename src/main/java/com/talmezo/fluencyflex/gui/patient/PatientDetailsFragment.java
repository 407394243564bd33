/*
 * Shows one patient and that patient's visits in a vertical list through an injected adapter.
 * Visits admitted after the current time are hidden when the future-visits preference is off.
 * Tapping the patient or a visit ends any selection and asks the hosting NavActivity to open the
 * new-document screen with the facility id, the patient, the visit if one was tapped, and a flag
 * to refetch ADT data. Long taps collect visits into a selection shown in a contextual action bar.
 * Its save item copies that selection and saves each visit on a background pool thread, then
 * reports the count in a snackbar. Dependencies are injected in onCreate, and onCreateView relies
 * on them and on the arguments read there.
 */
package com.talmezo.fluencyflex.gui.patient;

import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.view.ActionMode;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.Snackbar;
import com.talmezo.fluencyflex.DependencyInjectionDelegate;
import com.talmezo.fluencyflex.R;
import com.talmezo.fluencyflex.beans.ClientFacility;
import com.talmezo.fluencyflex.beans.Patient;
import com.talmezo.fluencyflex.beans.Visit;
import com.talmezo.fluencyflex.data_access.ClientFacilitiesManager;
import com.talmezo.fluencyflex.data_access.PatientManager;
import com.talmezo.fluencyflex.data_access.PreferenceManager;
import com.talmezo.fluencyflex.gui.BaseFragment;
import com.talmezo.fluencyflex.gui.common.ActionModeDisplayer;
import com.talmezo.fluencyflex.gui.document.NewDocumentActivity;
import com.talmezo.fluencyflex.gui.navigation.NavActivity;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This fragment lists a patient and the patient's visits.
 */
public class PatientDetailsFragment extends BaseFragment implements PatientListTapListener, PatientVisitListTapListener, ActionModeDisplayer {

   private static final Logger logger = LoggerFactory.getLogger(PatientDetailsFragment.class.getSimpleName());
   /**
    * Given Patient
    */
   private Patient patient;
   /**
    * Facility id taken from the arguments; it is forwarded to the new-document screen and is used
    * to look up the facility both for display and for saving visits.
    */
   private Long clientFacilityId;
   private RecyclerView recyclerView;

   /********** Selection CABs ********/
   private List<Visit> selectedVisits = new ArrayList<>();
   /**
    * Non-null only while the contextual bar is showing; visitLongTapped starts a new mode only
    * when this is null.
    */
   private ActionMode actionMode;
   private ActionMode.Callback actionModeCallback = new ActionMode.Callback() {
      @Override
      public boolean onCreateActionMode(ActionMode mode, Menu menu) {
         // Returning true after inflating the menu lets the mode appear.
         mode.getMenuInflater().inflate(R.menu.patient_visit_action_mode_menu, menu);

         return true;
      }

      @Override
      public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
         // False tells the framework the menu was not changed, so no refresh is needed.
         return false;
      }

      @Override
      public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
         if (item.getItemId() == R.id.action_mode_visit_save) {
            // The copy matters because finishActionMode below empties selectedVisits while the
            // background task may still be iterating its list.
            List<Visit> saveVisits = new ArrayList<>(selectedVisits);
            new SaveVisitsTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, saveVisits);
         }
         // Any item click ends the mode, whether or not it was the save item.
         finishActionMode();
         return true;
      }

      @Override
      public void onDestroyActionMode(ActionMode mode) {
         // Clears the adapter's highlighting and the selection, and nulls the mode so the next
         // long tap starts a fresh one.
         patientDetailsListAdapter.clearSelection();
         selectedVisits.clear();
         actionMode = null;
      }
   };

   @Inject
   ClientFacilitiesManager clientFacilitiesManager;
   @Inject
   PatientDetailsListAdapter patientDetailsListAdapter;
   @Inject
   PatientManager patientManager;
   @Inject
   PreferenceManager preferenceManager;

   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);

      // Must run before onCreateView, which uses the adapter and all three managers.
      DependencyInjectionDelegate.getGuiComponent().inject(this);

      // load given patient
      if (getArguments() != null) {
         // Without arguments, patient and clientFacilityId stay null.
         patient = (Patient) getArguments().getSerializable(NewDocumentActivity.SELECTED_PATIENT);
         clientFacilityId = getArguments().getLong(NewDocumentActivity.CLIENT_FACILITY);
      }
   }

   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

      logger.debug("onCreateView called");

      // set listeners
      patientDetailsListAdapter.setPatientListTapListener(this);
      patientDetailsListAdapter.setPatientVisitListTapListener(this);

      // The cast requires that the root view of fragment_patient_details be a RecyclerView.
      recyclerView = (RecyclerView) inflater.inflate(R.layout.fragment_patient_details, container, false);
      recyclerView.setHasFixedSize(true);
      LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
      layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
      recyclerView.setLayoutManager(layoutManager);
      recyclerView.setAdapter(patientDetailsListAdapter);

      ClientFacility clientFacility = clientFacilitiesManager.getClientFacilityWithId(clientFacilityId);
      patientDetailsListAdapter.setClientFacility(clientFacility);

      //Display future visits is turned off, remove visits that are dated at a future time
      if (!preferenceManager.getShowFutureVisits()) {
         // Visits with no admission date are kept; only those strictly after now are dropped, so a
         // visit admitted tomorrow is hidden and one admitted earlier today is shown.
         List<Visit> pastAndPresentVisits = new ArrayList<>();
         for (Visit visit : patient.getVisits()) {
            Date currentDate = new Date();
            if (visit.getAdmissionDate() != null && visit.getAdmissionDate().after(currentDate)) {
               continue;
            }
            pastAndPresentVisits.add(visit);
         }

         // Builds a separate Patient for the adapter instead of editing the original, so the
         // patient field keeps the full visit list that SaveVisitsTask pairs with each visit.
         Patient patientToSet = new Patient(patient.getPatientId(), patient.getAge(), patient.getDateOfBirth(),
               patient.getFirstName(), patient.getLastName(), patient.getMiddleName(), patient.getGender(),
               patient.getMrn(), pastAndPresentVisits);
         patientDetailsListAdapter.setPatient(patientToSet);
      } else {
         patientDetailsListAdapter.setPatient(patient);
      }

      return recyclerView;
   }

   @Override
   public void onPause() {
      super.onPause();

      // end selection mode
      finishActionMode();
   }

   @Override
   public void onResume() {
      super.onResume();

      ((NavActivity) getActivity()).setTitleString(getActivity().getString(R.string.title_visits));
   }

   @Override
   public void finishActionMode() {
      // With no active mode only the clearing below runs, so repeated calls merely clear an
      // already empty selection.
      if (actionMode != null) {
         actionMode.finish();
      }
      //actionMode should call the onDestroyActionMode method, but just in case...
      patientDetailsListAdapter.clearSelection();
      selectedVisits.clear();
   }

   /********* PatientListTapListener ********/

   @Override
   public void patientTapped(Patient patient) {
      // Ends the selection so none is left over when the new-document screen opens.
      finishActionMode();

      // clicked on patient, start new document screen
      final Bundle args = new Bundle();

      // The boxed facility id is unboxed here for the bundle.
      args.putLong(NewDocumentActivity.CLIENT_FACILITY, clientFacilityId);
      args.putSerializable(NewDocumentActivity.SELECTED_PATIENT, patient);
      args.putBoolean(NewDocumentActivity.NEED_ADT_FETCH, true);    // always refresh ADT on patient tap

      ((NavActivity) getActivity()).displayNewDocumentScreen(args);
   }

   /********** PatientVisitListTapListener **********/

   @Override
   public void visitTapped(Patient pat, Visit visit) {

      finishActionMode();

      // clicked on visit, start new document screen
      final Bundle args = new Bundle();

      args.putLong(NewDocumentActivity.CLIENT_FACILITY, clientFacilityId);
      args.putSerializable(NewDocumentActivity.SELECTED_PATIENT, pat);
      // Unlike patientTapped, this also passes the tapped visit.
      args.putSerializable(NewDocumentActivity.SELECTED_VISIT, visit);
      args.putBoolean(NewDocumentActivity.NEED_ADT_FETCH, true);    // always refresh ADT on visit tap

      ((NavActivity) getActivity()).displayNewDocumentScreen(args);
   }

   @Override
   public void visitLongTapped(Patient pat, Visit visit) {

      //Only continue if visit has not already been added to the selection list
      if (selectedVisits.indexOf(visit) == -1) {
         selectedVisits.add(visit);
         if (actionMode == null) {
            // Starting the mode calls onCreateActionMode on the callback; the cast requires the
            // host activity to be a NavActivity.
            actionMode = ((NavActivity) getActivity()).startSupportActionMode(actionModeCallback);
         }

         //update title
         int selectedCount = selectedVisits.size();
         // For example, the third distinct visit long-tapped sets the title to "3 selected".
         actionMode.setTitle(selectedCount + " selected");
      }
   }

   // Saves all given visits of the patient for the current client facility
   private class SaveVisitsTask extends AsyncTask<List<Visit>, Void, List<Visit>> {
      /**
       * Runs on a pool thread: it looks up the facility once, saves each visit paired with the
       * patient field, and returns the same list to onPostExecute.
       */
      @Override
      protected List<Visit> doInBackground(List<Visit>... visits) {

         // The name stays on the reused pool thread after this task finishes.
         Thread.currentThread().setName(SaveVisitsTask.class.getSimpleName());

         ClientFacility clientFacility = clientFacilitiesManager.getClientFacilityWithId(clientFacilityId);

         // Only the first argument is read; the action mode callback passes exactly one list.
         List<Visit> saveVisits = visits[0];
         for (Visit visit : saveVisits) {
            patientManager.savePatientVisit(Pair.create(patient, visit), clientFacility);
         }

         return saveVisits;
      }

      @Override
      protected void onPostExecute(List<Visit> toSave) {

         // are we still attached to an Activity?
         if (!isAdded()) {
            return;
         }

         String message;
         // Both branches pass the count as text to the s_visit_saved format; one visit gives "1",
         // three give "3".
         if (toSave.size() == 1) {
            message = getString(R.string.s_visit_saved, "1");
         } else {
            message = getString(R.string.s_visit_saved, String.valueOf(toSave.size()));
         }

         // The snackbar is anchored to the activity's content view, which isAdded above ensures is
         // still reachable.
         Snackbar.make(getActivity().findViewById(android.R.id.content), message, Snackbar.LENGTH_LONG).show();
      }
   }

}
