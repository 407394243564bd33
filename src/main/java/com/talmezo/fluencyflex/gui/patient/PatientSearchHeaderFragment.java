/*
 * Builds the patient-search header: a row of search-scope buttons plus an action-bar SearchView
 * whose hint and keyboard type follow the chosen scope. createSearchView picks a client facility
 * from the create-job-enabled list, or from all facilities when that list is empty, preferring the
 * facility saved in preferences or else the user's company id, and hands it to setClientFacility.
 * setClientFacility gathers the facility's search fields, keeps up to three in id order, rebuilds
 * the buttons and clicks one of them so the search view is configured at once. The injected
 * managers are set in onCreate before any of this runs, and onStart rebuilds the buttons for the
 * current facility each time the fragment starts.
 */
package com.talmezo.fluencyflex.gui.patient;

import android.app.ProgressDialog;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.InputType;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuItemCompat;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.talmezo.fluencyflex.DependencyInjectionDelegate;
import com.talmezo.fluencyflex.R;
import com.talmezo.fluencyflex.beans.ADTDisplayDataType;
import com.talmezo.fluencyflex.beans.ADTSearchConfig;
import com.talmezo.fluencyflex.beans.ADTSearchField;
import com.talmezo.fluencyflex.beans.ClientFacility;
import com.talmezo.fluencyflex.beans.Hl7Identifier;
import com.talmezo.fluencyflex.beans.User;
import com.talmezo.fluencyflex.beans.UserSetting;
import com.talmezo.fluencyflex.data_access.ClientFacilitiesManager;
import com.talmezo.fluencyflex.data_access.LoginManager;
import com.talmezo.fluencyflex.data_access.PatientManager;
import com.talmezo.fluencyflex.data_access.PreferenceManager;
import com.talmezo.fluencyflex.gui.BaseFragment;
import com.talmezo.fluencyflex.gui.document.DraftsThresholdChecker;
import com.talmezo.fluencyflex.gui.navigation.NavActivity;
import com.simplecityapps.recyclerview_fastscroll.views.FastScrollRecyclerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Fragment whose scope buttons and shared SearchView carry the state (current facility, config and
 * field) that patient searches use.
 */
public class PatientSearchHeaderFragment extends BaseFragment {
    private static final Logger logger = LoggerFactory.getLogger(PatientSearchHeaderFragment.class.getSimpleName());

    @Inject
    ClientFacilitiesManager clientFacilitiesManager;

    @Inject
    PreferenceManager preferenceManager;

    @Inject
    LoginManager loginManager;

    @Inject
    PatientManager patientManager;

    /**
     * Inflated once and cached, so onCreateView returns the same view with its recycler view and
     * scope buttons on later calls.
     */
    protected View fragmantView;

    protected FastScrollRecyclerView recyclerView;

    protected LinearLayout searchScopeLayout;

    /**
     * Buttons now in searchScopeLayout; setClientFacility removes each from the layout before
     * clearing the list and building new ones.
     */
    protected List<Button> scopeButtons = new ArrayList<>();

    protected SearchView searchView;

    protected MenuItem itemNewDocument;

    protected List<ClientFacility> clientFacilities;

    protected ClientFacility clientFacility;

    /**
     * Id of the field whose button was last applied; the click handler returns early on a match,
     * so tapping the selected scope again keeps the typed query.
     */
    protected int previousSearchScope = -1;

    protected String searchQueryText = "";

    /**
     * Set by a scope button click to the tapped config; currentSearchField below is set to its
     * field at the same time.
     */
    protected ADTSearchConfig currentSearchConfig;

    protected ADTSearchField currentSearchField;

    protected ProgressDialog searchingDialog;
    /**
     * Config identifier, such as "MRN" or "VISIT_ID", whose button setClientFacility clicks
     * instead of the saved scope's button.
     */
    private String autoSearchConfig = null;

