/*
 * Builds and runs the app's side navigation drawer. On creation it reads the current user's
 * settings and some preference values to decide which entries from three parallel resource arrays
 * (labels, value ids, icons) are shown, then selects the start entry saved in preferences. The
 * hosting activity must implement the callbacks interface, which handles item selection and
 * supplies the badge counts the list adapter shows. The activity must also call setUp with its
 * DrawerLayout, because the drawer toggle does not exist before that call. The filtered item list
 * is shared by the selection logic and the adapter, so a list-view position maps directly onto it.
 */
package com.talmezo.fluencyflex.gui.navigation;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.util.Pair;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.drawerlayout.widget.DrawerLayout;

import com.talmezo.fluencyflex.DependencyInjectionDelegate;
import com.talmezo.fluencyflex.R;
import com.talmezo.fluencyflex.beans.User;
import com.talmezo.fluencyflex.beans.UserSetting;
import com.talmezo.fluencyflex.data_access.LoginManager;
import com.talmezo.fluencyflex.data_access.PreferenceManager;
import com.talmezo.fluencyflex.gui.BaseFragment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Fragment used for managing interactions for and presentation of a navigation drawer.
 */
public class NavigationDrawerFragment extends BaseFragment {
    private static final Logger logger = LoggerFactory.getLogger(NavigationDrawerFragment.class.getSimpleName());

    /**
     * Whether or not the user has learned how to interact with the drawer
     */
    private boolean mUserLearnedDrawer;
    /**
     * A pointer to the current callbacks instance (the Activity).
     */
    private NavigationDrawerCallbacks mCallbacks;
    /**
     * Helper component that ties the action bar to the navigation drawer.
     */
    private ActionBarDrawerToggle mDrawerToggle;
    /**
     * Assigned only in setUp and null until then, which is why selectItem, isDrawerOpen and
     * onCreateOptionsMenu check it.
     */
    private DrawerLayout mDrawerLayout;
    /**
     * Assigned in onCreateView; selectItem first runs from onCreate, before this view exists,
     * hence its null check there.
     */
    private ListView mDrawerListView;
    /**
     * The drawer pane found in the activity by the id passed to setUp; it is the target of every
     * open, close and isDrawerOpen call.
     */
    private View mFragmentContainerView;

    /**
     * Index into drawerItemsList, not into the label resource array; hidden labels shift
     * positions, so if the second of five labels is dropped, the fourth label sits at position 2.
     */
    private int currentSelectedPosition = 0;

    /**
     * Created in onCreateView; updateBadgeCount refreshes it so that the badges re-read their
     * counts from the callbacks.
     */
    private DrawerListAdapter drawerAdapter;

    /**
     * Each entry is (label, (value string resource id, icon drawable id)); selectItem reports the
     * value id to the activity, and the adapter switches on it to choose a badge count.
     */
    private List<Pair<String, Pair<Integer, Integer>>> drawerItemsList;

    /**
     * Set by the members injector inside onCreate; it supplies the start screen, the
     * learned-drawer flag, the patient UI name and the handoff toggle.
     */
    @Inject
    PreferenceManager preferenceManager;

    /**
     * Source of the current user, whose settings decide which drawer items are shown.
     */
    @Inject
    LoginManager loginManager;

    /**
     * Gets the support action bar
     */
    private ActionBar getActionBar() {
        // Casts the host to AppCompatActivity; the support action bar it returns may be null if
        // the activity has none.
        return ((AppCompatActivity) getActivity()).getSupportActionBar();
    }

