/*
 * Shows the secured-message conversation list as a fragment, with a toolbar switch that both
 * reflects and controls the connection to the message hub. The view is inflated once and reused.
 * refreshMessageList loads conversation groups from the secured message manager into a
 * ConversationListAdapter, pushes the unread count to NavActivity, and starts a ChatSyncTask when
 * the hub reports it is connected. While the fragment is started, a Handler reposts a runnable
 * every refreshMilliSeconds to repeat that refresh, and a local "hub_connection_status" broadcast
 * updates the switch and dismisses the connecting spinner. onStart and onStop must stay paired,
 * because onStop cancels the runnable and unregisters the receiver.
 */
package com.talmezo.fluencyflex.gui.secured_message;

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
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.talmezo.fluencyflex.DependencyInjectionDelegate;
import com.talmezo.fluencyflex.R;
import com.talmezo.fluencyflex.beans.User;
import com.talmezo.fluencyflex.gui.common.ActionModeDisplayer;
import com.talmezo.fluencyflex.gui.navigation.NavActivity;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Implements ActionModeDisplayer, and finishActionMode is called at the start of each list
 * refresh.
 */
public class MessageInbox extends Fragment implements ActionModeDisplayer {
    private final Context context = getActivity();
    private static final Logger logger = LoggerFactory.getLogger(MessageInbox.class.getSimpleName());
    private SwipeRefreshLayout swipeRefreshLayout;
    private List<Conversation> messages;
    private List<String> conversationIdsForAGroup;
    private RecyclerView recyclerView;
    private List<ConversationGroup> conversationGroups = new ArrayList<>();
    private View fragmantView;
    private MessageDelegate delegate;
    User currentLoggedInUser = DependencyInjectionDelegate.getDataAccessComponent().loginManager().getCurrentUser();
    private ConversationListAdapter messageListAdapter;
    private ListView conversationProvider;
    TextView hubConnectionLabel;
    SwitchCompat hubConnectionStatus;
    MenuItem newConversation;
    private ProgressDialog loadingDialog;
    /**
     * Interval between automatic refreshes, used by both onCreate and onStart: 15000 ms, so the
     * list reloads every 15 seconds while the fragment is started.
     */
    private int refreshMilliSeconds = 15000;


