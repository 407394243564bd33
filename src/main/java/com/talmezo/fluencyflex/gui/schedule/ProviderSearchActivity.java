/*
 * Activity that looks up providers by last name and hands the chosen one back to its caller as the
 * "selectedProvider" extra. onCreate reads the search type and flags from the intent and fills the
 * list with saved recent providers. onCreateOptionsMenu wires the SearchView. Submitting starts
 * ProviderSearchTask on the thread pool, and its onPostExecute stores the result in providers and
 * originalData and refreshes the adapter. Typing narrows the shown results by specialty in memory,
 * and clearing the query restores the last server result. Rows are returned through returnOnTouch,
 * which also updates the recent list, or through the item click listener, which does not.
 */
package com.talmezo.fluencyflex.gui.schedule;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;

import com.talmezo.fluencyflex.DependencyInjectionDelegate;
import com.talmezo.fluencyflex.R;
import com.talmezo.fluencyflex.beans.Physician;
import com.talmezo.fluencyflex.beans.User;
import com.talmezo.fluencyflex.beans.UserSetting;
import com.talmezo.fluencyflex.data_access.PreferenceManager;
import com.talmezo.fluencyflex.data_access.ProviderSearchManager;
import com.talmezo.fluencyflex.gui.HandleBackgroundingActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Goes through and executes a dispatch to search plus retrieving a result as a list
 */

public class ProviderSearchActivity extends HandleBackgroundingActivity {

    private static final Logger logger = LoggerFactory.getLogger(ProviderSearchActivity.class.getSimpleName());


    @Inject
    ProviderSearchManager mProviderSearchManager;
    @Inject
    PreferenceManager preferenceManager;

    private ProgressDialog loadingDialog;
    /**
     * providers is the result list as currently filtered, while originalData keeps the last full
     * server result so an empty query can restore it.
     */
    List<Physician> providers = new ArrayList<>();
    List<Physician> originalData = new ArrayList<>();

    TextView emptySearchTextView;
    ListView listView;
    private SearchView searchView;
    /**
     * Holds the latest search result, plus the logged-in physician at index 0 when
     * currentDictatedForIsNotMe is set.
     */
    private List<Physician> providersToShow;
    private boolean currentDictatedForIsNotMe = false;
    /**
     * The SEARCH_* strings are the values accepted in the "searchType" extra and forwarded to the
     * search manager.
     */
    public static int SEARCH_REQUEST = 100;
    public static String SEARCH_CCLIST = "CCLIST";
    public static String SEARCH_DICTATED_FOR = "DICTATED_FOR";
    public static String SEARCH_DICTATOR = "DICTATOR";
    private String searchType="";
    /**
     * Filled from the "RememberLastDictatedFor" user setting and handed to the list adapter.
     */
    private Boolean isResident=false;

    /**
     * Builds the shown rows: a "Recent Searches" header, the saved recent providers, a "Search
     * Results" header, then the given providers. Both headers use user id "-1", which the click
     * handler skips. With 2 recents and 3 results the list has 7 rows, with headers at positions 0
     * and 3.
     */
    private List<Physician> getProvidersToShow(List<Physician> providers) {
        List<Physician> lastSearchedProviders;
        lastSearchedProviders = preferenceManager.getLastSearchedProviders();

        Physician recentHeader;
        recentHeader = new Physician("-1", "Recent Searches");
        Physician resultHeader;
        resultHeader = new Physician("-1", "Search Results");
        if (lastSearchedProviders == null) {
            lastSearchedProviders = new ArrayList<>();
        }

        List<Physician> combinedProviders = new ArrayList<>();
        combinedProviders.add(recentHeader);
        combinedProviders.addAll(lastSearchedProviders);
        combinedProviders.add(resultHeader);
        combinedProviders.addAll(providers);
        return combinedProviders;
    }

    private void removeSpinner() {
        if (loadingDialog != null) {
            // Hides rather than dismisses, so the same dialog is reused by the next search.
            // onDestroy dismisses it.
            loadingDialog.hide();
        }
    }

    private void showSpinner() {
        // Created lazily on the first search and then kept for later searches.
        if (loadingDialog == null) {
            loadingDialog = new ProgressDialog(this);
        }
        loadingDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        loadingDialog.setIndeterminate(true);
        loadingDialog.setMessage(getString(R.string.string_searching));
        loadingDialog.show();
    }

