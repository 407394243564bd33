/*
 * Lets the user search for other users and pick one or more as recipients of a new secured
 * conversation, then hands the choice back to the calling activity. A submitted query shows a
 * spinner and runs ProviderSearchTask, whose parsed results replace the contents of the providers
 * list that ProviderSearchListAdapter reads by reference. If there is only one result, tapping it
 * returns at once. Otherwise taps toggle rows into selectedPhysician and displayName under a
 * contextual action mode, and its confirm dialog returns that selection. Every exit uses result
 * code 1011, and a returned conversation carries a random UUID as its id.
 */
package com.talmezo.fluencyflex.gui.secured_message;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.view.ActionMode;
import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuItemCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.talmezo.fluencyflex.DependencyInjectionDelegate;
import com.talmezo.fluencyflex.R;
import com.talmezo.fluencyflex.beans.Physician;
import com.talmezo.fluencyflex.data_access.LoginManager;
import com.talmezo.fluencyflex.data_access.PreferenceManager;
import com.talmezo.fluencyflex.gui.HandleBackgroundingActivity;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import javax.inject.Inject;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class NewConversationActivity extends HandleBackgroundingActivity {
    private static final Logger logger = LoggerFactory.getLogger(NewConversationActivity.class.getSimpleName());

    private ProgressDialog				loadingDialog;
    private String searchQueryText = "";
    private SearchView searchView;
    private RecyclerView recyclerView;
    @Inject
    LoginManager loginManager;
    @Inject
    PreferenceManager preferenceManager;
    private String selectedConversationId;
    TextView empty;
    ListView listView;
    /**
     * This is the same list object the adapter reads, so it must be changed in place with clear
     * and addAll, never reassigned, or the list view stops seeing new results.
     */
    List<Physician> providers = new ArrayList<Physician>();
    private ActionMode actionMode;
    /**
     * Selected users in tap order, kept in step with displayName; both are emptied whenever the
     * action mode ends.
     */
    private List<Physician> selectedPhysician = new ArrayList<>();
    /**
     * Names of the selected users for the returned displayName extra; as a set it holds one entry
     * per distinct name, so two selected users who share a name add only one entry.
     */
    private Set<String> displayName = new HashSet<>();

    /**
     * Builds the search field once for the action bar; only a submitted query starts a search,
     * while typing just logs the text.
     */
    private void createSearchViewInstance() {
    logger.info("createSearchViewInstance called");
		
		searchView = new SearchView(this.getSupportActionBar().getThemedContext());
	
    searchView.setGravity(Gravity.FILL_HORIZONTAL);    
	searchView.setSubmitButtonEnabled(false);
		searchView.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
    searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
	
	      
	        @Override
	        public boolean onQueryTextChange(String newText) {
	            logger.debug("text:"+newText);
	            // Clearing the text only logs; the last results and any selection stay as they
	            // are.
	            if (newText.trim().equals("")) {

	                logger.debug("clear selection");

	            }
			return true;
	        }
	
	        @Override
	        public boolean onQueryTextSubmit(String query) {
			// The spinner is shown before the task starts, and the task dismisses it when it
			// completes, whether or not anything was fetched.
			showSpinner();
	        new ProviderSearchTask().execute(query);
			return true;
	
	        }
	    });
	    }
	    

	    private void removeSpinner() {
	    	// if this activity has been destroyed, we can't do anything with the loading dialog
	    	if (isActivityDestroyed(this)) {
	    		return;
	    	}
	    	if(loadingDialog != null) {
	    		loadingDialog.dismiss();
	    	}
	    }

	    /**
	     * Keeps the message view visible in every case; an empty string blanks it, which is how a
	     * non-empty result hides the hint text.
	     */
	    private void setResultText(String text) {
	        empty.setVisibility(View.VISIBLE);
	        
	    	if(empty != null) {
	            empty.setText(text);
	    	}
	    }

	    private void showSpinner() {		
			// Created on the first search and reused for every later one, so at most one spinner
			// dialog exists.
			if (loadingDialog == null) {
				loadingDialog = new ProgressDialog(this);
			}
			loadingDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			loadingDialog.setIndeterminate(true);
			loadingDialog.setMessage("Searching...");
			loadingDialog.show();
		}

    /**
     * Runs the user search off the main thread and turns a JSON array reply into Physician
     * objects, reading only Username, Firstname, Lastname and Status from each element.
     */
    private class ProviderSearchTask extends AsyncTask<String, Void, List<Physician>> {

    	@Override
        protected List<Physician> doInBackground(String... queries) {
    		logger.debug("searching the user "+queries[0]);
    		String result = DependencyInjectionDelegate.getDataAccessComponent()
                    .securedMessageManager()
                    .searchUser(queries[0], false);
    		List<Physician> found = new ArrayList<Physician>();
    		if(result != null){
    			try {
    				JSONArray jsonArray = new JSONArray(result);
    				logger.debug("parsed string:"+jsonArray);
    				for (int i=0; i < jsonArray.length(); i++)
					{
    					

					    // Each element is parsed in its own try, so an element missing one of the
					    // four keys is dropped and the rest are still listed; for example, three
					    // elements with the second lacking Lastname give two results.
					    try {
					    	
					        JSONObject object = jsonArray.getJSONObject(i);
					        
					        String status = object.getString("Status");
					        found.add(new Physician(jsonArray.getJSONObject(i).getString("Username"), null, null, null, null, 
					        		null, null, null, null,  null,  null,  null, null,
					        		jsonArray.getJSONObject(i).getString("Firstname"),
					        		jsonArray.getJSONObject(i).getString("Lastname"),  
					        		 null,  null,  null,  null,  null,  null,
					        		status,  null,  false,  null,  null,  false));
					    } catch (Exception e) {
					        e.printStackTrace();
					    }
					}
    				
    				
    			}
    			catch (JSONException e) {
    				// A reply that is not a JSON array is only logged; the empty list is still
    				// returned, so the screen then shows "No result found" and the old results are
    				// cleared.
    				logger.error("error in search",e);
    			} 
    		}
    		else{
	    		// Dialogs may only be touched on the UI thread, so the dismissal is posted there;
	    		// the Thread object serves only as a Runnable and is never started.
	    		runOnUiThread(new Thread(new Runnable() {
					public void run() {
			    		removeSpinner();
					}
				}));
    		}
    		// Returns the shared list itself when nothing was fetched, so the previous results
    		// stay.
    		return result != null ? found : providers;
    	}

		@Override
		protected void onPostExecute(final List<Physician> results) {
			// The comparison is by reference. If the task handed back providers itself, clear()
			// would empty the very list that addAll then copies from, wiping the previous results.
			// The adapter's addAll call that follows only redraws, because the adapter already
			// reads providers.
			if (results != providers) {
				providers.clear();
				providers.addAll(results);
			}
			((ProviderSearchListAdapter)listView.getAdapter()).addAll(providers);
			// onPostExecute already runs on the UI thread, so runOnUiThread runs these Runnables
			// immediately instead of queuing them.
			runOnUiThread(new Thread(new Runnable() {

				public void run() {
					// This checks the list the task returned; after a null reply that is the old
					// list, so its earlier rows keep the text blank.
					if(results.isEmpty()) {
			                setResultText("No result found");
			            } else {
			            	setResultText("");	
			            }	
		            
					runOnUiThread(new Thread(new Runnable() {

								public void run() {
						    		removeSpinner();										
								}
							}));
			    		}
					}));			
		    	}

	}
    /**
     * The contextual bar is shown while several users are being picked; its new-conversation
     * action asks for confirmation before returning the selection.
     */
    private ActionMode.Callback actionModeCallback = new ActionMode.Callback() {

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        	int id = item.getItemId();
            // Any other item is still reported as handled, with no effect.
            if (id == R.id.action_mode_new_conversation) {
				AlertDialog.Builder builder = new AlertDialog.Builder(NewConversationActivity.this);
				builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
						finishActionMode();
				}
			});
		builder.setTitle("Confirm");
		builder.setMessage("Do you want to a create conversation for these users?");
		builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The recipients and names are serialized here, before finishActionMode, because
				// ending the mode clears selectedPhysician and displayName.
				Intent intent = new Intent();
				Bundle data = new Bundle();
				String conversationId = UUID.randomUUID().toString();
				data.putString("conversationId", conversationId);
				logger.debug("recipients:" + selectedPhysician);

				data.putString("recipients", new Gson().toJson(
						new RecipientList(selectedPhysician),
						RecipientList.class));
				// Joined in the set's iteration order, which for a HashSet need not match the tap
				// order; names "A" and "B" may come out as "B,A".
				data.putString("displayName", StringUtils.join(displayName, ","));
				intent.putExtras(data);
				// The same code 1011 again, now with data; the default set in onCreate carries no
				// extras.
				setResult(1011, intent);
				finishActionMode();
				finish();
			}
		});
		builder.show();
	}

            return true;

        }

        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            mode.getMenuInflater().inflate(R.menu.secure_message_action_mode_menu, menu);
            return true;
        }

        // Runs whenever the mode ends, including through finishActionMode, so the selection never
        // outlives the bar; nulling actionMode lets the next tap start a fresh mode.
        @Override
        public void onDestroyActionMode(ActionMode mode) {
        	((ProviderSearchListAdapter)listView.getAdapter()).clearSelection();
        	selectedPhysician.clear();
        	displayName.clear();
            actionMode = null;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // Returning false tells the framework the menu was left unchanged.
            return false;
        }
    };

    /**
     * Ends the mode if one is running and also clears the selection directly, so the lists are
     * emptied even when no mode is active.
     */
    public void finishActionMode(){
    	if(actionMode != null)
    	actionMode.finish();
    	((ProviderSearchListAdapter)listView.getAdapter()).clearSelection();
    	selectedPhysician.clear();
    	displayName.clear();
    }

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_provider_search);
		// Default result without data, so leaving with Back still reports 1011, just with no
		// conversation id or recipients.
		setResult(1011);
		listView = (ListView) findViewById(R.id.provider_listView);
		// The adapter receives providers itself, which is why search results are copied into this
		// list rather than swapped in.
		listView.setAdapter(new ProviderSearchListAdapter(NewConversationActivity.this, providers));
		empty = (TextView) findViewById(R.id.empty_list_item);
		empty.setVisibility(View.VISIBLE);
		if (empty != null)
			empty.setText("Please search for users(s) you would like to start a conversation with.");
		listView.setItemsCanFocus(true);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, final View view, final int position, long id) {
				// A single search result starts the conversation directly
				if( providers != null && providers.size() == 1){
					// conversationId, recipient and displayName are put on the intent and again in
					// the bundle, under the same keys with the same values, so putExtras leaves
					// them unchanged; recipients, a one-entry RecipientList as JSON, comes only
					// from the bundle.
					Intent intent = new Intent();
					Bundle data = new Bundle();
					String conversationId = UUID.randomUUID().toString();
					intent.putExtra("conversationId", conversationId);
					data.putString("conversationId", conversationId);
					// With a single row, position is always 0.
					logger.debug("recipient:"+providers.get(position).getUserId());
					intent.putExtra("recipient", providers.get(position).getUserId());
					data.putString("recipient", providers.get(position).getUserId());

					intent.putExtra("displayName", providers.get(position).getDisplayName());
					data.putString("displayName", providers.get(position).getDisplayName());
					List<Physician> recipients=new ArrayList<>();
					recipients.add(providers.get(position));
					RecipientList recipientList=new RecipientList(recipients);
					logger.debug("recipient first"+recipientList.getRecipientUsers().get(0).first);
					data.putString("recipients", new Gson().toJson(
							recipientList,
							RecipientList.class));
					intent.putExtras(data);
					setResult(1011, intent);
					finish();

				} else {


					// With two or more results a tap toggles the row's selection, opening the
					// action mode on the first tap.
					if (actionMode == null) {
						actionMode = NewConversationActivity.this.startSupportActionMode(actionModeCallback);
					}
					// Rebinds the tapped row through the adapter, passing it as convertView so the
					// same view is reused; getView resets its background to transparent before the
					// colour below is applied.
					View row = listView.getAdapter().getView(position, view, null);

					Physician registryContact = providers.get(position);
					int itemColor = NewConversationActivity.this.getResources().getColor(R.color.appthemeflex_color);
					logger.debug("selected provider:" + registryContact);
					if (registryContact != null) {
						logger.debug("selected provider name:" + registryContact.getDisplayName());
					}
					// contains and remove rely on Physician's equals.
					if (selectedPhysician.contains(registryContact)) {
						logger.debug("unselect the provider");
						selectedPhysician.remove(registryContact);
						// A name leaves displayName only when no remaining selection shares it,
						// since the set holds one entry for several users; with two selected "Ann
						// Lee" rows, unselecting one keeps "Ann Lee".
						boolean nameStillUsed = false;
						for (Physician other : selectedPhysician) {
							if (StringUtils.equals(other.getDisplayName(), registryContact.getDisplayName())) {
								nameStillUsed = true;
							}
						}
						if (!nameStillUsed) {
							displayName.remove(registryContact.getDisplayName());
						}
						if (row != null) {
							itemColor = NewConversationActivity.this.getResources().getColor(R.color.zxing_transparent);
							// Uncheck the checkbox.
							CheckBox checkBox = (CheckBox) row.findViewById(R.id.checkbox_meat);
							checkBox.setChecked(false);

						}
					} else {
						logger.debug("select the provider");
						selectedPhysician.add(registryContact);
						displayName.add(registryContact.getDisplayName());
						if (row != null) {
							itemColor = NewConversationActivity.this.getResources().getColor(R.color.appthemeflex_color);
							// Check the checkbox.
							CheckBox checkBox = (CheckBox) row.findViewById(R.id.checkbox_meat);
							checkBox.setChecked(true);

						}

					}
					if (row != null) {
						row.setBackgroundColor(itemColor);
					}
					// The title counts users, not names: those two "Ann Lee" rows give "2
					// selected" but only one entry in displayName.
					actionMode.setTitle(selectedPhysician.size() + " selected");

				}
			}
		});
		// A long press only adds a row, never removes it, and leaves its checkbox untouched; it
		// also opens the action mode if none is running.
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
				Physician registryContact = providers.get(position);

				logger.debug("selected provider:" + registryContact);
				if (registryContact != null) {
					logger.debug("selected provider name:" + registryContact.getDisplayName());
				}
				if (selectedPhysician.indexOf(registryContact) == -1) {
					selectedPhysician.add(registryContact);
					displayName.add(registryContact.getDisplayName());
				}
				if (actionMode == null) {
					actionMode = NewConversationActivity.this.startSupportActionMode(actionModeCallback);
				}

				View row = listView.getAdapter().getView(position, view, null);
				actionMode.setTitle(selectedPhysician.size() + " selected");
				if (row != null) {
					row.setBackgroundColor(NewConversationActivity.this.getResources().getColor(R.color.appthemeflex_color));
				}

				// Returning true consumes the long press, so no item click follows it.
				return true;

			}
		});
	}

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        logger.debug("onCreateOptionsMenu called");
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.menu_patient_search, menu);
        // This menu resource also carries a new-document item, which is hidden on this screen.
        MenuItem itemCreateDocument = menu.findItem(R.id.action_new_document);
        if (itemCreateDocument != null) {
        	itemCreateDocument.setVisible(false);
        }

            // The search field is made once and reused whenever the menu is rebuilt.
            if(searchView == null) {
             createSearchViewInstance();
        }
        MenuItem itemSearch = menu.findItem(R.id.action_search);
        MenuItemCompat.setShowAsAction(itemSearch, MenuItem.SHOW_AS_ACTION_ALWAYS);
        MenuItemCompat.expandActionView(itemSearch);
        MenuItemCompat.setActionView(itemSearch, searchView);
        
        // Puts the field into its expanded state straight away, without waiting for a tap on the
        // search icon.
        searchView.onActionViewExpanded();
        return true;
    }

}