    /**
     * Chooses the facility for patient search and applies it; the caller must be attached to a
     * NavActivity, which this casts to without a check.
     */
    protected void createSearchView() {

        logger.info("createSearchView called");

        // Prefer facilities that can create jobs; when there are none, fall back to
        // getClientFacilities(true).
        clientFacilities = clientFacilitiesManager.getCreateJobEnabledClientFacilities();

        Long currentCf = preferenceManager.getCurrentCFForPatients();

        logger.debug("Current facility in preference:" + currentCf);


        logger.info("Client facilities list count:" + clientFacilities.size());

        if (clientFacilities.size() == 0) {
            clientFacilities = clientFacilitiesManager.getClientFacilities(true);
        }

        Long companyId = null;
        // -1 marks that no facility was saved for patient search yet, so the user's company id is
        // used instead; a null company id sends the user to the login screen and finishes the
        // activity.
        if(currentCf.equals(-1L)){
            // has not been previously set
            companyId = loginManager.getCurrentUser().getCompanyId();
            if (null == companyId) {
                logger.info("the companyId for the current user is lost");
                ((NavActivity) getActivity()).showLoginScreen(true);
                getActivity().finish();
            }
        } else {
            companyId = currentCf;
        }

        ClientFacility cf = null;
        // use the matching facility if one is available

        for (ClientFacility c : clientFacilities) {
            if (c.getClientFacilityId().equals(companyId)) {
                cf = c;
                break;
            }
        }

        // With no match the first facility is used; with an empty list the user is sent to login,
        // and cf stays null, which setClientFacility ignores.
        if (cf == null) {
            // set any one of the cf available , if available
            if (clientFacilities.size() > 0 && clientFacilities.get(0) != null) {
                cf = clientFacilities.get(0);
            } else {
                logger.info("the companyId for the current user is not configured");
                ((NavActivity) getActivity()).showLoginScreen(true);
                getActivity().finish();
            }

        }
        // updateView true forces the buttons to be rebuilt even when this facility is already
        // current.
        setClientFacility(cf, true);
        ((NavActivity) getActivity()).hideSoftKeyboard();

    }