    /**
     * Returns true when the fragment has no activity, or the activity is finishing or already
     * destroyed; callers use it to skip UI work once the host is being torn down.
     */
    private Boolean isActivityDestroyed(){

        if(getActivity() == null) {
            logger.debug("activity does not exist");
            return true;
        }
        // Activity.isDestroyed exists only from API 18 (JELLY_BEAN_MR2), so older devices fall
        // back to checking isFinishing alone.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            if (getActivity().isFinishing() || getActivity().isDestroyed()) {
                logger.debug("activity is finishing");
                return true;
            }
        }
        else {
            if (getActivity().isFinishing()) {
                logger.debug("activity is finishing");
                return true;
            }
        }

        return false;
    }

    private void refreshMessageList(boolean recentOnly) {
        // The timer runnable and the swipe listener can fire while the fragment is detached;
        // returning early avoids casting a null activity below.
        if(!isAdded()) {
            return;
        }

        finishActionMode();

        messages = new ArrayList<Conversation>();
        conversationGroups = new ArrayList<>();
        messages = DependencyInjectionDelegate.getDataAccessComponent().securedMessageManager().getConversations();
        conversationGroups = DependencyInjectionDelegate.getDataAccessComponent().securedMessageManager().getConversationGroups();
        ((NavActivity) getActivity()).setSecuredMessageCount(DependencyInjectionDelegate.getDataAccessComponent().securedMessageManager().getUnReadMessageCount());
        logger.debug("getting all saved messages:"+messages);
        // The adapter is given the conversation groups; the conversation list fetched just above
        // is only logged.
        messageListAdapter.setMessages(conversationGroups);
        // Setting the switch to checked here can fire its listener, but that listener sees the hub
        // as connected and only enables the new-conversation item, so it does not start a second
        // sync.
        if(DependencyInjectionDelegate.getDataAccessComponent().securedMessageManager().getIsHubConnected()) {
            hubConnectionStatus.setChecked(true);
            new ChatSyncTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }



    }



    /**
     * Dialogs should not be dismissed after the host window is gone, which is why this returns
     * early when the activity is destroyed and catches IllegalArgumentException otherwise.
     */
    private void removeSpinner() {
        logger.debug("removed spinner");
        if (isActivityDestroyed() || !isAdded()) {

            return;
        }
        try {
            if(loadingDialog != null) {
                loadingDialog.dismiss();
                loadingDialog.hide();
            } else {
                logger.debug("cannot dismiss loading dialog");
            }
        }catch (IllegalArgumentException e) {
            logger.error("Cannot remove spinner",e);
        }

    }
    /**
     * show spinner for connecting to hub
     */
    private void showSpinner() {
        // The dialog is created once and reused, so repeated calls show the same spinner instead
        // of stacking new ones.
        if(loadingDialog == null) loadingDialog = new ProgressDialog(getActivity());

        logger.debug("showing spinner...");
        loadingDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        loadingDialog.setIndeterminate(true);
        loadingDialog.setMessage( "Connecting...");
        loadingDialog.show();

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        logger.info("onCreate called: "+savedInstanceState);
        super.onCreate(savedInstanceState);
        // Queues the first automatic refresh. onStart removes pending callbacks before posting
        // again, so only one copy of the runnable is ever queued.
        timerHandler.postDelayed(timerRunnable, refreshMilliSeconds);
        DependencyInjectionDelegate.getGuiComponent().inject(this);
        // Needed so the framework calls onCreateOptionsMenu for this fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_secured_message, menu);
        newConversation = menu.findItem(R.id.action_new_conversation);
        // The new-conversation action starts disabled and is enabled only if the hub is already
        // connected; after that, the switch listener toggles it.
        newConversation.setEnabled(false);
        if(DependencyInjectionDelegate.getDataAccessComponent().securedMessageManager().getIsHubConnected()) newConversation.setEnabled(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        // The inflated view is cached, so a later onCreateView returns the same view with its
        // listeners and adapter still attached.
        if (fragmantView == null) {
            fragmantView = inflater.inflate(R.layout.fragment_conversation_list, container, false);
            this.swipeRefreshLayout = (SwipeRefreshLayout) fragmantView.findViewById(R.id.conversation_list_swipe_refresh);

            Toolbar toolbar = (Toolbar) fragmantView.findViewById(R.id.conversation_list_header);

            hubConnectionLabel = (TextView) toolbar.findViewById(R.id.hub_connection_label);
            hubConnectionStatus = (SwitchCompat) toolbar.findViewById(R.id.hub_connection_established);
            // The switch state is set before the listener is attached at the
            // setOnCheckedChangeListener call, so this initial setChecked fires no callback.
            if(DependencyInjectionDelegate.getDataAccessComponent().securedMessageManager().getIsHubConnected()) {
                logger.debug("hub status is connected");
                hubConnectionStatus.setChecked(true);

            } else {
                logger.debug("hub is not connected");
                hubConnectionStatus.setChecked(false);
                hubConnectionStatus.setText("Connecting...");
                // The spinner shown here is dismissed either by ChatSyncTask.onPostExecute or by
                // the hub status broadcast through refreshHubConnectionStatus.
                showSpinner();
                new ChatSyncTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }

            hubConnectionStatus.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                    logger.debug("onCheckChanged called:"+checked);
                    // Turning the switch off disconnects the hub. newConversation can still be
                    // null if the options menu has not been created yet.
                    if(!checked) {

                        DependencyInjectionDelegate.getDataAccessComponent().securedMessageManager().disconnect();
                        if(newConversation != null) {
                            newConversation.setEnabled(false);
                        }

                    } else {
                        // A connection attempt starts only when the hub is not already connected,
                        // so a switch set to checked by code does not start a duplicate sync.
                        if(!DependencyInjectionDelegate.getDataAccessComponent().securedMessageManager().getIsHubConnected()) {
                            hubConnectionStatus.setText("Connecting...");
                            showSpinner();
                            new ChatSyncTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

                        }

                        // The switch is already checked at this point, so this call does not
                        // change state and does not call the listener again.
                        hubConnectionStatus.setChecked(true);
                        if(newConversation != null) newConversation.setEnabled(true);

                    }
                }
            });

            this.recyclerView = (RecyclerView) fragmantView.findViewById(R.id.conversation_list_view);

            // use this setting to improve performance if you know that changes
            // in content do not change the layout size of the RecyclerView
            recyclerView.setHasFixedSize(true);

            this.swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    // The pull indicator is cleared immediately, because refreshMessageList runs
                    // synchronously on the UI thread.
                    swipeRefreshLayout.setRefreshing(false);
                    refreshMessageList(true);
                }
            });

            LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
            mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);

            recyclerView.setLayoutManager(mLayoutManager);
            // specify an adapter
            messageListAdapter = new ConversationListAdapter();
            messageListAdapter.setConversationListOnTouchListener(new ConversationListOnTouchListener() {
                @Override
                public void conversationClicked(String conversationId) {
                    // The tapped conversation id is handed to NavActivity under the key
                    // "conversationIds".
                    Bundle b = new Bundle();
                    b.putString("conversationIds", conversationId);
                    ((NavActivity) getActivity()).displayChatMessage(b);
                }
            });
            recyclerView.setAdapter(messageListAdapter);


            // The listener collapses the toolbar on downward scroll and enables pull-to-refresh
            // only when the first row is visible.
            recyclerView.setOnScrollListener(new MessageInboxScrollListener(toolbar, swipeRefreshLayout));

        }
        return fragmantView;
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {

        logger.debug("onPrepareOptionsMenu called");
        super.onPrepareOptionsMenu(menu);
        NavActivity navActivity = ((NavActivity) getActivity());

        // While the navigation drawer is open, the menu is emptied so this fragment's actions are
        // hidden.
        if (navActivity.isDrawerOpen()) {
            menu.clear();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        NavActivity mainactivity = (NavActivity) getActivity();
        mainactivity.hideSoftKeyboard();
        mainactivity.setTitleString(getString(R.string.title_secured_message_conversation));

    }

    /**
     * A no-argument Handler binds to the Looper of the thread that constructs the fragment, and
     * the refresh runnable runs on that thread.
     */
    private Handler timerHandler = new Handler();
    /**
     * Each run refreshes the list and then reschedules itself, which repeats until onStop removes
     * the callback.
     */
    private Runnable timerRunnable = new Runnable() {
        @Override
        public void run() {
            refreshMessageList(true);
            timerHandler.postDelayed(this, refreshMilliSeconds);
        }
    };



    @Override
    public void onStart() {
        super.onStart();
        IntentFilter filter = new IntentFilter("hub_connection_status");
        // A LocalBroadcastManager registration receives only broadcasts sent within the app
        // process.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(secureMessageHubStatusReceiver, filter);
        refreshMessageList(true);
        // Drops any runnable still pending from onCreate or an earlier start before rescheduling,
        // so two refresh loops never run at once.
        timerHandler.removeCallbacks(timerRunnable);
        timerHandler.postDelayed(timerRunnable, refreshMilliSeconds);
    }

    @Override
    public void onStop() {
        logger.debug("Calling onStop");
        super.onStop();
        timerHandler.removeCallbacks(timerRunnable);

        // getActivity can be null here if the fragment has already been detached.
        if (getActivity() != null) {
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(secureMessageHubStatusReceiver);

        }
    }

    private BroadcastReceiver secureMessageHubStatusReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            logger.debug("Received broadcast on secured message hub connection update");
            refreshHubConnectionStatus();
        }
    };

    /**
     * Called from the hub status receiver. It queues spinner removal on the UI thread and then
     * syncs the switch with the manager. If the hub reports disconnected while the switch is
     * checked, setChecked(false) fires the listener, which calls disconnect and disables the
     * new-conversation action.
     */
    public void refreshHubConnectionStatus() {
        if (!isActivityDestroyed()) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        removeSpinner();
                    }
                });

            logger.debug("Refreshing hub connection status");
            // The switch exists only after onCreateView, so broadcasts that arrive earlier only
            // remove the spinner.
            if (hubConnectionStatus == null) {
                return;
            }
            if (DependencyInjectionDelegate.getDataAccessComponent().securedMessageManager().getIsHubConnected()) {
                hubConnectionStatus.setText("");
                hubConnectionStatus.setChecked(true);

            } else {
                hubConnectionStatus.setText("Disconnected, tap here to connect again");
                hubConnectionStatus.setChecked(false);
            }

        }
    }

    /**
     * Asks NavActivity to start the chat sync service off the UI thread, and then dismisses the
     * connecting spinner in onPostExecute.
     */
    private class ChatSyncTask extends AsyncTask<Void, Void, Void> {

        public ChatSyncTask() {
        }

        @Override
        protected Void doInBackground(Void... voids) {
            logger.debug("GetSecuredMessageListTask in background");
            // Skips starting the service when the host activity is gone or finishing.
            if(isActivityDestroyed()) {
                logger.debug("activity destroyed");
                return null;
            }

            ((NavActivity) getActivity()).startChatMessageSyncService();
            return null;
        }

        @Override
        protected void onPostExecute(Void results) {
            // removeSpinner does its own destroyed and attached check, so it can safely run before
            // the check that follows.
            removeSpinner();
            if (isActivityDestroyed()) {
                logger.debug("activity destroyed");
                return;
            }

            logger.debug("onPostExecute called");

        }
    }
    /**
     * Forwards an unread count to NavActivity, which is assumed to be the host.
     */
    public void setMessageCount(int messageCount) {
        logger.debug("setMessageCount:"+messageCount);
        ((NavActivity) getActivity()).setSecuredMessageCount(messageCount);
    }

    @Override
    public void finishActionMode() {

    }
}