    /**
     * Returns the index of a label in the full, unfiltered label array, or -1 when it is not
     * there. With the list view present, it reads the label text of the child view at that
     * position. Otherwise it ignores position and looks up the saved start screen, or the first
     * filtered item's label when nothing is saved.
     */
    private int getPositionForCallback(int position) {
        Context applicationContext = DependencyInjectionDelegate.getDataAccessComponent().applicationContext();
        String drawerLabels[] = applicationContext.getResources().getStringArray(R.array.drawer_list_labels);
        int index = -1;
        String currentLabel;
        if (mDrawerListView != null) {
            TextView txtView = (TextView) mDrawerListView.getChildAt(position).findViewById(R.id
                    .nav_drawer_list_text);
            index = Arrays.asList(drawerLabels).indexOf(txtView.getText());
        } else {
            currentLabel = preferenceManager.getStartScreen();
            if (currentLabel != null) {
                index = Arrays.asList(drawerLabels).indexOf(currentLabel);
            } else {
                index = Arrays.asList(drawerLabels).indexOf(drawerItemsList.get(0).first);
            }
        }
        return index;
    }

    /**
     * Derives six permission flags, each false when the user, the settings map or that particular
     * setting is missing. It then walks the label array and keeps a label only if no flag gates it
     * or its gating flag is true. The method is synchronized on the fragment instance.
     */
    private synchronized List<Pair<String, Pair<Integer, Integer>>> prepareDrawerItemList() {
        final boolean perm_canSign;
        final boolean perm_patientSearch;
        final boolean perm_showSchedule;
        final boolean perm_showSecureMessaging;
        final boolean perm_deficiencyTracking;
        final boolean perm_handoffReporting;
        User user = loginManager.getCurrentUser();
        if (user != null && user.getSettings() != null) {
            UserSetting canSignSetting = user.getSettings().get("CanSign");
            // Boolean.parseBoolean returns true only for "true" in any letter case, so any other
            // stored value gives false.
            perm_canSign = canSignSetting != null ? Boolean.parseBoolean(canSignSetting.getValue()) : false;

            UserSetting patientSearchSetting = user.getSettings().get("AllowPatientSearch");
            perm_patientSearch = patientSearchSetting != null ? Boolean.parseBoolean(patientSearchSetting.getValue())
                    : false;

            UserSetting showScheduleSetting = user.getSettings().get("ShowSchedule");
            perm_showSchedule = showScheduleSetting != null ? Boolean.parseBoolean(showScheduleSetting.getValue())
                    : false;

            UserSetting showSecureMessagingSetting = user.getSettings().get("AllowSecureMessaging");
            // Secure messaging also needs a non-null getIdpToken on the user's HTTP auth; without
            // it the item stays hidden even when the setting is true.
            if (showSecureMessagingSetting != null && user.getHttpAuth().getIdpToken() != null) {
                logger.debug("allowSecureMessage:" + showSecureMessagingSetting.getName() + "," +
                        showSecureMessagingSetting.getValue());
                perm_showSecureMessaging = Boolean.parseBoolean(showSecureMessagingSetting.getValue());
            } else {
                perm_showSecureMessaging = false;
            }

            UserSetting deficiencyTrackingSetting = user.getSettings().get("EnableDeficiencyTracking");
            if (deficiencyTrackingSetting != null) {
                logger.debug("EnableDeficiencyTracking:" + deficiencyTrackingSetting.getName() + "," +
                        deficiencyTrackingSetting.getValue());
                perm_deficiencyTracking = Boolean.parseBoolean(deficiencyTrackingSetting.getValue());
            } else {
                perm_deficiencyTracking = false;
            }

            // This flag comes from the preference store rather than from user settings, but it is
            // read only when a user with settings exists.
            perm_handoffReporting = preferenceManager.getIsHandoffReportEnabled();
        } else {
            perm_canSign = false;
            perm_patientSearch = false;
            perm_showSchedule = false;
            perm_showSecureMessaging = false;
            perm_deficiencyTracking = false;
            perm_handoffReporting = false;
        }

        Context applicationContext = DependencyInjectionDelegate.getDataAccessComponent().applicationContext();
        String drawerLabels[] = applicationContext.getResources().getStringArray(R.array.drawer_list_labels);

        // The label, value and icon arrays are read side by side by index i, so they must list
        // entries in the same order; -1 is the default when entry i holds no resource id.
        TypedArray intValues = DependencyInjectionDelegate.getDataAccessComponent().applicationContext()
                .getResources().obtainTypedArray(R.array.drawer_list_values);
        TypedArray iconIds = DependencyInjectionDelegate.getDataAccessComponent().applicationContext().getResources()
                .obtainTypedArray(R.array.drawer_list_icons);

        List<Pair<String, Pair<Integer, Integer>>> drawerItems = new ArrayList<>();

        for (int i = 0; i < drawerLabels.length; ++i) {
            // Use the configured patient UI style name instead of Patients
            if (drawerLabels[i].equals(getString(R.string.title_patients))) {
                // After this swap the patient entry carries the configured name, which is the
                // value the patientSearch check below compares against.
                drawerLabels[i] = preferenceManager.getPatientUIStyleName();
            }
            // Each nested test lets an ungated label pass straight through, while a gated label
            // passes only when its flag is true. Example: with CanSign false, the
            // pending-signature label fails this first test and is dropped, and every other label
            // continues down the chain.
            if (!drawerLabels[i].equals(getString(R.string.title_pending_signature)) || perm_canSign) {
                if (!drawerLabels[i].equals(preferenceManager.getPatientUIStyleName()) || perm_patientSearch) {
                    if (!drawerLabels[i].equals(getString(R.string.title_schedule)) || perm_showSchedule) {
                        if (!drawerLabels[i].equals(getString(R.string.title_messages)) || perm_showSecureMessaging) {
                            if (!drawerLabels[i].equals(getString(R.string.title_deficiencies)) || perm_deficiencyTracking) {
                                if (!drawerLabels[i].equals(getString(R.string.title_handOffReport)) || perm_handoffReporting) {
                                    if (!drawerLabels[i].equals(getString(R.string.title_help))) {
                                    }
                                    // Stores the label together with the value id and icon id from
                                    // slot i of the resource arrays.
                                    drawerItems.add(Pair.create(drawerLabels[i],
                                            Pair.create(intValues.getResourceId(i,
                                                    -1), iconIds.getResourceId(i, -1))));
                                }
                            }
                        }
                    }
                }
            }
        }
        // Both TypedArrays are recycled only after the loop has read every index from them.
        iconIds.recycle();
        intValues.recycle();
        return drawerItems;
    }

