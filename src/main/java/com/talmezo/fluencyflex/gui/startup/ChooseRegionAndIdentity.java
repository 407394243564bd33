/*
 * Runs a two-step setup screen that first picks a server region and then an identity provider,
 * swapping fragments in one container. The region step writes the chosen Connections value to
 * preferences; its Next button swaps in the identity provider step. That step loads the provider
 * list in a background task into a static cache and fills a searchable, filterable spinner. It
 * starts one icon task per provider, and each task stores Base64 icon data in a static map keyed
 * by connection and provider name that is persisted through PreferenceManager. The QR option asks
 * for camera permission through the activity, whose result callback launches the scanner and
 * matches the scanned text against the cached providers.
 */
package com.talmezo.fluencyflex.gui.startup;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.google.gson.Gson;
import com.talmezo.fluencyflex.DependencyInjectionDelegate;
import com.talmezo.fluencyflex.FlexApplication;
import com.talmezo.fluencyflex.R;
import com.talmezo.fluencyflex.beans.IdentityProvider;
import com.talmezo.fluencyflex.data_access.Connections;
import com.talmezo.fluencyflex.data_access.PreferenceManager;
import com.talmezo.fluencyflex.data_access.internal.web_services.GetIdpProviderIconService;
import com.talmezo.fluencyflex.data_access.internal.web_services.GetIdpProviderListService;
import com.talmezo.fluencyflex.data_access.internal.web_services.util.URLUtil;
import com.talmezo.fluencyflex.data_access.internal.web_services.util.Unauthenticated;
import com.talmezo.fluencyflex.gui.HandleBackgroundingActivity;
import com.talmezo.fluencyflex.gui.navigation.NavActivity;
import com.talmezo.fluencyflex.zxing.CaptureActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Both fragments are static nested classes, so they reach shared state only through the static
 * fields below or by casting getActivity() to this class, which means they must be hosted here.
 */
@Unauthenticated
public class ChooseRegionAndIdentity extends HandleBackgroundingActivity {

    /**
     * Passed with startActivityForResult so onActivityResult can recognise the scanner's reply.
     */
    private static final int REQUEST_CODE_RETURN_FROM_QRCODE_SEARCH_IDP = 1013;
    /**
     * The fragment requests the permission on its host activity, so the answer comes back to this
     * activity's onRequestPermissionsResult under this code.
     */
    private static final int REQUEST_CODE_ASK_CAMERA_PERMISSION = 1014;

    private static final Logger LOG = LoggerFactory.getLogger(ChooseRegionAndIdentity.class.getSimpleName());
    /**
     * Static, so it is resolved once when the class loads and is shared by the activity, both
     * fragments and the background tasks.
     */
    static PreferenceManager preferenceManager = DependencyInjectionDelegate.getDataAccessComponent().preferenceManager();
    /**
     * Read from the launching intent; it picks the first fragment and decides where back and up
     * navigation lead.
     */
    boolean showIdp = false;
    /**
     * Static so that IconLoadTask can push icons into the adapter built by IdpListTask; icon
     * results go to whichever adapter was assigned here last.
     */
    static IDPViewAdapter arrayAdapter;
    /**
     * Null means not loaded; IdpListTask resets it to null before each fetch, and onActivityResult
     * reads it to match a scanned code.
     */
    private static List<IdentityProvider> identityProviders;
    /**
     * Outer key is the current connection's toString(), inner key is a provider name, value is
     * Base64 icon data; onResume replaces it with the copy kept in preferences.
     */
    static Map<String,HashMap<String,String>> idpLogoFromServer = new HashMap<>();
    /**
     * Holds the inner provider-to-icon map for the current connection while IconLoadTask adds
     * entries to it.
     */
    static HashMap<String,String> currentConnectionLogo = new HashMap<>();
    /**
     * Set in onCreate and used as the Intent context when back or up navigation returns to the
     * login activity.
     */
    Context thisOne;