    /**
     * Builds the SearchView with the action bar's themed context; its hint is the default hint
     * plus the patient UI style name, so "Search" and "Patient" give "Search Patient".
     */
    protected void createSearchViewInstance() {
        logger.info("createSearchViewInstance called");
        searchView = new SearchView(((NavActivity)getActivity()).getSupportActionBar().getThemedContext());
        searchView.setGravity(Gravity.FILL_HORIZONTAL);
        searchView.setSubmitButtonEnabled(false);
        searchView.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        String queryHint = searchView.getQueryHint().toString();
        queryHint = queryHint.concat(" " + preferenceManager.getPatientUIStyleName());
        searchView.setQueryHint(queryHint);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Injection comes before anything else because every later callback uses the injected
        // managers.
        DependencyInjectionDelegate.getGuiComponent().inject(this);

        // Without this, onCreateOptionsMenu below is not called for this fragment.
        setHasOptionsMenu(true);
        DraftsThresholdChecker.getInstance().checkDraftsThreshold();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        logger.info("onCreateOptionsMenu called");
        super.onCreateOptionsMenu(menu, inflater);
        // While the navigation drawer is open the search item is not added.
        if (((NavActivity)getActivity()).isDrawerOpen()) {
            return;
        }
        ((NavActivity)getActivity()).hideSoftKeyboard();
        // hide the menu for new document
        itemNewDocument = menu.findItem(R.id.action_new_document);
        if(itemNewDocument!=null){
            itemNewDocument.setVisible(false);
        }

        inflater.inflate(R.menu.menu_patient_search, menu);
        // Attach the search view to the search action
        MenuItem searchItem = menu.findItem(R.id.action_search);
        MenuItemCompat.setShowAsAction(searchItem, MenuItem.SHOW_AS_ACTION_ALWAYS);

        // The shared searchView becomes the search item's action view, so the hint and input type
        // set by scope clicks show in the action bar.
        MenuItemCompat.setActionView(searchItem, searchView);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        logger.info("onCreateView called: " + savedInstanceState);

        // On later calls the cached view is reused as is, and the list setup is not redone.
        if (fragmantView == null) {
            // Inflate the layout for this fragment
            fragmantView = inflater.inflate(R.layout.fragment_patient_search, container, false);
            searchScopeLayout = (LinearLayout) fragmantView.findViewById(R.id.layout_search_scopes);
            recyclerView = (FastScrollRecyclerView) fragmantView.findViewById(R.id.patient_search_list_view);
            recyclerView.setHasFixedSize(true);
            LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
            layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            recyclerView.setLayoutManager(layoutManager);
        }

        // Encounter is checked second, so when both preferences are set autoSearchConfig ends as
        // "VISIT_ID"; for example MRN "123" and encounter "456" give "VISIT_ID".
        String autoSearchValue = preferenceManager.getAutoSearchMrn();
        if(autoSearchValue!=null && autoSearchValue.length()>0){
            setAutoSearchConfig("MRN");
        }

        autoSearchValue = preferenceManager.getAutoSearchEncounter();
        if(autoSearchValue!=null && autoSearchValue.length()>0){
            setAutoSearchConfig("VISIT_ID");
        }

        return fragmantView;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        // The same auto-search checks run again here so the rebuild below uses the values the
        // preferences hold at start.
        String autoSearchValue = preferenceManager.getAutoSearchMrn();
        if(autoSearchValue!=null && autoSearchValue.length()>0){
            setAutoSearchConfig("MRN");
        }

        autoSearchValue = preferenceManager.getAutoSearchEncounter();
        if(autoSearchValue!=null && autoSearchValue.length()>0){
            setAutoSearchConfig("VISIT_ID");
        }
        // Forces a rebuild of the buttons for the current facility; it does nothing until a
        // facility has been chosen, since null is ignored.
        setClientFacility(clientFacility, true);
        super.onStart();
    }

    public void setAutoSearchConfig(String identifier) {
        autoSearchConfig = identifier;
    }