    /**
     * Back presses that reach here do nothing. The back key is caught in onKeyDown, which finishes
     * with no result.
     */
    @Override
    public void onBackPressed() {
        // don't call super
        logger.debug("onback pressed");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        logger.debug("oncreate called");
        super.onCreate(savedInstanceState);
        // Injection must run after super.onCreate and before preferenceManager is used below.
        DependencyInjectionDelegate.getGuiComponent().inject(this);
        setContentView(R.layout.activity_provider_search);

        Intent intent = this.getIntent();

        Bundle b = intent.getExtras();
        // Extras are optional. Without them the flag stays false and the search type falls back to
        // CCLIST.
        if (b != null && b.containsKey("currentDictatedForIsNotMe")) {
            currentDictatedForIsNotMe = intent.getBooleanExtra("currentDictatedForIsNotMe", false);
        }

        if (b != null && b.containsKey("searchType")) {
            searchType = intent.getStringExtra("searchType");
        } else {
            searchType=ProviderSearchActivity.SEARCH_CCLIST;
        }

        logger.debug("current dictator for:" + currentDictatedForIsNotMe);
        emptySearchTextView = (TextView) findViewById(R.id.empty_list_item);
        listView = (ListView) findViewById(R.id.provider_listView);

        User user = DependencyInjectionDelegate.getDataAccessComponent().loginManager()
                .getCurrentUser();

        // A missing user or missing setting leaves isResident false.
        UserSetting settings = user != null ? user.getSettings().get("RememberLastDictatedFor") : null;

        if (user!=null && settings!=null) {
            isResident= Boolean.parseBoolean(settings.getValue());
        }

        List<Physician> lastSearchedProviders;
        lastSearchedProviders = preferenceManager.getLastSearchedProviders();
        if (lastSearchedProviders == null) {
            lastSearchedProviders = new ArrayList<>();
        }
        // providers is still empty here, so the first list shows only the two headers and the
        // recent providers.
        ProviderSearchListAdapter mProviderSearchListAdapter = new ProviderSearchListAdapter(this,
                getProvidersToShow(providers), lastSearchedProviders,isResident);

        // set data into list adapter
        listView.setAdapter(mProviderSearchListAdapter);

        listView.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(android.widget.AdapterView<?> adapterView, View view, int position, long id) {
                // Returns without a result when the position is past the end of the shown rows or
                // the row there has user id "-1".
                if (position > adapterView.getCount() - 1) {
                    return;
                }
                Physician provider = (Physician) adapterView.getItemAtPosition(position);
                // Header rows carry id "-1" and are not selectable.
                if (provider.getUserId().equalsIgnoreCase("-1")) {
                    return;
                }
                Intent intent = (new Intent());
                logger.debug("Patient ontouch " + provider.getDisplayName());
                intent.putExtra("selectedProvider", provider);
                // This path returns the provider without adding it to the recent list, unlike
                // returnOnTouch.
                setResult(Activity.RESULT_OK, intent);
                finish();
            }
        });
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        logger.debug("oncreate optionsmenu called");

        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_provider_search, menu);
        MenuItem searchItem = menu.findItem(R.id.menu_item_search);
        searchView = (SearchView) searchItem.getActionView();
        // Opens the search field expanded, ready for typing.
        searchView.setIconified(false);
        searchView.setQueryHint("Search");
        logger.debug("current dictator for:" + currentDictatedForIsNotMe);
        // When the caller says the current dictated-for is someone else, the logged-in physician
        // is put first among the results so it can be picked back.
        if (currentDictatedForIsNotMe) {
            if (providersToShow == null) {
                providersToShow = new ArrayList<>();
            }
            // Assumes a logged-in user here, because getCurrentUser is dereferenced without a null
            // check.
            providersToShow.add(0, DependencyInjectionDelegate.getDataAccessComponent()
                    .loginManager().getCurrentUser().getLoggedInPhysician());
            if (listView != null) {
                ((ProviderSearchListAdapter) listView.getAdapter()).addAll(
                        getProvidersToShow(providersToShow));
            }
        }
        logger.debug("providers to show:" + providersToShow);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {

                // The query is sent as the last-name key "lName" together with the search type
                // from the intent.
                Map<String, String> providerSearchDataMap = new HashMap<>();
                providerSearchDataMap.put("lName", query);
                providerSearchDataMap.put("searchType",searchType);
                emptySearchTextView.setText(getText(R.string.string_searching));
                listView.setEmptyView(emptySearchTextView);
                ((ProviderSearchListAdapter) listView.getAdapter()).clearAll();
                new ProviderSearchTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                        providerSearchDataMap);
                // Returning false leaves the SearchView's default submit handling in place.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // An empty query restores the full result of the last server search.
                if (newText.equals("")) {
                    providers = new ArrayList<>(originalData);
                    ((ProviderSearchListAdapter) listView.getAdapter()).addAll(
                            getProvidersToShow(providers));
                }

                // Filtering needs at least 2 characters and matches the specialty, not the name,
                // as a case-insensitive substring. "ca" keeps a "Cardiology" entry. Each pass
                // filters the current providers, so typing more narrows further, but deleting
                // characters does not widen the list until the query is emptied.
                if (providers != null && providers.size() > 0 && newText.length() >= 2) {
                    List<Physician> filteredList = new ArrayList<>();

                    for (Physician item : providers) {
                        if (item.getSpecialty().toLowerCase().contains(
                                newText.toLowerCase())) {
                            filteredList.add(item);
                        }
                    }
                    // A query that matches nothing leaves the list as it was rather than showing
                    // it empty.
                    if (filteredList.size() > 0) {
                        providers = new ArrayList<>(filteredList);
                        ((ProviderSearchListAdapter) listView.getAdapter()).addAll(
                                getProvidersToShow(providers));
                    }
                }
                return false;
            }
        });
        return true;

    }

    @Override
    public void onDestroy() {
        if (loadingDialog != null) {
            // Dismissing here keeps the dialog from outliving the activity's window.
            loadingDialog.dismiss();
    }

        super.onDestroy();
}

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        logger.debug("calling onKeyDown");
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // finish with no setResult gives the caller RESULT_CANCELED.
                finish();
                return true;
            default:
                return super.onKeyDown(keyCode, event);
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            searchView.clearFocus();
            finish();
            return true;
        } else if (id == R.id.action_settings) {
            // The settings item is consumed with no action.
            return true;
        } else if (id == R.id.menu_item_clear) {
            // Clear resets the query and empties the list, then falls through to the superclass.
            searchView.clearFocus();
            searchView.setQuery("", false);
            emptySearchTextView.setText("");
            ((ProviderSearchListAdapter) listView.getAdapter()).clearAll();
        }
        return super.onOptionsItemSelected(item);
    }


    private class ProviderSearchTask extends AsyncTask<Map<String, String>, Void, List<Physician>> {
        @SafeVarargs
        @Override
        protected final List<Physician> doInBackground(Map<String, String>... searchData) {
            // One result per map. With several maps only the last result is kept, and with none
            // the method returns null.
            List<Physician> providersList = null;
            for(Map<String,String> m:searchData) {

                providersList = mProviderSearchManager.getProviderUsingSearchConfig(m);
            }
            return providersList;
        }

        @Override
        protected void onPreExecute() {
            // Runs on the UI thread before doInBackground, so the spinner is up while the network
            // search runs.
            showSpinner();
        }

        @Override
        protected void onPostExecute(List<Physician> providersList) {
            providersToShow = new ArrayList<>(providersList);
            if (providersToShow.size() == 0) {
                emptySearchTextView.setText(R.string.no_results_found);
                listView.setEmptyView(emptySearchTextView);
            }

            // Both lists are reset from the new result, so filtering and restoring start from this
            // search.
            providers = new ArrayList<>(providersToShow);
            originalData = new ArrayList<>(providersToShow);
            ((ProviderSearchListAdapter) listView.getAdapter()).addAll(
                    getProvidersToShow(providersToShow));
            // The spinner is hidden only after the adapter holds the new rows.
            removeSpinner();
            searchView.clearFocus();
            logger.debug("Result list :" + providersToShow);
        }
    }

    /**
     * Returns the chosen provider and saves it as the most recent search. The list keeps at most
     * five entries and moves a repeat pick to the front. With [A,B,C,D,E], picking E first drops E
     * at index 4, then adds it in front, giving [E,A,B,C,D]. Picking B drops E, then moves B in
     * front, giving [B,A,C,D]. Trimming happens only when the size is exactly five. contains and
     * remove rely on Physician.equals.
     */
    public void returnOnTouch(Physician onTouchProvider) {
        Intent intent = (new Intent());
        logger.debug("Patient ontouch " + onTouchProvider.getDisplayName());
        intent.putExtra("selectedProvider", onTouchProvider);
        // save recent searches in preferenceManager
        List<Physician> recentProviderSearchList = preferenceManager.getLastSearchedProviders();
        List<Physician> newRecentProviderSearchList;
        if (recentProviderSearchList == null) {
            newRecentProviderSearchList = new ArrayList<>();
            newRecentProviderSearchList.add(onTouchProvider);
        } else {
            newRecentProviderSearchList = new ArrayList<>(recentProviderSearchList);
            if (newRecentProviderSearchList.size() == 5) {
                newRecentProviderSearchList.remove(4);
                if (!newRecentProviderSearchList.contains(onTouchProvider)) {
                    newRecentProviderSearchList.add(0, onTouchProvider);
                } else {
                    newRecentProviderSearchList.remove(onTouchProvider);
                    newRecentProviderSearchList.add(0, onTouchProvider);
                }
            } else {
                if (!newRecentProviderSearchList.contains(onTouchProvider)) {
                    newRecentProviderSearchList.add(0, onTouchProvider);
                } else {
                    newRecentProviderSearchList.remove(onTouchProvider);
                    newRecentProviderSearchList.add(0, onTouchProvider);
                }
            }
        }
        // Saved before finishing, so the next opening of this screen shows the updated recent
        // list.
        preferenceManager.setRecentProviderSearchList(newRecentProviderSearchList);

        setResult(Activity.RESULT_OK, intent);
        finish();
    }
}