    /**
     * Each entry of the connection_values array must equal a Connections constant name, because
     * selection goes through Connections.valueOf, which throws IllegalArgumentException for any
     * name it does not know.
     */
    public static class RegionFragment extends Fragment {
        PreferenceManager preferenceManager = DependencyInjectionDelegate.getDataAccessComponent().preferenceManager();
        CustomSearchableSpinner searchableSpinner = null;

        @Override
        public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View view = inflater.inflate(R.layout.fragment_choose_region, container, false);

            searchableSpinner = (CustomSearchableSpinner) view.findViewById(R.id.searchableSpinner);
            searchableSpinner.setTitle("Region");

            final List<String> regions = Arrays.asList(getResources().getStringArray(R.array.connection_values));

            // indexOf gives -1 when the stored connection's text is not in the array.
            int index1 = regions.indexOf(preferenceManager.getCurrentConnectionValue().toString());
            int index2 = regions.indexOf(preferenceManager.getCurrentConnectionValue().toString());

            if (index1 != index2) {
                preferenceManager.setIDPUrlKey("");
                preferenceManager.setIDPURLKeyPairList("");
                identityProviders = null;
            }
            ArrayAdapter spinnerAdapter = new ArrayAdapter(getActivity(), android.R.layout.simple_list_item_1, regions);
            searchableSpinner.setAdapter(spinnerAdapter);
            // Preselects the stored region so returning to this step shows the earlier choice.
            searchableSpinner.setSelection(index1);

            // A selection is saved straight away, so Next needs no separate confirm step.
            searchableSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    Connections connectionEnum = Connections.valueOf(regions.get(position));
                    DependencyInjectionDelegate.getDataAccessComponent().preferenceManager().setConnectionValue(connectionEnum);
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
            Button btnNext = (Button) view.findViewById(R.id.btn_next);