    /**
     * Makes a facility current, saves its id, and rebuilds the scope buttons from its search
     * configs; searchConfigs and searchFields below are parallel lists whose entry i forms button
     * i.
     */
    protected void setClientFacility(final ClientFacility clientFacilityToSet,
                                     boolean updateView) {
        logger.info("setClientFacility called");
        logger.info("clientFacilityToSet:"+clientFacilityToSet);

        // A null facility is ignored; the same facility is ignored unless updateView forces the
        // rebuild.
        if (clientFacilityToSet == null || (!updateView && clientFacilityToSet.equals(this.clientFacility))) {
            // nothing to set, or same client facility
            return;
        }

        this.clientFacility = clientFacilityToSet;
        // Saved so createSearchView picks this facility again on its next run.
        preferenceManager.setCurrentCFForPatients(clientFacilityToSet.getClientFacilityId());
        logger.info("Client Facility:"+clientFacility);

        // get top 3 search fields for the client facility

        // update search scope buttons
        ADTSearchConfig patientNameSearchConfig = null;
        List<ADTSearchField> fields = new ArrayList<>();
        // From the PATIENT_NAME config only its lowest-id field is kept, while every other config
        // adds all of its fields.
        for (ADTSearchConfig config : clientFacility.getSearchConfigs()) {
            if (config.getIdentifier().equals("PATIENT_NAME")) {
                // get first field
                if (config.getSearchFields() != null && !config.getSearchFields().isEmpty()) {
                    List<ADTSearchField> nameFields = new ArrayList<>(config.getSearchFields());
                    Collections.sort(nameFields, new Comparator<ADTSearchField>() {
                        @Override
                        public int compare(ADTSearchField lhs, ADTSearchField rhs) {
                            return lhs.getId().compareTo(rhs.getId());
                        }
                    });
                    ADTSearchField firstNameField = nameFields.get(0);
                    patientNameSearchConfig = config;
                    fields.add(firstNameField);
                }
            } else if (config.getSearchFields() != null) {
                fields.addAll(config.getSearchFields());
            }
        }
        // Scopes are taken from the front of this ascending-id list, so the lowest field ids get
        // buttons.
        Collections.sort(fields, new Comparator<ADTSearchField>() {
            @Override
            public int compare(ADTSearchField lhs, ADTSearchField rhs) {
                return lhs.getId().compareTo(rhs.getId());
            }
        });
        // With more than three fields, this is 3. Otherwise it is the config count, capped at the
        // field count. For example, 2
        // configs holding 3 fields give 2 scopes.
        int numberOfSearchScopes = (fields.size() > 3) ? 3 : Math.min(fields.size(), clientFacility.getSearchConfigs().size());
        List<ADTSearchConfig> searchConfigs = new ArrayList<>();
        List<ADTSearchField> searchFields = new ArrayList<>();


        // With no fields three configs are built here in the order ID, Name, billing number, the
        // Name scope using the last-name field; numberOfSearchScopes stays 0, so the loop below
        // adds nothing, and the name swap is skipped because patientNameSearchConfig can only be
        // set when fields is not empty.
        if(0 == numberOfSearchScopes){
            logger.info("fabricating search config and search fields - no search config for selected facility");

            // hardcoding it to match patient id, last name and visit number
            ADTSearchField mrnSearchField  = new ADTSearchField(
                    7,
                    "Medical Record Number",
                    ADTDisplayDataType.Decimal,
                    new Hl7Identifier("PID", 3, 1));

            ADTSearchField lastNameField = new ADTSearchField(
                    3,
                    "Last name",
                    ADTDisplayDataType.String,
                    new Hl7Identifier("PID", 5, 1));


            ADTSearchField firstNameField = new ADTSearchField(
                    4,
                    "First name",
                    ADTDisplayDataType.String,
                    new Hl7Identifier("PID", 5, 2));

            ADTSearchField visitNumberField = new ADTSearchField(
                    1,
                    "Search Billing Number",
                    ADTDisplayDataType.String,
                    new Hl7Identifier("ZSH", 5, 1));


            List<ADTSearchField> nameSearchFields = new ArrayList<>();
            nameSearchFields.add(lastNameField);
            nameSearchFields.add(firstNameField);

            ADTSearchConfig nameSearchConfig =
                    new ADTSearchConfig(preferenceManager.getPatientUIStyleName()+" Name", "PATIENT_NAME", nameSearchFields);

            List<ADTSearchField> mrnSearchFields = new ArrayList<>();
            mrnSearchFields.add(mrnSearchField);
            ADTSearchConfig mrnSearchConfig =
                    new ADTSearchConfig(preferenceManager.getPatientUIStyleName()+" ID", "MRN", mrnSearchFields);

            List<ADTSearchField> visitNumberSearchFields = new ArrayList<>();
            visitNumberSearchFields.add(visitNumberField);
            ADTSearchConfig visitSearchConfig =
                    new ADTSearchConfig("Search Billing Number", "VISIT_ID", visitNumberSearchFields);

            searchConfigs.add(mrnSearchConfig);
            searchConfigs.add(nameSearchConfig);
            searchConfigs.add(visitSearchConfig);

            searchFields.add(mrnSearchField);
            searchFields.add(lastNameField);
            searchFields.add(visitNumberField);
        }
        Boolean patientNameIncluded = false;
        // Each of the first numberOfSearchScopes fields is paired with the first config whose list
        // contains it (matched with equals); the break keeps one config per field, and a field no
        // config holds adds no button.
        for (int i = 0; i < numberOfSearchScopes; i++) {
            ADTSearchField field = fields.get(i);
            for (ADTSearchConfig config : clientFacility.getSearchConfigs()) {
                if (config.getSearchFields() != null && config.getSearchFields().indexOf(field) != -1) {
                    searchConfigs.add(config);
                    searchFields.add(field);
                    if (config.getIdentifier().equals("PATIENT_NAME")) {
                        patientNameIncluded = true;
                    }
                    break;
                }
            }
        }

        // add patientname search field if not included
        if (!patientNameIncluded && patientNameSearchConfig != null && patientNameSearchConfig.getSearchFields().size() > 0) {
            searchConfigs.remove(numberOfSearchScopes - 1);
            searchConfigs.add(patientNameSearchConfig);
            searchFields.remove(numberOfSearchScopes - 1);
            searchFields.add(patientNameSearchConfig.getSearchFields().get(0));
        }

        logger.info("Top Search Configs:" + searchConfigs);
        logger.info("Top Search Fields:" + searchFields);

        // add search scope buttons
        for (Button button : scopeButtons) {
            // Old buttons leave the layout here, before scopeButtons is cleared further down.
            searchScopeLayout.removeView(button);
        }
        // Each button has weight 1, so a weight sum equal to the count gives them equal widths.
        searchScopeLayout.setWeightSum(searchConfigs.size());

        // The saved scope is a field id stored per facility; -1 means none is saved, and the first
        // field's id is used.
        int currentSearchScope = preferenceManager
                .getSearchScopeForClientFacility(this.clientFacility.getClientFacilityId());

        logger.info("Saved search scope is " + currentSearchScope);
        if (currentSearchScope == -1) {
            // set the search scope to first field
            currentSearchScope = searchFields.get(0).getId();
        }
        logger.info("Saved search scope is " + currentSearchScope);

        // The search view must exist before the simulated clicks below set its hint and input
        // type.
        if (searchView == null) {
            createSearchViewInstance();
        }

        User user = loginManager.getCurrentUser();
        // Numeric search defaults to on; Boolean.valueOf turns any setting value other than
        // "true", in any case, into false.
        Boolean useNumericSearch = true;
        if(null!=user && null!=user.getSettings()){
            UserSetting numericSearchUserSetting =
                    user.getSettings().get("NumericADTSearchKey");
            if(null!=numericSearchUserSetting) {
                String valueString = numericSearchUserSetting.getValue();
                useNumericSearch = Boolean.valueOf(valueString);
            }
        }

        final Boolean numericSearchEnabled = useNumericSearch;
        scopeButtons.clear();
        // Reset so the simulated click below is not skipped when the chosen field id equals the
        // one applied before the rebuild.
        previousSearchScope = -1;
        for (int i = 0; i < searchFields.size(); i++) {
            final ADTSearchField searchField = searchFields.get(i);
            final ADTSearchConfig searchConfig = searchConfigs.get(i);
            final Button button = new Button(getActivity());
            scopeButtons.add(button);
            if (searchConfig.getIdentifier()
                    .equals("PATIENT_NAME")) {
                button.setText(preferenceManager.getPatientUIStyleName()+" Name");
            } else {
                button.setText(searchField.getName());
            }
            // The tag is the HL7 identifier's segment and field joined by a colon.
            button.setTag(searchField.getHl7Identifier().getSegment() + ":"
                    + searchField.getHl7Identifier().getField());
            button.setLayoutParams(new LinearLayout.LayoutParams(0,
                LinearLayout.LayoutParams.MATCH_PARENT, 1.0f));
            // Buttons are at least 40dp tall.
            button.setMinimumHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40,
                    getResources().getDisplayMetrics()));
            final Drawable scopeDrawable = getActivity().getResources()
                    .getDrawable(R.drawable.search_scope_button);
            // setBackground needs API 16 or later, so older versions use setBackgroundDrawable.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {

