/*
 * Edits the CC recipient list for a document, or for a caller that passes its own list, and
 * returns the result through setResult. onCreate builds the working providers list from the intent
 * extras and hands it to the list adapter. Additions come from onActivityResult, after the
 * provider search or custom CC screen, or directly from addPatientToList. Deletions come from
 * deleteProvider or from the long-press action mode. Each change sets isCCListUpdated, which
 * finishActivity reads to choose what to return; back press, the back key and the up button all
 * end there.
 */
package com.talmezo.fluencyflex.gui.document;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.view.ActionMode;

import com.talmezo.fluencyflex.DependencyInjectionDelegate;
import com.talmezo.fluencyflex.R;
import com.talmezo.fluencyflex.beans.Document;
import com.talmezo.fluencyflex.beans.Patient;
import com.talmezo.fluencyflex.beans.Physician;
import com.talmezo.fluencyflex.beans.User;
import com.talmezo.fluencyflex.beans.UserSetting;
import com.talmezo.fluencyflex.beans.Worktype;
import com.talmezo.fluencyflex.data_access.DocumentManager;
import com.talmezo.fluencyflex.data_access.DocumentUpdater;
import com.talmezo.fluencyflex.data_access.PreferenceManager;
import com.talmezo.fluencyflex.gui.HandleBackgroundingActivity;
import com.talmezo.fluencyflex.gui.common.ActionModeDisplayer;
import com.talmezo.fluencyflex.gui.common.DynamicListView;
import com.talmezo.fluencyflex.gui.schedule.AddRemoveProviderListAdapter;
import com.talmezo.fluencyflex.gui.schedule.ProviderSearchActivity;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Provides a list view of the currently selected CC recipients. Allows a user
 * to add and remove recipients, and returns the changed list (or the updated
 * document) to the calling activity.
 */