    /**
     * Records the filtered position, checks it in the list, closes the drawer and reports the
     * item's value resource id to the activity. Each step is skipped while its target is unset,
     * because onCreate calls this before onCreateView and setUp have run.
     */
    private void selectItem(int position) {
        currentSelectedPosition = position;
        if (mDrawerListView != null) {
            mDrawerListView.setItemChecked(position, true);
        }
        if (mDrawerLayout != null) {
            mDrawerLayout.closeDrawer(mFragmentContainerView);
        }
        if (mCallbacks != null) {
            Pair<String, Pair<Integer, Integer>> pair = drawerItemsList.get(position);
            mCallbacks.onNavigationDrawerItemSelected(pair.second.first);
        }
    }

    /**
     * While the drawer is open, resets the action bar to a plain title showing the app name.
     */
    private void showGlobalContextActionBar() {
        ActionBar actionBar = getActionBar();
        actionBar.setDisplayShowTitleEnabled(true);
        actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
        actionBar.setTitle(R.string.app_name);
    }

    /**
     * Returns whether the navigation drawer is open.
     */
    public boolean isDrawerOpen() {
        // Returns false before setUp, since mDrawerLayout is still null then.
        return mDrawerLayout != null && mDrawerLayout.isDrawerOpen(mFragmentContainerView);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Indicate that this fragment would like to influence the set of actions in the action bar.
        setHasOptionsMenu(true);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // Turns a bare cast failure into an error that names the interface the host must
            // implement.
            mCallbacks = (NavigationDrawerCallbacks) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException("Activity must implement NavigationDrawerCallbacks.");
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Forward the new configuration the drawer toggle component.
        mDrawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injection must come before prepareDrawerItemList, which reads loginManager and
        // preferenceManager.
        DependencyInjectionDelegate.getGuiComponent().inject(this);
        drawerItemsList = prepareDrawerItemList();
        // Read in the flag indicating whether or not the user has demonstrated awareness of the
        // drawer.
        mUserLearnedDrawer = preferenceManager.getLearnedDrawer();
        // The saved start screen is matched against the filtered labels. If it is absent or
        // hidden, the position stays 0, the first visible item; a match on the third entry gives
        // position 2.
        String curSelection = preferenceManager.getStartScreen();
        logger.debug("current selection:" + curSelection);
        int i = 0;
        for (Pair<String, Pair<Integer, Integer>> pair : drawerItemsList) {
            logger.debug("drawer list:" + pair);
            if (pair.first.equals(curSelection)) {
                currentSelectedPosition = i;
                break;
            }
            i++;
        }
        // Reports the initial selection to the activity at once. mCallbacks is already set by
        // onAttach, but the list and drawer steps are skipped because neither exists yet.
        selectItem(currentSelectedPosition);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // If the navigation drawer is open, show the global app items in the action bar. See also
        // showGlobalContextActionBar, which controls the top-left area of the action bar.
        if (mDrawerLayout != null && isDrawerOpen()) {
            showGlobalContextActionBar();
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout root is the ListView itself; attachToRoot is false so that the container adds
        // it.
        mDrawerListView = (ListView) inflater.inflate(R.layout.fragment_navigation_drawer, container, false);
        mDrawerListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectItem(position);
            }
        });

        drawerAdapter = new DrawerListAdapter();
        mDrawerListView.setAdapter(drawerAdapter);
        // Shows the selection made in onCreate, which ran before this view existed.
        mDrawerListView.setItemChecked(currentSelectedPosition, true);
        return mDrawerListView;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clearing the reference stops selectItem from calling into a detached activity.
        mCallbacks = null;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Lets the toggle consume taps on the home icon, opening or closing the drawer.
        if (mDrawerToggle.onOptionsItemSelected(item)) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Users of this fragment must call this method to set up the navigation drawer interactions.
     *
     * @param fragmentContainerViewId The android:id of this fragment in its activity's layout.
     * @param drawerLayout            The DrawerLayout containing this fragment's UI.
     */
    public void setUp(int fragmentContainerViewId, DrawerLayout drawerLayout) {
        // Looks the pane up in the activity, so this method must run after the activity layout
        // containing this fragment is in place.
        mFragmentContainerView = getActivity().findViewById(fragmentContainerViewId);
        mDrawerLayout = drawerLayout;

        // set a custom shadow that overlays the main content when the drawer opens
        mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow, Gravity.START);

        // ActionBarDrawerToggle ties together the the proper interactions
        // between the navigation drawer and the action bar app icon.
        ActionBar actionBar = getActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        // Subclassing the toggle adds keyboard hiding, the learned-drawer flag and a menu refresh
        // to the standard open and close handling.
        mDrawerToggle = new ActionBarDrawerToggle(
                getActivity(), mDrawerLayout,
                R.string.navigation_drawer_open,
                R.string.navigation_drawer_close) {

            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);

                AppCompatActivity activity = (AppCompatActivity) getActivity();

                // Hides the soft keyboard from whichever view has focus, so it does not cover the
                // opened drawer.
                View currentFocus = activity.getCurrentFocus();
                if (null != currentFocus) {
                    InputMethodManager inputMethodManager =
                            (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputMethodManager.hideSoftInputFromWindow(currentFocus.getWindowToken(), 0);
                }

                // Returns before touching preferences or the options menu when the fragment is no
                // longer added.
                if (!isAdded()) {
                    return;
                }

                if (!mUserLearnedDrawer) {
                    // The user manually opened the drawer; store this flag to prevent auto-showing
                    // the navigation drawer automatically in the future.
                    mUserLearnedDrawer = true;
                    preferenceManager.setLearnedDrawer(mUserLearnedDrawer);
                }

                activity.supportInvalidateOptionsMenu(); // calls onPrepareOptionsMenu()
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);

                if (!isAdded()) {
                    return;
                }
                AppCompatActivity activity = (AppCompatActivity) getActivity();
                activity.supportInvalidateOptionsMenu(); // calls onPrepareOptionsMenu()
            }
        };

        // If the user hasn't 'learned' about the drawer, open it to introduce them to the drawer.
        if (!mUserLearnedDrawer) {
            // The drawer opens on every setUp until the first manual open sets the flag.
            mDrawerLayout.openDrawer(mFragmentContainerView);
        }

        // Sync the toggle once the layout has been posted.
        mDrawerLayout.post(new Runnable() {
            @Override
            public void run() {
                // Running syncState after layout lets the toggle's indicator match the drawer's
                // restored open or closed state.
                mDrawerToggle.syncState();
            }
        });

        // Registering the toggle as the listener is what routes drawer open, close and slide
        // events into the overrides above.
        mDrawerLayout.setDrawerListener(mDrawerToggle);
    }

    /**
     * Animates the toggle's icon for 300 ms by feeding slide offsets to onDrawerSlide, without
     * moving the drawer. BURGER runs 1 to 0 and ARROW runs 0 to 1, since the end value is |from -
     * 1|; an offset of 0 draws the burger and 1 draws the arrow. On end, BURGER unlocks the drawer
     * and ARROW locks it closed.
     */
    void toggleActionBarIcon(NavigationDrawerFragment.ToggleIconState state) {
        float fromValue;
        if (state == ToggleIconState.BURGER) fromValue = 1f;
        else fromValue = 0f;
        ValueAnimator animator = ValueAnimator.ofFloat(fromValue, Math.abs(fromValue - 1f));
        animator.setDuration(300);
        animator.setInterpolator(new AccelerateDecelerateInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                Float value = (Float) valueAnimator.getAnimatedValue();
                // Passes null as the drawer view; only the animated offset is supplied.
                mDrawerToggle.onDrawerSlide(null, value);
            }
        });
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                mDrawerLayout.setDrawerLockMode(state == ToggleIconState.BURGER ? DrawerLayout.LOCK_MODE_UNLOCKED :
                        DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
            }

            @Override
            public void onAnimationCancel(Animator animator) {
                mDrawerLayout.setDrawerLockMode(state == ToggleIconState.ARROW ? DrawerLayout.LOCK_MODE_UNLOCKED :
                        DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
            }

            @Override
            public void onAnimationRepeat(Animator animator) {
            }
        });
        animator.start();
    }

    void updateBadgeCount() {
        // Re-runs getView for the visible rows, so each badge re-reads its count from the
        // callbacks.
        drawerAdapter.notifyDataSetChanged();
    }

    /**
     * Callbacks interface that all activities using this fragment must implement.
     */
    public interface NavigationDrawerCallbacks {
        /**
         * Called when an item in the navigation drawer is selected.
         *
         * @param navItem the string resource id corresponding to the item.
         */
        void onNavigationDrawerItemSelected(int navItem);

        /**
         * Badge counts the adapter reads on every getView; a count of zero or less hides the
         * badge.
         */
        int getSecureMessageCount();

        int getScheduleCount();

        int getPendingSignatureCount();

        int getAudioDraftsCount();

        int getOutboxCount();

        int getSentCount();
    }

    /**
     * BURGER ends with the drawer unlocked, ARROW with it locked closed.
     */
    enum ToggleIconState {BURGER, ARROW}

    /**
     * Caches the three child views of a row, so recycled rows skip the findViewById lookups.
     */
    private class ItemViewHolder {
        private ImageView icon;
        private TextView title;
        private TextView badge;

        ItemViewHolder(View view) {
            this.icon = (ImageView) view.findViewById(R.id.nav_drawer_list_image);
            this.title = (TextView) view.findViewById(R.id.nav_drawer_list_text);
            this.badge = (TextView) view.findViewById(R.id.nav_drawer_list_badge);
        }
    }

    /**
     * Reads drawerItemsList directly, so its positions are the same ones selectItem uses.
     */
    private class DrawerListAdapter extends BaseAdapter {

        public DrawerListAdapter() {
        }

        @Override
        public int getCount() {
            return drawerItemsList.size();
        }

        @Override
        public Object getItem(int position) {
            return drawerItemsList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            NavigationDrawerFragment.ItemViewHolder itemHolder;
            // A null convertView means a new row, which is inflated and given a holder as its tag;
            // otherwise the holder stored on the recycled row is reused.
            if (convertView == null) {
                LayoutInflater layoutInflater =
                        (LayoutInflater) DependencyInjectionDelegate.getDataAccessComponent().applicationContext()
                                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = layoutInflater.inflate(R.layout.navigation_drawer_list_item, null);
                itemHolder = new NavigationDrawerFragment.ItemViewHolder(convertView);
                convertView.setTag(itemHolder);
            } else {
                itemHolder = (NavigationDrawerFragment.ItemViewHolder) convertView.getTag();
            }

            Pair<String, Pair<Integer, Integer>> pair =
                    (Pair<String, Pair<Integer, Integer>>) getItem(position);
            itemHolder.title.setText(pair.first);
            itemHolder.icon.setImageResource(pair.second.second);
            // Switches on the value resource id. Each badge-bearing item asks the activity for its
            // count and shows the badge only when the count is positive, so 3 messages shows "3"
            // and 0 hides it.
            switch (pair.second.first.intValue()) {
                case R.string.value_messages:
                    int messageCount = mCallbacks.getSecureMessageCount();
                    if (messageCount > 0) {
                        itemHolder.badge.setText(String.valueOf(messageCount));
                        itemHolder.badge.setVisibility(View.VISIBLE);
                    } else itemHolder.badge.setVisibility(View.GONE);
                    break;
                case R.string.value_schedule:
                    int scheduleCount = mCallbacks.getScheduleCount();
                    if (scheduleCount > 0) {
                        itemHolder.badge.setText(String.valueOf(scheduleCount));
                        itemHolder.badge.setVisibility(View.VISIBLE);
                    } else itemHolder.badge.setVisibility(View.GONE);
                    break;
                case R.string.value_pending_signature:
                    int signCount = mCallbacks.getPendingSignatureCount();
                    if (signCount > 0) {
                        itemHolder.badge.setText(String.valueOf(signCount));
                        itemHolder.badge.setVisibility(View.VISIBLE);
                    } else itemHolder.badge.setVisibility(View.GONE);
                    break;
                case R.string.value_outbox:
                    int outboxCount = mCallbacks.getOutboxCount();
                    if (outboxCount > 0) {
                        itemHolder.badge.setText(String.valueOf(outboxCount));
                        itemHolder.badge.setVisibility(View.VISIBLE);
                    } else itemHolder.badge.setVisibility(View.GONE);
                    break;
                case R.string.value_sent:
                    int sentCount = mCallbacks.getSentCount();
                    if (sentCount > 0) {
                        itemHolder.badge.setText(String.valueOf(sentCount));
                        itemHolder.badge.setVisibility(View.VISIBLE);
                    } else itemHolder.badge.setVisibility(View.GONE);
                    break;
                case R.string.value_audio_drafts:
                    int draftsCount = mCallbacks.getAudioDraftsCount();
                    if (draftsCount > 0) {
                        itemHolder.badge.setText(String.valueOf(draftsCount));
                        itemHolder.badge.setVisibility(View.VISIBLE);
                    } else itemHolder.badge.setVisibility(View.GONE);
                    break;
                // Every branch sets visibility explicitly, because a recycled row may still show a
                // badge left from another item.
                default:
                    itemHolder.badge.setVisibility(View.GONE);
                    break;
            }

            return convertView;
        }
    }
}