                button.setBackground(scopeDrawable);
            } else {
                button.setBackgroundDrawable(scopeDrawable);
            }
            // Applies a scope: stores its config and field, marks the tapped button, sets the hint
            // and keyboard type, clears the query and saves the scope for this facility.
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    logger.info("Tapped config:" + searchConfig);
                    logger.info("Tapped field:" + searchField);
                    logger.info("Previous scope:" + previousSearchScope);

                    if (searchField.getId().equals(previousSearchScope)) {
                        return;// same search scope - no need to change
                    }
                    previousSearchScope = searchField.getId();
                    currentSearchConfig = searchConfig;
                    currentSearchField = searchField;
                    String hint = "";
                    // The default is a text keyboard with the email-address variation; a Decimal
                    // field, or MRN or VISIT_ID with numeric search on, switches to digits, and
                    // the name scope always keeps text.
                    int inputType = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_WEB_EMAIL_ADDRESS;

                    // Every button gets the plain drawable first, and only the tapped view gets
                    // the selected one further down.
                    for (Button button : scopeButtons) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                            button.setBackground(scopeDrawable);
                        } else {
                            button.setBackgroundDrawable(scopeDrawable);
                        }
                    }
                    // Non-name scopes get patient_search_hint plus the style name; the name scope
                    // replaces it with patient_search_name_hint.
                    hint = getString(R.string.patient_search_hint);

                    hint = hint.concat( " "+preferenceManager.getPatientUIStyleName() );
                    Drawable selectedScopeDrawable = getActivity().getResources()
                            .getDrawable(R.drawable.search_scope_selected_button);

                    if (searchConfig.getIdentifier()
                            .equals("PATIENT_NAME")) {
                        hint = getString(R.string.patient_search_name_hint);

                    } else {

                        if (searchField.getType() == ADTDisplayDataType.Decimal) {
                            inputType = InputType.TYPE_CLASS_NUMBER; // digits only
                        }
                        else if (numericSearchEnabled && (searchConfig.getIdentifier()
                                .equals("MRN")
                                || searchConfig.getIdentifier().equals("VISIT_ID"))) {
                            inputType = InputType.TYPE_CLASS_NUMBER; // digits only
                        }
                    }

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {

                        v.setBackground(selectedScopeDrawable);
                    } else {
                        v.setBackgroundDrawable(selectedScopeDrawable);
                    }
                    searchView.setQueryHint(hint);
                    searchView.setInputType(inputType);
                    // Clears the text without submitting a search.
                    searchView.setQuery("", false);
                    if(!((NavActivity) getActivity()).isDrawerOpen()) {
                        logger.debug("showing the keyboard");
                        ((NavActivity) getActivity()).showSoftKeyboard(searchView);
                    }
                    // The view is collapsed and iconified, and its gravity, submit button and IME
                    // action are set again.
                    searchView.onActionViewCollapsed();
                    searchView.setGravity(Gravity.FILL_HORIZONTAL);
                    searchView.setSubmitButtonEnabled(false);
                    searchView.setImeOptions(EditorInfo.IME_ACTION_SEARCH);

                    searchView.setIconified(true);
                    // Stored per facility and read back as the saved scope on the next rebuild.
                    preferenceManager.setSearchScopeForClientFacility(
                            clientFacility.getClientFacilityId(), previousSearchScope);


                }
            });
            searchScopeLayout.addView(button);

            // Automatically search by the field
            if(autoSearchConfig != null && autoSearchConfig.equalsIgnoreCase(searchConfig.getIdentifier())) {
                currentSearchScope = searchField.getId();
                preferenceManager.setSearchScopeForClientFacility(
                        clientFacility.getClientFacilityId(),
                        currentSearchScope);

                    button.performClick();
            }else if (searchField.getId().equals(currentSearchScope)) {
                // simulate click on button
                logger.debug("searching patient automatically");
                button.performClick();
            }
        }
    }

}
