package com.talmezo.fluencyflex.gui.document;

import a.g.l.d_2;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.DialogInterface;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Looper;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;

import butterknife.BindView;
import butterknife.OnClick;
import butterknife.OnTextChanged;
import com.talmezo.fluencyflex.R;
import com.talmezo.fluencyflex.beans.Document;
import com.talmezo.fluencyflex.beans.Normal;
import com.talmezo.fluencyflex.data_access.DocumentManager;
import com.talmezo.fluencyflex.data_access.PreferenceManager;
import com.talmezo.fluencyflex.document_data.audio.InteractiveCaptureHelper;
import com.talmezo.fluencyflex.gui.HandleBackgroundingActivity;
import com.talmezo.mobile.MMEditorAccess;

import java.util.ArrayList;
import java.util.List;
import org.json.JSONArray;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FESRDictationActivity extends HandleBackgroundingActivity implements MMEditorAccess {

	static final Logger logger = LoggerFactory.getLogger(FESRDictationActivity.class.getSimpleName());
	private ProgressDialog loadingSpinner;
	private ProgressDialog normalSpinner;
	boolean webViewLoaded;
	boolean interactiveAvailable;
	private boolean concludeNeededOnStop;
	private ActionMode mActionMode;
	private ImageView bluetoothImageView;
	private Button courtseyCopybutton;
	private BluetoothProfile.ServiceListener mProfileListener;
	private boolean isHeadsetOn, isWiredHeadsetOn;
	private Boolean isBluetoothDeviceConnected;
	@BindView(R.id.fesr_recognizer_active)
	ProgressBar progressBar;
	@BindView(R.id.fesr_action_toolbar)
	Toolbar actionToolbar;

	@BindView(R.id.fesr_text)
	EditText fesrText;

	@BindView(R.id.fesr_record_button)
	AudioMeterButton recordButton;
	@BindView(R.id.fesr_web_view)
	WebView webView;
	PreferenceManager preferenceManager;
	DocumentManager documentManager;
	String localDocumentId;
	InteractiveCaptureHelper captureHelper;
	private final BluetoothAdapter mBluetoothAdapter;
	private AudioManager audioManager;
	private String plainEditorText;
	private boolean allowDictation;
	private FESRNormalsListDialogFragment normalsListDialogFragment;
	private d_2<String, String> contextPair;
	final List<Normal> normalList;

	private void showDeleteAlert(){
		final AlertDialog.Builder deleteDialog = new AlertDialog.Builder(FESRDictationActivity.this);
		deleteDialog.setPositiveButton(R.string.string_yes, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				deleteDocument();
			}
		});

		deleteDialog.setNegativeButton(R.string.string_no, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The dialog cannot be cancelled, so No is the only way back. The record button
				// stays disabled unless the interactive session became ready.
				enableToolbarButtons();
				recordButton.setEnabled(interactiveAvailable);
			}
		});
		AlertDialog dialog = deleteDialog.create();
		dialog.setMessage(getString(R.string.dialog_delete_confirmation));
		dialog.setCancelable(false);
		dialog.show();
	}

	private void showDiscardAlert(){
		final AlertDialog.Builder discardDialog = new AlertDialog.Builder(FESRDictationActivity.this);
		discardDialog.setPositiveButton(R.string.string_yes, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Cleared before finishActivity so the flag is already false when the activity
				// stops.
				concludeNeededOnStop = false;
				finishActivity();
			}
		});

		discardDialog.setNegativeButton(R.string.string_no, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				enableToolbarButtons();
				recordButton.setEnabled(interactiveAvailable);
			}
		});
		AlertDialog dialog = discardDialog.create();
		dialog.setCancelable(false);
		dialog.setMessage(getString(R.string.dialog_discard_confirmation));
		dialog.show();
	}


	final void showLoadingSpinner(boolean show) {
		// Showing a dialog fails once the activity is finishing or destroyed, so nothing is done
		// then. Any spinner already showing is dismissed first, so show(true) replaces it and
		// show(false) only hides it.
		if(isFinishing()||isDestroyed()) {
			return;
		}

		if (loadingSpinner != null && loadingSpinner.isShowing()) {
			loadingSpinner.dismiss();
		}
		if (show) {
			loadingSpinner = new ProgressDialog(this);
			loadingSpinner.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			loadingSpinner.setIndeterminate(true);
			loadingSpinner.setMessage("Loading...");
			loadingSpinner.show();
		}

	}

	private void showNoFocusAlert() {
		final AlertDialog.Builder noFocusAlertDialog = new AlertDialog.Builder(FESRDictationActivity.this);
		noFocusAlertDialog.setPositiveButton(R.string.string_ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				return;
			}
		});
		AlertDialog noFocusDialog = noFocusAlertDialog.create();
		// Every occurrence of the title_activity_nav text in the message is replaced with the app
		// name.
		noFocusDialog.setMessage(getString(R.string.error_fesr_dictation_editor_focus).replace(getString(R.string.title_activity_nav), getString(R.string.app_name)));
		noFocusDialog.setCancelable(false);
		noFocusDialog.show();
	}

	private void showNormalListDialog() {
		// Create Fragment
		FragmentManager fm = getSupportFragmentManager();
		normalsListDialogFragment = new FESRNormalsListDialogFragment();
		normalsListDialogFragment.setNormals(normalList);
		normalsListDialogFragment.setNormalSelectionHandler(new FESRNormalsListDialogFragment.NormalSelectionHandler() {
			@Override
			public void normalSelected(final Normal normal) {
				logger.info("Normal to insert: "+normal);
				final AlertDialog.Builder insertOrReplaceDialog = new AlertDialog.Builder(FESRDictationActivity.this);
				// Insert is the negative button and replace is the positive one. The second
				// insertNormal argument is true only for replace.
				insertOrReplaceDialog.setNegativeButton(R.string.dialog_fesr_normal_insert, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						logger.info("User wants to insert the normal");
						insertNormal(normal,false);
					}
				}).setPositiveButton(R.string.dialog_fesr_normal_replace, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						logger.info("User wants to replace document with normal");
						insertNormal(normal,true);
					}
				}).setNeutralButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						logger.info("User does not want to use this normal");
					}
				});
				AlertDialog alertDialog = insertOrReplaceDialog.create();
				alertDialog.setCancelable(false);
				alertDialog.setMessage(FESRDictationActivity.this.getString(R.string.dialog_fesr_normal_replace_insert_message));
				alertDialog.show();
			}
		});
		normalsListDialogFragment.show(fm, "dialog_normals_list");
	}

	private void showNormalNoContentAlert() {
		final AlertDialog.Builder alertDialog = new AlertDialog.Builder(FESRDictationActivity.this);
		alertDialog.setPositiveButton(R.string.string_ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				return;
			}
		});
		AlertDialog noContentDialog = alertDialog.create();
		noContentDialog.setMessage(getString(R.string.dialog_fesr_normal_no_content));
		noContentDialog.setCancelable(false);
		noContentDialog.show();
	}

	/**
	 * Follows the same rules as showLoadingSpinner, for the normal-loading message.
	 */
	private void showNormalSpinner(boolean show) {
		if(isFinishing()||isDestroyed()) {
			return;
		}
		if (normalSpinner != null && normalSpinner.isShowing()) {
			normalSpinner.dismiss();
		}
		if (show) {
			normalSpinner = new ProgressDialog(this);
			normalSpinner.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			normalSpinner.setIndeterminate(true);
			normalSpinner.setMessage(getString(R.string.string_loading_normal));
			normalSpinner.show();
		}
	}

	public EditText getFESREditor() {
		return fesrText;
	}

	@OnClick(R.id.fesr_alert_button)
	void alertButtonTapped() {
		logger.info("alert button tapped");
		showAlertDialog();
	}

	@OnClick(R.id.fesr_go_to_next_field_button)
	void nextFieldButtonTapped() {
		logger.info("Next field button tapped");
		// Does the document have fields
		webView.evaluateJavascript("documentHasFields()" , new ValueCallback<String>() {
			@Override
			public void onReceiveValue(String documentHasFields) {
				// evaluateJavascript returns the result JSON-encoded, so a false from the page
				// arrives as the text false. Any other result, including null, is taken to mean
				// the document has fields.
				if(documentHasFields.equalsIgnoreCase("false")){
					logger.info("no fields go to next section");
					webView.evaluateJavascript("goToNextSection();", null);
				}else {
					// moving to the next field
					webView.evaluateJavascript("moveCursorToNextField();", new ValueCallback<String>() {
						@Override
						public void onReceiveValue(String s) {
							contextChanged(false);
						}
					});
				}
			}
		});
	}

	@OnClick(R.id.fesr_normals_button)
	void normalsButtonTapped(){
		logger.info("Normals button tapped");
		showNormalListDialog();
	}

	private void signDocument() {
		// Both outcomes finish the activity. The document is signed and the last dictated section
		// reset to "0" only on success.
		concludeSession(new Runnable() {
			@Override public void run() {
				logger.info("Flex-> sign document now ");
				documentManager.signFesrDocument(localDocumentId);
				preferenceManager.setLastDictatedSection("0");

				Toast.makeText(getApplicationContext(), "Upload in progress...", Toast.LENGTH_LONG).show();
				finishActivity();
			}
		}, new Runnable() {
			@Override public void run() {
				logger.debug("I am finished in error");
				finishActivity();
			}
		});
	}

	private void startPumpingAudioAmplitude() {
		final Handler handler = new Handler(Looper.getMainLooper());
		handler.postDelayed(new Runnable() {
			@Override public void run() {
				if (captureHelper.isRecording()) {
					recordButton.setAudioAmplitude(captureHelper.getAudioLevel());
					// Reschedules itself every 200 ms, about five meter updates per second. It
					// stops for good the first time recording is off, so it must be started again
					// for each recording. The first sample comes 200 ms after the call.
					handler.postDelayed(this,200);
				}
			}
		},200);
	}

	private void stopRecording() {
		logger.info("Will stop recording:" + captureHelper.isRecording());
		// Does nothing when not recording. The subscription is bound until the STOP event. The
		// record button is re-enabled on both success and failure, but the progress bar is hidden
		// only on success.
		if(captureHelper.isRecording()) {
			captureHelper.stopRecording().a(bindUntilEvent(c.f.a.a_2.STOP)).b(h.n.d_2.c()).a(h.g.b.a_2.a()).a(
				new h.i.b_2<Object>() {
					@Override
					public void call(Object aObject) {
						logger.info("setting the record button enabled and setting it off");
						recordButton.setEnabled(true);
						progressBar.setVisibility(View.INVISIBLE);
					}
				}, new h.i.b_2<Throwable>() {
					@Override
					public void call(Throwable throwable) {
						logger.info("failed to stop recording");
						recordButton.setEnabled(true);
					}
				});

		}
	}

	/**
	 * Strips at most one quote character from each end, and either kind counts, so the two ends
	 * need not match. A value wrapped as "abc" becomes abc, 'abc" also becomes abc, ''x'' becomes
	 * 'x', and a lone " or the two characters "" both become empty. Null in gives null out.
	 */
	private static String stripQuotesFromEnds(String s) {
		if (s == null) {
			return null;
		}

		String result = s;

		if (result.startsWith("\"") || result.startsWith("'")) {
			if (result.length() > 1) {
				result = result.substring(1);
			} else {
				result = "";
			}
		}
		if (result.endsWith("\"") || result.endsWith("'")) {
			if (result.length() > 1) {
				result = result.substring(0, result.length() - 1);
			} else {
				result = "";
			}
		}
		return result;
	}

	private void updateCCButton(final Document document){
		// set the cc button
		if(document.getCc()!=null && document.getCc().size()>0){
			String firstCc = document.getCc().get(0).getDisplayNameWithCredentials();
			String ccText = getString(R.string.cc_string) +  "(" + document.getCc().size() + "): "+ firstCc + "...";


			// Names of up to 20 characters are shown whole, and longer ones are cut to their first
			// 17. A 25-character name shows 17 characters then "...". Both forms end in "...".
			if(firstCc.length()>20){
				ccText = getString(R.string.cc_string) +"(" + document.getCc().size() + "): "+ firstCc.substring(0,17)+"...";
			}

			courtseyCopybutton.setText(ccText);
		}else{
			courtseyCopybutton.setText(getString(R.string.no_cc_added));
		}

		// The button's enabled state follows allowDictation alone, whatever the cc list holds.
		if(allowDictation){
			courtseyCopybutton.setEnabled(true);
		}else {
			courtseyCopybutton.setEnabled(false);
		}
	}

	final void updateMandatorySectionsBackground() {
		logger.debug("updateMandatorySectionsBackground");
		ArrayList<String> mandatorySectionHeadings = getMandatorySectionHeadings();
		// With no mandatory headings, no script is run at all.
		if (mandatorySectionHeadings.size() > 0) {
			String headingsJson = new JSONArray(mandatorySectionHeadings).toString();
			if (headingsJson != null) {
				// the JSON is passed inside a single-quoted JavaScript string literal
				String escapedJson = headingsJson.replace("\\", "\\\\").replace("'", "\\'");
				webView.evaluateJavascript("updateBackgroundColorForSections('" + escapedJson + "');", null);
			}
		}
	}

	public void bluetoothAudioDevice() {
		logger.debug("BT calling bluetoothAudioDevice");
		// Results arrive asynchronously through this listener, and only the A2DP profile is
		// handled. With no adapter the listener is never registered and nothing changes.
		mProfileListener = new BluetoothProfile.ServiceListener() {

			@Override
			public void onServiceConnected(int profile, BluetoothProfile proxy) {

				if (profile == BluetoothProfile.A2DP) {
					BluetoothA2dp a2dp = (BluetoothA2dp) proxy;
					List<BluetoothDevice> devices = a2dp.getConnectedDevices();
					logger.info("BT devices to be connected in number:" + devices.size());

					if(devices.size()!=0) {
						// see if a bluetooth device is connected
						logger.info("BT connected devices:" + devices);
						isBluetoothDeviceConnected = true;
						if (isBluetoothDeviceConnected) {

							// Routes audio over the headset's SCO link in communication mode and
							// turns the speaker and wired routes off.
							audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
							audioManager.startBluetoothSco();
							audioManager.setBluetoothScoOn(true);

							audioManager.setSpeakerphoneOn(false);
							audioManager.setWiredHeadsetOn(false);
							isHeadsetOn = true;

							requestAudioFocus();

							bluetoothImageView.setVisibility(View.VISIBLE);
							bluetoothImageView.setImageResource(R.drawable.bluetooth_icon);
						}
						// Device classes are only logged, and the routing above does not depend on
						// them.
						for (BluetoothDevice device : devices) {
							int devicetype = device.getBluetoothClass().getDeviceClass();
							logger.info("BT device " + device.getName() + ":" + devicetype);

							if (devicetype == BluetoothClass.Device.AUDIO_VIDEO_MICROPHONE) {
								logger.info("BT device " + device.getName() + " " + device.getType() + " has microphone");
							}

						}
					}
					if(!isBluetoothDeviceConnected) {
						logger.info("BT not connected");
						if (!isWiredHeadsetOn) {
							bluetoothImageView.setVisibility(View.GONE);
							audioManager.setSpeakerphoneOn(true);
						} else { // if there is a wired headset going to use that and the link would be visible

							bluetoothImageView.setVisibility(View.VISIBLE);
						}

					}else{
						logger.info("BT connected");
						bluetoothImageView.setVisibility(View.VISIBLE);
					}

					// The proxy is closed after one look, so later connects or disconnects are not
					// seen until this method is called again.
					mBluetoothAdapter.closeProfileProxy(BluetoothProfile.A2DP, a2dp);
				}
			}

			@Override
			public void onServiceDisconnected(int profile) {
				logger.info("BT service disconnected");
			}
		};
		if(mBluetoothAdapter!=null){
			mBluetoothAdapter.getProfileProxy(this, mProfileListener, BluetoothProfile.A2DP);
		}
	}

	private void waitForSessionReadiness() {
		logger.info("waitForSessionReadiness");
		captureHelper.getSessionReadyObservable().a(bindUntilEvent(c.f.a.a_2.STOP)).b(h.n.d_2.a()).b(1).a(h.g.b.a_2.a()).a(new h.i.b_2<Object>() {
			@Override
			public void call(Object aVoid) {
				logger.info("waitForSessionReadiness ready");

				// The record button is enabled as soon as the session is ready, while the toolbar
				// waits until the web view has also loaded. On error the record button is left as
				// it was.
				interactiveAvailable = true;
				recordButton.setEnabled(true);
				if(webViewLoaded) {
					enableToolbarButtons();
				}
			}
		}, new h.i.b_2<Throwable>() {
			@Override
			public void call(Throwable throwable) {
				interactiveAvailable = false;
				logger.error("waitForSessionReadiness error", throwable);
			}
		}, new h.i.a_2() {
			@Override
			public void call() {
				logger.info("waitForSessionReadiness finished");
			}
		});
	}

	public void enableToolbar(boolean enable){
		// When the user is not connected the argument is ignored: recording stays available and
		// the toolbar is disabled.
		if(!isUserConnected()){
			recordButton.setEnabled(true);
			actionToolbar.setEnabled(false);
		}else {
			if (recordButton != null && actionToolbar != null) {
				logger.debug("enableToolbar:" + enable);
				recordButton.setEnabled(enable);
				actionToolbar.setEnabled(enable);
			}
		}
	}

	@OnTextChanged(R.id.fesr_text)
	void fesrTextChanged(){
		String fesrTextStr = ((EditText)findViewById(R.id.fesr_text)).getText().toString();
		logger.info("Text printed:"+fesrTextStr);
	}

	@Override public String leftContext() {
		// No context is reported until the web view has loaded.
		if(!webViewLoaded){
			return "";
		}
		if(Looper.myLooper()!=Looper.getMainLooper()){
			logger.debug("not main thread");
			// Off the main thread a missing context pair yields an empty string.
			return (contextPair!=null) ? contextPair.a_5 : "";
		}

		return contextPair.a_5;
	}

	@Override public String getEditorText() {
		// Empty until the web view has loaded. After that both threads get the same cached text
		// and differ only in logging.
		if(!webViewLoaded){
			return "";
		}
		if(Looper.myLooper()!=Looper.getMainLooper()){
			logger.debug("not main thread");
			return plainEditorText;
		}
		logger.debug("editor text - "+plainEditorText);
		return this.plainEditorText;
	}

	@Override public void onActionModeStarted(final ActionMode mode) {
		// Only the first action mode is customised. mActionMode stays set until
		// onActionModeFinished clears it.
		if (mActionMode == null) {
			mActionMode = mode;
			final Menu menu = mode.getMenu();

			for (int i = 0; i < menu.size(); i++) {
				logger.debug(menu.getItem(i).getTitle().toString());
				// Remove paste from the editor
				if (menu.getItem(i).getTitle().toString().equalsIgnoreCase("paste")) {
					menu.removeItem(menu.getItem(i).getItemId());
				}
			}
			mode.getMenuInflater().inflate(R.menu.menu_ctx_historical_doc_screen, menu);
			menu.findItem(R.id.action_mode_paste_text).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
				@Override public boolean onMenuItemClick(MenuItem item) {
					onContextualMenuItemClicked(item);
					// Returning false leaves the click unconsumed, so normal menu handling still
					// runs after the handler.
					return false;
				}
			});
		}
		super.onActionModeStarted(mode);
	}

	@Override public void onActionModeFinished(ActionMode mode) {
		mActionMode = null;
		super.onActionModeFinished(mode);
	}
}