public class AddRemoveCCActivity extends HandleBackgroundingActivity implements
        ActionModeDisplayer
{
    /**
     * Filled by injection at the start of onCreate, and used by finishActivity to save the CC
     * change into the passed document.
     */
    @Inject
    DocumentManager documentManager;
    // list view that will display cc providers
    DynamicListView listView;
    /**
     * Working CC list; onCreate may replace it with a copy of the document's CC or with the
     * caller's list, and each change is followed by updateProviders so the adapter shows it.
     */
    ArrayList<Physician> providers = new ArrayList<Physician>();
    // text view that display when there are no cc providers
    TextView emptySearchTextView;
    public static int UPDATE_CC_REQUEST = 2999;
    /**
     * Set only when the intent carries a "document" extra; while it is non-null, finishActivity
     * saves the CC list into it instead of returning the bare list.
     */
    private Document originalDocument;
    @Inject
    PreferenceManager preferenceManager;
    // the action mode bar for keep track of deleted providers
    private ActionMode actionMode;
    // read from the user's RememberLastDictatedFor setting, initially
    // set to false
    private Boolean isResident = false;
    /**
     * Taken from the document, then overridden by a "selectedPatient" extra if present;
     * addPatientToList builds its entry from it and the adapter receives it.
     */
    private Patient selectedPatient;
    /**
     * Providers marked by long press while the action mode is open; emptied after a delete or when
     * the mode is dismissed.
     */
    List<Physician> providersToDelete = new ArrayList<Physician>();
    /**
     * Changed flag that decides which result finishActivity sends; set by every add, replace or
     * delete path and never cleared.
     */
    Boolean isCCListUpdated = false;
    private static final Logger logger = LoggerFactory.getLogger(
            AddRemoveCCActivity.class.getSimpleName());
    private boolean selectedProvider = false;
    /**
     * Set by showSearchProvider before launching a search or custom screen, copied into the next
     * provider added in onActivityResult, then reset to false.
     */
    private Boolean isAddressee = false;
    Worktype worktype;
    private boolean alertIsShowing = false;
    /**
     * Read from the intent and forwarded to the adapter and to every AddCustomCCActivity launch.
     */
    private boolean showCCTelFax = false;

    // triggered when user has finished adding cc's
    private void finishActivity()
    {
        Intent request = new Intent();

        // Three outcomes: with a document the list is saved and the updated document returned as
        // "updatedDocument"; without one the list itself is returned as "changedCCList"; with no
        // change only ccListChanged=false is sent.
        if (isCCListUpdated && originalDocument != null) {
            DocumentUpdater documentUpdater = DependencyInjectionDelegate.getDataAccessComponent()
                    .documentUpdater();
            // The updater is prepared with the document's local id before the CC list is set on
            // it, and updateDocument then returns the saved document for the caller.
            documentUpdater.prepare(originalDocument.getLocalDocumentId());
            documentUpdater.setCc(providers);
            request.putExtra("updatedDocument", documentManager.updateDocument(documentUpdater));
            request.putExtra("ccListChanged", true);
        }
        else if (isCCListUpdated) {
            request.putExtra("ccListChanged", true);
            request.putExtra("changedCCList", providers);
        }
        else {
            request.putExtra("ccListChanged", false);
        }
        // RESULT_OK is sent in every case, so callers must read the ccListChanged extra to know
        // whether anything changed.
        setResult(RESULT_OK, request);
        logger.debug("finishing activity");
        finish();
    }


    /**
     * Adds the provider returned from the provider search or the custom CC
     * screen to the list, or replaces an edited custom provider.
     */
    @Override
    public void onActivityResult(int requestCode,
            int resultCode, Intent intent)
    {
        super.onActivityResult(requestCode, resultCode, intent);
        logger.debug("onActivityResult:" + requestCode + "," + resultCode);
        // Both the provider search and the custom CC screen return the chosen provider under
        // "selectedProvider", so one branch handles both request codes.
        if (requestCode == ProviderSearchActivity.SEARCH_REQUEST ||
                requestCode == AddCustomCCActivity.ADD_CUSTOM_CC_REQUEST) {
            if (resultCode == RESULT_OK) {
                Physician provider = (Physician) intent
                        .getSerializableExtra("selectedProvider");
                // A provider not yet in the list is rebuilt field by field so that its addressee
                // flag comes from isAddressee rather than from the returned object.
                if (providers != null && !providers.contains(provider)) {
                    Physician providerToAdd = new Physician(provider.getUserId(),
                            provider.getAccessCode(), provider.getAddressLine1(),
                            provider.getAddressLine2(), provider.getAddressLine3(),
                            provider.getAddressLine4(), provider.getClientUserCode(),
                            provider.getCountry(), provider.getCredentials(),
                            provider.getEmail(), provider.getExternalESignFlag(),
                            provider.getFax(), provider.getTelephone(),
                            provider.getFirstName(), provider.getLastName(),
                            provider.getMiddleInitial(), provider.getMnemonic(),
                            provider.getPostalCode(), provider.getPrefix(),
                            provider.getResidentFlag(), provider.getSpelling(),
                            provider.getSuffix(), provider.getSpecialty(),
                            provider.getAuto(), isAddressee, provider.getSignatureTimestamp(),
                            provider.getIsPatient(), provider.getCapacity(), provider.getCapacityDescription(),
                            provider.getIsCustom());

                    providers.add(providerToAdd);
                    ((AddRemoveProviderListAdapter) listView.getAdapter())
                            .updateProviders(providers);
                    // Resetting the flag keeps a later plain search from marking its provider as
                    // an addressee.
                    isAddressee = false;
                    isCCListUpdated = true;
                }
                else if (providers != null && providers.contains(provider) && provider.getIsCustom()) {
                    providers.remove(provider);
                    providers.add(provider);
                    ((AddRemoveProviderListAdapter) listView.getAdapter())
                            .updateProviders(providers);
                    isAddressee = false;
                    isCCListUpdated = true;

                }
                else {
                    // An equal provider that is not custom is left as it is.
                    logger.debug("provider already in list");
                }
            }
        }
    }


    @Override
    public void onBackPressed()
    {
        logger.debug("Calling onBackPressed");
        finishActivity();

    }


    /** Allows activity to set up view and initial adapter set up. */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        logger.debug("onCreate called");
        super.onCreate(savedInstanceState);
        // Injection has to run before preferenceManager and documentManager are used later in this
        // method and in finishActivity.
        DependencyInjectionDelegate.getGuiComponent().inject(this);
        setContentView(R.layout.activity_add_remove_cc);
        emptySearchTextView = (TextView) findViewById(R.id.empty_list_item);
        listView = (DynamicListView) findViewById(R.id.provider_listView);
        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        if (extras != null) {
            logger.debug("extras:"+extras.keySet());
        }
        if (extras != null && extras.containsKey("document")) {
            originalDocument = (Document) intent.getSerializableExtra("document");
            logger.debug("document:"+originalDocument);
            // The CC list is copied into a new ArrayList, so edits stay off the document until
            // finishActivity saves them; a null or empty CC keeps the initial empty list.
            if (originalDocument.getCc() != null && originalDocument.getCc().size() > 0) {
                providers = new ArrayList<Physician>(originalDocument.getCc());
            }
            if (originalDocument != null) {
                selectedPatient = originalDocument.getPatient();
            }
        }
        if (extras != null && extras.containsKey("selectedProvider")) {
            selectedProvider = true;
        }
        if (extras != null && extras.containsKey("selectedPatient")) {
            // Read after the document, so this extra wins over the document's patient.
            selectedPatient = (Patient) extras.getSerializable("selectedPatient");
        }
        if (extras != null && extras.containsKey("showCCTelFax")) {
            showCCTelFax = extras.getBoolean("showCCTelFax");
        }
        if (extras != null && extras.containsKey("existingCCProviders")) {
            // Replaces any list taken from the document, so a caller-supplied list wins.
            providers = (ArrayList<Physician>) intent
                    .getSerializableExtra("existingCCProviders");
        }
        User user = DependencyInjectionDelegate.getDataAccessComponent().
                loginManager().getCurrentUser();
        if (user != null) {
            UserSetting res = user.getSettings().get("RememberLastDictatedFor");
            if (res != null) {
                // parseBoolean yields true only for "true" in any letter case; any other value
                // gives false.
                isResident = Boolean.parseBoolean(res.getValue());
            }
        }
        preferenceManager.getLastSearchedProviders();
        // The document's work type takes priority over a "worktype" extra; showAlert needs one of
        // them to be set.
        if (originalDocument != null) {
            this.worktype = originalDocument.getWorktype();
        }
        else if (extras != null && extras.containsKey("worktype")) {
            this.worktype = (Worktype) extras.getSerializable("worktype");
        }

        // The adapter and the list view share the same providers instance. After a delete,
        // setItemList is called again.
        listView.setAdapter(new AddRemoveProviderListAdapter(this, providers,
                false, selectedPatient, worktype, showCCTelFax));
        listView.setItemList(providers);
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        System.out.println("finishing activity:" + keyCode + ",4");
        // Returning true consumes the back key, so it finishes through finishActivity with a
        // result instead of the default back handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finishActivity();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int id = item.getItemId();
        logger.info("option tapped : " + item.getTitle());
        // noinspection SimplifiableIfStatement
        if (id == android.R.id.home) {
            // The up button returns the same result as the back key.
            finishActivity();
            return true;
        }
        if (id == R.id.action_settings) {
            // The settings item is consumed with no action.
            return true;
        }

        return super.onOptionsItemSelected(item);
    }


    @Override
    public void onResume()
    {
        super.onResume();
        if (isFinishing()) {
            return;
        }
        logger.debug("onResume");
    }


    private void addPatientToList(Boolean isAddressee)
    {
        Physician addressee;
        // A missing patient, or one with MRN "-1", gets a placeholder named "Unknown " plus the
        // patient UI style name; otherwise the patient's first and last names are used. In both
        // cases the patient flag is true and the custom flag false, and fromDialog becomes the
        // addressee flag.
        if (selectedPatient != null && !selectedPatient.getMrn().equalsIgnoreCase("-1")) {
            addressee = new Physician("", null, null, null, null, null, null,
                    null, null, null, false, null, null,
                    selectedPatient.getFirstName(), selectedPatient.getLastName(), "",
                    null, null, null, false, null, null,
                    null, false, isAddressee, null, true, null, null,
                    false);
        }
        else {
            String unknownProvider = "Unknown " + preferenceManager.getPatientUIStyleName();

            addressee = new Physician("", "", null, null, null, null, null,
                    null, null, null, false, null, null,
                    unknownProvider, "", "", null, null, null, false, null, null, null,
                    false, isAddressee, null, true, null, null,
                    false);
        }

        // Nothing is added when the list already contains an equal entry, so repeated taps do not
        // add the patient twice.
        if (!providers.contains(addressee)) {
            providers.add(addressee);
            ((AddRemoveProviderListAdapter) listView.getAdapter())
                    .updateProviders(providers);
            isCCListUpdated = true;
        }
    }


    /**
     * Deletes the selected provider from the CC list.
     */
    public void deleteProvider(Physician selectedProvider)
    {
        if (providers != null && providers.size() > 0) {
            // Both setItemList and updateProviders are called so the list view and its adapter
            // each receive the shortened list.
            providers.remove(selectedProvider);
            listView.setItemList(providers);
            ((AddRemoveProviderListAdapter) listView.getAdapter())
                    .updateProviders(providers);
            isCCListUpdated = true;

        }

    }


    public void editCustomProvider(Physician selectedProvider)
    {
        // The edited provider comes back through onActivityResult under ADD_CUSTOM_CC_REQUEST,
        // where the custom-provider branch swaps it in.
        Intent intent = new Intent(this, AddCustomCCActivity.class);
        intent.putExtra("selectedProvider", selectedProvider);
        intent.putExtra("showCCTelFax", showCCTelFax);
        startActivityForResult(intent, AddCustomCCActivity.ADD_CUSTOM_CC_REQUEST);
    }


    // when a user performs a long press on a list item. Sets the background
    // color to the theme color, adds the provider to the list of providers
    // to delete, and starts the action mode.
    public void returnOnLongTouch(View v, Physician provider)
    {
        if (providers.size() > 0) {
            providersToDelete.add(provider);
            // The action mode is started only on the first mark; later long presses update the
            // title, e.g. a third mark shows "3 selected".
            if (actionMode == null) {
                actionMode = startSupportActionMode(actionModeCallback);
            }
            v.setBackgroundColor(getResources().getColor(R.color.appthemeflex_color));
            actionMode.setTitle(providersToDelete.size() + " selected");

        }

    }


    // in the case a list item is "un-long touched", we do the "reverse" of
    // returnOnLongTouch
    public void returnOnTouch(View v, int position, Physician provider)
    {
        v.setBackgroundColor(Color.TRANSPARENT);
        // Unmarking the last provider closes the action mode instead of showing "0 selected".
        if (providersToDelete.size() > 0) {
            providersToDelete.remove(provider);
            if (providersToDelete.size() > 0) {
                actionMode.setTitle(providersToDelete.size() + " selected");

            }
            else {
                finishActionMode();
            }
        }

    }


    /**
     * Inflate contextual menu when a contact is selected.
     */
    private ActionMode.Callback actionModeCallback = new ActionMode.Callback() {

        // Called when the action mode is created; startSupportActionMode() was
        // called
        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu)
        {
            // Inflate a menu resource providing context menu items
            MenuInflater inflater = mode.getMenuInflater();
            inflater.inflate(R.menu.delete_cc_action_mode_menu, menu);
            return true;
        }


        // Called each time the action mode is shown. Always called after
        // onCreateActionMode, but
        // may be called multiple times if the mode is invalidated.
        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu)
        {

            return false; // Return false if nothing is done

        }


        // Called when the user selects a contextual menu item
        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item)
        {
            // Only the delete item removes the marked providers and marks the list changed; any
            // other item just closes the mode.
            if (item.getItemId() == R.id.action_mode_saved_visit_delete) {

                for (Physician provider : providersToDelete) {
                    providers.remove(provider);
                }
                providersToDelete.clear();
                isCCListUpdated = true;
            }
            // Closing the mode triggers onDestroyActionMode, which finds the marks already cleared
            // after a delete.
            finishActionMode();
            ((AddRemoveProviderListAdapter) listView.getAdapter()).
                    updateProviders(providers);
            return true;
        }


        // Called when the user exits the action mode
        @Override
        public void onDestroyActionMode(ActionMode mode)
        {
            // When the mode is dismissed without deleting, the marks are dropped and the adapter
            // is notified so the rows redraw.
            if (providersToDelete != null && providersToDelete.size() > 0) {
                providersToDelete.clear();
                ((AddRemoveProviderListAdapter) listView.getAdapter()).notifyDataSetChanged();
                ((AddRemoveProviderListAdapter) listView.getAdapter()).notifyDataSetChanged();
                mode.finish();
            }
            // Clearing the field lets the next long press start a new action mode.
            actionMode = null;

        }

    };


    @Override
    public void finishActionMode()
    {
        // Does nothing when no action mode is open.
        if (actionMode != null) {
            actionMode.finish();
            actionMode = null;
        }

    }


    /**
     * Adds the patient to the CC list, or opens the custom CC screen or the
     * provider search.
     */
    public void showSearchProvider(Boolean fromDialog, Boolean fromPatient, Boolean custom)
    {
        // For the patient, fromDialog is passed straight to addPatientToList; otherwise it is kept
        // in isAddressee for onActivityResult to apply to whatever provider comes back.
        if (fromPatient) {
            addPatientToList(fromDialog);
        }
        else {
            if (fromDialog) {
                isAddressee = true;
            }
            else {
                isAddressee = false;
            }
            if (custom) {
                Intent intent = new Intent(this, AddCustomCCActivity.class);
                intent.putExtra("showCCTelFax", showCCTelFax);
                startActivityForResult(intent, AddCustomCCActivity.ADD_CUSTOM_CC_REQUEST);
            }
            else {
                Intent intent = new Intent(this, ProviderSearchActivity.class);
                startActivityForResult(intent, ProviderSearchActivity.SEARCH_REQUEST);
            }
        }

    }


    public void updatedProviderList(ArrayList<Physician> providers)
    {
        // Takes over the caller's list instance and marks it changed; the adapter is not refreshed
        // here.
        this.providers = providers;
        this.isCCListUpdated = true;
    }


    public void showAlert()
    {
        // Keeps a second dialog from stacking. The OK button or cancelling the dialog clears the flag.
        if (alertIsShowing) {
            return;
        }
        alertIsShowing = true;
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setPositiveButton(getString(R.string.string_ok),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id)
                    {
                        alertIsShowing = false;
                    }
                });
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog)
            {
                alertIsShowing = false;
            }
        });
        // The exceed_max_addressee text is filled with the work type's maximum addressee count.
        builder.setMessage(String.format(
                getString(R.string.exceed_max_addressee),
                worktype.getMaxAddressees().toString()));
        builder.show();
    }
}