            btnNext.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clears the provider list stored in preferences; the next step's IdpListTask
                    // writes it again once it has fetched the list.
                    preferenceManager.setIDPURLKeyPairList("");
                    ((ChooseRegionAndIdentity) getActivity()).selectIDPFragment();
                }
            });
            return view;
        }
    }

    /**
     * Offers three choices: the default provider, another provider picked from the spinner, or a
     * QR scan. Each listener writes its result to preferences as soon as it fires.
     */
    public static class IDPFragment extends Fragment {
        RadioButton radio_mmodal_idp;
        RadioButton radio_other_idp;
        /**
         * Hidden until the "other" radio is checked.
         */
        SearchableSpinner searchableSpinner;
        private ProgressDialog dialog;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            final View view = inflater.inflate(R.layout.fragment_choose_idp, container, false);
            searchableSpinner = (SearchableSpinner) view.findViewById(R.id.searchableSpinner);
            searchableSpinner.setTitle("Identity Provider");
            // The task is started before the listeners below are set up, but its onPostExecute
            // runs on the main thread only after this method has returned, so the radio fields are
            // assigned by then.
            new IdpListTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

            final List<String> connectionValues = Arrays.asList(getResources().getStringArray(R.array.connection_values));
            searchableSpinner.setVisibility(View.GONE);
            // Temporary listener; IdpListTask.onPostExecute installs the provider listener once
            // the list has loaded.
            searchableSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    Connections connectionEnum = Connections.valueOf(connectionValues.get(position));
                    DependencyInjectionDelegate.getDataAccessComponent().preferenceManager().setConnectionValue(connectionEnum);
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });

            radio_mmodal_idp = (RadioButton) view.findViewById(R.id.radio_default);
            // Picking the default option stores the default provider key from URLUtil right away.
            radio_mmodal_idp.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String defaultURLKey = URLUtil.getDefaultIdentityProviderURLKey();
                    preferenceManager.setIDPUrlKey(defaultURLKey);
                }
            });

            radio_other_idp = (RadioButton) view.findViewById(R.id.radio_other_idp);
            // Reacts to being checked and to being unchecked, so the spinner hides again when
            // another option is chosen.
            radio_other_idp.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        searchableSpinner.setVisibility(View.VISIBLE);
                    } else {
                        searchableSpinner.setVisibility(View.GONE);
                    }
                }
            });
            final RadioButton button = (RadioButton) view.findViewById(R.id.radio_scan_qr_code);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Acts only when the click leaves the radio checked; the scanner itself is
                    // started later, from the permission result.
                    if (button.isChecked()) {
                        showCodeScanner();
                    }
               }
            });

            Button btnNext =(Button) view.findViewById(R.id.btn_next);
            // Reads no radio state; whatever key the listeners last stored in preferences is what
            // the next screen uses.
            btnNext.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), NavActivity.class);
                    startActivity(intent);
                    getActivity().finish();
                }
            });
            return view;
        }

        /**
         * The scanner is started only from the activity's permission callback, which runs after
         * the user or system answers this request.
         */
        protected void showCodeScanner() {
            ActivityCompat.requestPermissions(getActivity(), new String[] { Manifest.permission.CAMERA },
                    REQUEST_CODE_ASK_CAMERA_PERMISSION);
        }

        /**
         * Creates the dialog once and reuses it. It returns quietly when the fragment is detached
         * or the activity is finishing, since the task can finish after the user has left. Any
         * exception from showing or dismissing is caught and ignored.
         */
        public void showProgress(final boolean show) {
            try {
                if(getActivity()==null )
                    return;
                if(getActivity().isFinishing())
                    return;

                if (dialog == null)
                    dialog = new ProgressDialog(getActivity());

                if (show) {
                    dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                    dialog.setIndeterminate(true);
                    dialog.setMessage("Loading...");
                    dialog.setCancelable(false);
                    dialog.show();
                } else {
                    dialog.dismiss();
                }
            } catch (Exception e) {

            }
        }

        /**
         * Fetches the provider list off the main thread, then on the main thread fills the
         * spinner, picks the selection and sets the radio state.
         */
        private class IdpListTask extends AsyncTask<Void, Void, Void> {
            PreferenceManager preferenceManager = DependencyInjectionDelegate.getDataAccessComponent().preferenceManager();
            @Override
            protected Void doInBackground(Void... params) {
                // The null check always passes here, since onPreExecute clears the cache. The
                // fetched list is stored as JSON in preferences as well as in the static field.
                if (identityProviders == null) {
                    GetIdpProviderListService getIdpProviderListService = new GetIdpProviderListService();
                    identityProviders=getIdpProviderListService.GetIdpProviderList();
                    String idpList = new Gson().toJson(identityProviders);
                    preferenceManager.setIDPURLKeyPairList(idpList);
                }
                return null;
            }

            @Override
            protected void onPreExecute() {
                // onPreExecute runs on the main thread before doInBackground, so the spinner
                // dialog is up while the fetch runs.
                showProgress(true);
                identityProviders = null;
            }

            @Override
            protected void onPostExecute(Void result) {
                LOG.debug("idp provider:" + identityProviders);
                LOG.debug("idp from server:" + idpLogoFromServer);

                // the selection listener keeps working on the list loaded by this task
                final List<IdentityProvider> providers = identityProviders;
                if (identityProviders != null) {
                    List<String> idpList = new ArrayList<>();
                    final List<String> idpLogoArray = new ArrayList<>();
                    // Collects the display names and starts one icon task per provider;
                    // idpLogoArray takes only icons already cached for the current connection and
                    // is used just for logging.
                    for (int i = 0; i < identityProviders.size(); i++) {
                        idpList.add(identityProviders.get(i).getProviderName());
                        new IconLoadTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, identityProviders.get(i).getProviderName());
                        if (idpLogoFromServer!=null && idpLogoFromServer.get(preferenceManager.getCurrentConnectionValue().toString())!=null )
                            idpLogoArray.add(idpLogoFromServer.get(preferenceManager.getCurrentConnectionValue().toString()).get(identityProviders.get(i).getProviderName()));
                    }

                    final String idpProviderKey = URLUtil.getIdentityProviderURLKey();


                    //Need to set the current Selection of IDP.
                    int index = 0;
                    // Keeps the index of the last provider whose name equals the stored key, or 0
                    // if none does; for providers [A, B, C] with stored key B it ends as 1.
                    int selectedIndex = 0;
                    for (IdentityProvider provider : identityProviders) {
                        String idpKey = provider.getProviderName();
                        LOG.debug("idp key:" + provider.getProviderName());
                        LOG.debug("idp url:" + provider.getIdpURI());
                        if (idpKey.equals(idpProviderKey)) {
                            LOG.debug("matching key:" + provider.getProviderName());
                            selectedIndex = index;
                        }
                        index++;
                    }

                    LOG.debug("idp logo array:" + idpLogoArray);

                    // If looking up the icon map throws, for example because the map itself is
                    // null, the adapter is built without icons and the icon tasks can fill them in
                    // later.
                    try {
                         arrayAdapter = new IDPViewAdapter(idpList, idpLogoFromServer.get(preferenceManager.getCurrentConnectionValue().toString()));
                    } catch(Exception ce) {
                        LOG.error("error in getting idp logo", ce);
                        arrayAdapter = new IDPViewAdapter(idpList, null);
                    }

                    searchableSpinner.setAdapter(arrayAdapter);


                    searchableSpinner.setSelection(selectedIndex);

                    // Replaces the temporary listener. The position is resolved through the
                    // adapter's current contentArray, so after filtering it indexes the filtered
                    // list rather than the full one.
                    searchableSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {


                            IDPViewAdapter adapter = (IDPViewAdapter) searchableSpinner.getAdapter();
                            String key = adapter.contentArray.get(position);
                            for (IdentityProvider provider : providers) {
                                String idpKey = provider.getProviderName();
                                LOG.debug("idp key:" + provider.getProviderName());
                                LOG.debug("idp url:" + provider.getIdpURI());
                                // Matches on the exact provider name, stores it as the key and
                                // shows it as the label of the "other" radio.
                                if (idpKey.equals(key)) {
                                    String newIdpProviderKey = provider.getProviderName();
                                    preferenceManager.setIDPUrlKey(newIdpProviderKey);
                                    radio_other_idp.setText(newIdpProviderKey);
                                    break;
                                }
                            }
                            dialog.dismiss();
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> parent) {
                        }
                    });

                    // Restores the radio state. "Other" is checked when the stored key matches a
                    // listed provider (ignoring case) and is not the default key; otherwise the
                    // default radio is checked and the default key is stored again. A stored key
                    // equal to the default therefore always lands on the default radio.
                    if (preferenceManager.getIDPUrlKey()!=null & identityProviders!=null){
                        String idpUrl = preferenceManager.getIDPUrlKey();
                        Boolean selected = false;
                        for (IdentityProvider provider : identityProviders) {
                            if (provider.getProviderName().equalsIgnoreCase(idpUrl) && !idpUrl.equalsIgnoreCase(URLUtil.getDefaultIdentityProviderURLKey())){
                                selected = true;
                                break;
                            }
                        }
                        if (selected){
                            if (radio_other_idp!=null) {
                                radio_other_idp.setChecked(true);
                                radio_other_idp.setText(preferenceManager.getIDPUrlKey());
                            }
                        } else {
                            if (radio_mmodal_idp!=null) {
                                radio_mmodal_idp.setChecked(true);
                                String defaultURLKey = URLUtil.getDefaultIdentityProviderURLKey();
                                preferenceManager.setIDPUrlKey(defaultURLKey);
                            }
                        }
                    }
                }

                // Runs whether or not the list loaded, so the dialog never stays up after the task
                // ends.
                showProgress(false);
            }
        }

        /**
         * Fetches one provider's icon and returns null when the icon is already cached for the
         * current connection, in which case onPostExecute changes nothing.
         */
        private class IconLoadTask extends AsyncTask<String, Void, String> {
            private String providerName;
            @Override
            protected String doInBackground(String... providerNames) {
                // Kept in a field because onPostExecute receives only the icon data and needs the
                // name to store it.
                providerName = providerNames[0];

                String iconData = null;
                Map<String,HashMap<String,String>> logos = idpLogoFromServer;
                boolean found = false;
                // Reads under the map's lock, the same lock onPostExecute holds while writing.
                if (logos != null) synchronized (logos) {
                    found = logos.get(preferenceManager.getCurrentConnectionValue().toString())!=null && logos.get(preferenceManager.getCurrentConnectionValue().toString()).get(providerNames[0])!=null;
                }
                if ( !found ) {
                    GetIdpProviderIconService getIdpProviderIconService = new GetIdpProviderIconService();
                    iconData = getIdpProviderIconService.GetIdpIcon(providerNames[0]);
                }
                return iconData;
            }
            @Override
            protected void onPostExecute(String result) {
                // Runs on the main thread. It adds the icon to the current connection's inner map,
                // stores that map back, persists the whole map to preferences and hands the inner
                // map to the shared adapter.
                if ( result != null ) {
                    if ( idpLogoFromServer == null )
                        idpLogoFromServer = new HashMap<>();
                    else
                        currentConnectionLogo = idpLogoFromServer.get(preferenceManager.getCurrentConnectionValue().toString());

                    LOG.debug("getting the current Connection logo:" +currentConnectionLogo);

                    synchronized (idpLogoFromServer) {
                        if (currentConnectionLogo == null) {
                            currentConnectionLogo = new HashMap<>();
                        }
                        LOG.debug("setting the logo for the provider:" + providerName + "," + result);
                        currentConnectionLogo.put(providerName, result);
                        idpLogoFromServer.put(preferenceManager.getCurrentConnectionValue().toString(), currentConnectionLogo);
                        preferenceManager.saveIDPLogo(idpLogoFromServer);

                        arrayAdapter.setIcon(currentConnectionLogo);
                        arrayAdapter.notifyDataSetChanged();
                    }
                }
            }
        }
    }

    /**
     * Shows provider names with icons decoded from Base64 data. contentArray is the list currently
     * shown and is changed by filtering; originalList is the full list that every search runs
     * against.
     */
    public static class IDPViewAdapter extends ArrayAdapter<String> implements Filterable {
        /**
         * Uses the application context for inflation, so it does not depend on the fragment's
         * activity.
         */
        private Context ctx = DependencyInjectionDelegate.getDataAccessComponent().applicationContext();
        private List<String> contentArray;
        private List<String> originalList;
        private Map<String,String> imageArray;
        private ContentFilter filter;

        public IDPViewAdapter(List<String> contentArray,Map<String,String> imageArray) {
            // The parent adapter gets the same list, but getCount and getView read contentArray,
            // so filter results change what is shown without touching the parent's list.
            super(DependencyInjectionDelegate.getDataAccessComponent().applicationContext(), R.layout.idp_item,R.id.idp_label ,contentArray);
            this.contentArray=contentArray;
            this.imageArray = imageArray;
            // A copy made at construction, so filtering never narrows the set it searches.
            originalList = new ArrayList<String>(contentArray);
        }

        @Override
        public int getCount() {
            // Counts contentArray, so the spinner's popup shrinks to the filtered entries.
            return contentArray.size();
        }

        @Override
        public Filter getFilter() {
            // Created lazily and reused for every search.
            if (filter == null)
                filter = new ContentFilter();

            return filter;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Recycles convertView when it is given, so only new rows are inflated.
            if (convertView == null) {
                convertView = ((LayoutInflater)ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.idp_item, null);
            }
            TextView label = (TextView) convertView.findViewById(R.id.idp_label);


            LOG.debug("getting the item for position:" + position);
            label.setText(contentArray.get(position));

            if (imageArray!=null && !imageArray.isEmpty()) {


                try {

                    // When the map has no entry for this name, decoding null throws and the catch
                    // below logs it, leaving the icon view unchanged.
                    String image = imageArray.get(contentArray.get(position));

                    byte[] decodedBytes = Base64.decode(image, Base64.DEFAULT);
                    Bitmap iconBitmap = BitmapFactory.decodeByteArray(decodedBytes, 0, decodedBytes.length);

                    ImageView idp_icon = (ImageView) convertView.findViewById(R.id.idp_icon);
                    idp_icon.setImageBitmap(iconBitmap);
                } catch (Exception ce)
                {
                    LOG.error("Error in setting the idp logo",ce);
                }
            }

            return convertView;
        }
        public void reset() {
            // Points the shown list back at the full list without calling notifyDataSetChanged.
            contentArray = originalList;
        }
        public void setIcon(Map<String,String> imageArray) {
            // Replaces the whole name-to-icon map and redraws, so icons that arrive later appear
            // without rebuilding the adapter.
            this.imageArray = imageArray;
            notifyDataSetChanged();
        }
        private class ContentFilter extends Filter {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                if (constraint != null)
                    constraint = constraint.toString().toLowerCase();

                FilterResults result = new FilterResults();

                if(constraint != null && constraint.toString().length() > 0)
                {

                    LOG.debug("original list");
                    List<String> filteredItems = new ArrayList<>();
                    for(int i = 0, l = originalList.size(); i < l; i++) {
                        String item = originalList.get(i);
                        if(item.toLowerCase().contains(constraint))
                            filteredItems.add(item);
                    }

                    LOG.debug("filtered items:" + filteredItems);
                    result.count = filteredItems.size();
                    result.values = filteredItems;

                } else {

                    synchronized(this) {
                        result.values = originalList;
                        result.count = originalList.size();
                    }
                }

                return result;
            }

            @Override
            protected void publishResults(CharSequence constraint, final FilterResults filterResults) {

                // Handler is attached to the main thread
                Handler handler = new Handler(Looper.getMainLooper());
                // publishResults already runs on the main thread; the zero-delay post moves the
                // list swap to the next pass of the main loop. A count of 0 installs a new empty
                // list, while an empty search makes contentArray the originalList object itself.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (filterResults.count > 0) {
                            contentArray = (ArrayList<String>) filterResults.values;
                        } else {
                            contentArray = new ArrayList<String>();
                        }
                        notifyDataSetChanged();
                    }
                }, 0);
            }
        }
    }

    /**
     * Builds the chosen first step and sets up the action bar; getSupportActionBar() is used
     * without a null check, so the theme must provide an action bar.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_region_idp);
        FrameLayout fragment_container = (FrameLayout) findViewById(R.id.main_container);
        // Defaults to false, so without the extra the activity opens on the region step.
        showIdp = getIntent().getBooleanExtra("showIdp", false);

        // Fragments are swapped only if the layout has the container.
        if(findViewById(R.id.main_container) != null) {
            if(showIdp) {
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                transaction.replace(R.id.main_container, new IDPFragment());
                transaction.commit();
            } else {
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                transaction.replace(R.id.main_container, new RegionFragment());
                transaction.commit();
            }

        }
        thisOne = this;

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayOptions(0, ActionBar.DISPLAY_SHOW_TITLE);


        LayoutInflater inflator = (LayoutInflater) this
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflator.inflate(R.layout.actionbar_logo_view, null);
        // Shows the custom logo view unless either FlexApplication flag checked here is set, in
        // which case the login logo drawable is used.
        if (!FlexApplication.isAthreon() && !FlexApplication.isimedx()) {
            actionBar.setCustomView(v);
        } else {
            actionBar.setLogo(getResources().getDrawable(R.drawable.flex_login_logo));
        }

    }

    @Override
    public void onBackPressed() {
        // Shows the region step again when the identity provider step was reached from it, returns
        // to the login screen when the activity opened on that step, and otherwise runs the
        // default back handling.
        LOG.debug("onBackPressed:" + showIdp);
        if(!showIdp) {
            // Fragments are swapped with replace and no back stack, so back from the identity
            // provider step has to rebuild the region step by hand; back from the region step
            // leaves the activity.
            if (!(getSupportFragmentManager().findFragmentById(R.id.main_container) instanceof IDPFragment)) {
                super.onBackPressed();
                return;
            }
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.main_container, new RegionFragment());
            transaction.commit();
        } else {
            Intent intent = new Intent(thisOne, MhaLoginActivity.class);
            startActivity(intent);
            finish();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Unlike back, up from the region step (showIdp false) swaps in a new region fragment and
        // stays in the activity instead of leaving it.
        if (item.getItemId() == android.R.id.home) {
            LOG.debug("onBackPressed:" + showIdp);
            if(!showIdp) {
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                transaction.replace(R.id.main_container, new RegionFragment());
                transaction.commit();
            } else {
                Intent intent = new Intent(thisOne, MhaLoginActivity.class);
                startActivity(intent);
                finish();
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /** Opens up the IDP selection. */

    public void selectIDPFragment() {
        // Uses replace without a back-stack entry, so onBackPressed and onOptionsItemSelected
        // decide what back and up do.
        if(findViewById(R.id.main_container) != null) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.main_container,new IDPFragment());
            transaction.commit();
        }
    }

    public void  selectRegionFragment() {
        // The same replace step as selectIDPFragment, leading to the region step instead.
        if(findViewById(R.id.main_container) != null) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.main_container,new RegionFragment());
            transaction.commit();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Replaces the static icon map with the persisted one each time the screen returns, so
        // icons from earlier sessions fill in without network calls.
        idpLogoFromServer = preferenceManager.getIDPLogo();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Persists the icons gathered so far; a null map is not written.
        if ( idpLogoFromServer != null )
            preferenceManager.saveIDPLogo(idpLogoFromServer);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if ( requestCode == REQUEST_CODE_ASK_CAMERA_PERMISSION ) {
            // Any denied permission ends the callback with no message; otherwise the scanner is
            // started with a flag that marks this as an identity provider scan.
            for (int i = permissions.length - 1; i >= 0; --i) {
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    // permission was not granted
                    return;
                }
            }
            Intent intent = new Intent(ChooseRegionAndIdentity.this, CaptureActivity.class);
            intent.putExtra("scanIDPQrCode",true);
            startActivityForResult(intent,
                    REQUEST_CODE_RETURN_FROM_QRCODE_SEARCH_IDP);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Set when the scanned text matches a provider; otherwise the alert below is shown.
        boolean isFound = false;
        switch (requestCode) {
            case REQUEST_CODE_RETURN_FROM_QRCODE_SEARCH_IDP:
                if (resultCode != Activity.RESULT_CANCELED) {
                    // A cancelled scan and any result other than RESULT_OK do nothing.
                    if (resultCode == RESULT_OK) {
                        String barCode = "";
                        barCode = data.getStringExtra("scanResult");
                        LOG.debug("barcode : " + barCode);

                        // Matches only against the list cached by the last IdpListTask; if that
                        // list is null, nothing matches and the alert is shown.
                        if (identityProviders != null)
                        for (IdentityProvider value : identityProviders) {

                            // The match ignores case, but the scanned text is stored as the key
                            // exactly as read, and the activity moves to the login screen and
                            // finishes.
                            if (value.getProviderName().equalsIgnoreCase(barCode)) {
                                DependencyInjectionDelegate.getDataAccessComponent().preferenceManager()
                                        .setIDPUrlKey(barCode);
                                isFound = true;
                                Intent intent = new Intent(this, MhaLoginActivity.class);
                                startActivity(intent);
                                finish();
                                break;
                            }
                        }

                        if (!isFound) {
                            //Prompt user that we are unable to find the barcode with selected region
                            AlertDialog.Builder dlgAlert  = new AlertDialog.Builder(this);
                            dlgAlert.setTitle("Unable to find Identity Provider");
                            dlgAlert.setMessage("Unable to find identity provider. Try searching manually using \"Use Another Identity Provider\" option.");
                            dlgAlert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            });
                            dlgAlert.show();
                        }
                    }
                }


                break;
        }
        // Called for every request code, including ones this activity does not handle.
        super.onActivityResult(requestCode, resultCode, data);
    }
}
