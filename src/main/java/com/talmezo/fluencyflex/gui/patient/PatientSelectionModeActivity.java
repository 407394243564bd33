/*
 * Lets the user pick how to choose a patient (search, barcode scan, unknown patient or typed-in
 * entry), returns that choice to the caller as an int extra under RESULT_SELECTED_OPTION, and
 * finishes. onCreate first resolves a default client facility, trying the stored preference, then
 * the user's company id, then the first facility, and a dialog lets the user switch it; each
 * choice is saved through PreferenceManager. Per-user settings decide which options work: search
 * and barcode both need AllowPatientSearch to be true, while unknown-patient and typed entry are
 * hidden only when their setting is explicitly false. The barcode option returns only after camera
 * permission is granted.
 */
package com.talmezo.fluencyflex.gui.patient;

import androidx.core.util.Pair;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talmezo.fluencyflex.DependencyInjectionDelegate;
import com.talmezo.fluencyflex.R;
import com.talmezo.fluencyflex.beans.ClientFacility;
import com.talmezo.fluencyflex.beans.User;
import com.talmezo.fluencyflex.beans.UserSetting;
import com.talmezo.fluencyflex.data_access.ClientFacilitiesManager;
import com.talmezo.fluencyflex.data_access.LoginManager;
import com.talmezo.fluencyflex.data_access.PreferenceManager;
import com.talmezo.fluencyflex.gui.HandleBackgroundingActivity;
import com.talmezo.fluencyflex.gui.common.PermissionChecker;

import com.trello.rxlifecycle.android.ActivityEvent;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import rx.functions.Action1;

public class PatientSelectionModeActivity extends HandleBackgroundingActivity {

	private static final Logger logger = LoggerFactory.getLogger(PatientSelectionModeActivity.class.getSimpleName());

	/**
	 * Extra key and its possible values in the result Intent; the caller reads them to learn which
	 * option was chosen.
	 */
	public static final String RESULT_SELECTED_OPTION = "RESULT_SELECTED_OPTION";
	public static final int SELECTED_OPTION_SEARCH = 1;
	public static final int SELECTED_OPTION_BARCODE = 2;
	public static final int SELECTED_OPTION_UNKNOWN = 3;
	public static final int SELECTED_OPTION_TYPEIN = 4;

	/**
	 * Set by the GUI component's inject call in onCreate, so they are null before it runs.
	 */
	@Inject ClientFacilitiesManager clientFacilitiesManager;

	@Inject PreferenceManager preferenceManager;

	@Inject LoginManager loginManager;

	/**
	 * Looked up in onCreate before setClientFacility is first called, because that method writes
	 * the facility name into it.
	 */
	private TextView cfNameTextView;

	private ClientFacility clientFacility;

	/**
	 * A null facility is ignored and the previous one kept. Otherwise it becomes the current
	 * facility for patients, and the facilities used for document creation are replaced by a list
	 * holding only its id.
	 */
	private void setClientFacility(ClientFacility cf) {
		if (cf != null) {
			clientFacility = cf;
			preferenceManager.setCurrentCFForPatients(clientFacility.getClientFacilityId());
			// Double-brace initialization makes an anonymous ArrayList subclass whose initializer
			// adds the id; clientFacility has already been assigned above, so the new id is the
			// one added.
			List<Long> usedCF = new ArrayList<Long>() {{
				add(clientFacility.getClientFacilityId());
			}};
			preferenceManager.setClientFacilitiesUsedForDocumentCreation(usedCF);
			cfNameTextView.setText(clientFacility.getName());
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Injection must come before any use of preferenceManager, clientFacilitiesManager or
		// loginManager below.
		DependencyInjectionDelegate.getGuiComponent().inject(this);
		setContentView(R.layout.activity_patient_selection_mode);
		// Puts the patient UI style name into the header title
		TextView titleTextView = findViewById(R.id.overlay_title);
		// Replaces each SUBJECT in the layout's title with the patient UI style name in upper
		// case.
		String subjectTitle = titleTextView.getText().toString().replaceAll("SUBJECT",preferenceManager.getPatientUIStyleName().toUpperCase());
		titleTextView.setText(subjectTitle);
		
		final List<ClientFacility> facilities = clientFacilitiesManager.getCreateJobEnabledClientFacilities();
		Long currentCF = preferenceManager.getCurrentCFForPatients();
		User user = loginManager.getCurrentUser();
		// -1 means no facility is stored, so the user's company id is tried as a facility id
		// instead.
		if (currentCF.equals(-1L)) {
			currentCF = user.getCompanyId();
		}
		ClientFacility defaultCF = null;
		// Looks for the stored id among facilities that allow job creation; if none matches, the
		// first facility is used, and an empty list leaves defaultCF null and the name label
		// unset.
		for (ClientFacility cf : facilities) {
			if (cf.getClientFacilityId().equals(currentCF)) {
				defaultCF = cf;
				break;
			}
		}
		if (defaultCF == null && facilities.size() > 0) {
			defaultCF = facilities.get(0);
		}

		// Found before setClientFacility below, which writes into this view.
		cfNameTextView = findViewById(R.id.patient_cf_name_text_view);
		cfNameTextView.setTextColor(Color.WHITE);

		if (defaultCF != null) {
			setClientFacility(defaultCF);
		}

		Button changeClientFacilityButton = findViewById(R.id.patient_change_cf_button);
		changeClientFacilityButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AlertDialog.Builder popupBuilder = new AlertDialog.Builder(
					PatientSelectionModeActivity.this);
				List<String> titles = new ArrayList<>();
				// selectedIndex stays 0 if the current facility is not in the list, so the dialog
				// then preselects the first entry.
				int selectedIndex = 0;
				int i = 0;
				for (ClientFacility cf : facilities) {
					titles.add(cf.getName());
					if (cf.equals(clientFacility)) {
						selectedIndex = i;
					}
					i++;
				}
				popupBuilder.setSingleChoiceItems(titles.toArray(new String[titles.size()]),
					selectedIndex, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// titles were built in the order of facilities, so which indexes the
							// same facility that was shown.
							ClientFacility cf = facilities.get(which);
							logger.info("Changing CF to " + cf);
							dialog.dismiss();
							setClientFacility(cf);
						}
					});
				AlertDialog popup = popupBuilder.create();
				popup.show();
			}
		});

		View searchView = findViewById(R.id.patient_search_layout);
		// A missing setting counts as false, and then both search and barcode are disabled.
		UserSetting userSetting = user.getSettings().get("AllowPatientSearch");
		boolean allowSearch = userSetting != null ? Boolean.parseBoolean(userSetting.getValue()) : false;
		if(allowSearch) {
			searchView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent resultData = new Intent();
					resultData.putExtra(RESULT_SELECTED_OPTION, SELECTED_OPTION_SEARCH);
					setResult(RESULT_OK, resultData);
					finish();
				}
			});
		} else {
			// When disabled no click listener is set; only the icon and the background alpha
			// change to show the disabled state.
			ImageView searchIcon = findViewById(R.id.patient_search_image);
			searchIcon.setImageResource(R.drawable.icon_search_large_disabled);
			LinearLayout searchLayout = findViewById(R.id.patient_search_layout);
			searchLayout.getBackground().setAlpha(75);
		}

		View scanView = findViewById(R.id.patient_barcode_layout);
		if(allowSearch) {
			scanView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Each tap subscribes to permission results until the activity stops, then
					// asks for the camera permission.
					permissionChecker.getPermissionObservable()
						.compose(bindUntilEvent(ActivityEvent.STOP))
						.subscribe(new Action1<Pair<String, PermissionChecker.Result>>() {
							@Override
							public void call(Pair<String, PermissionChecker.Result> stringResultPair) {
								// Only camera results count: Allowed returns the barcode option,
								// Denied shows a message whose OK button finishes with no result
								// set, so the caller gets RESULT_CANCELED; results for other
								// permissions are ignored.
								if (stringResultPair.first.equals(Manifest.permission.CAMERA)
									&& stringResultPair.second == PermissionChecker.Result.Allowed) {
									Intent resultData = new Intent();
									resultData.putExtra(RESULT_SELECTED_OPTION, SELECTED_OPTION_BARCODE);
									setResult(RESULT_OK, resultData);
									finish();
								} else if (stringResultPair.first.equals(Manifest.permission.CAMERA)
									&& stringResultPair.second == PermissionChecker.Result.Denied) {
									AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(PatientSelectionModeActivity.this);
									dialogBuilder.setNeutralButton(R.string.string_ok, new DialogInterface.OnClickListener() {
										@Override public void onClick(DialogInterface dialogInterface, int i) {
											PatientSelectionModeActivity.this.finish();
										}
									});
									AlertDialog alertDialog = dialogBuilder.create();
									// The message is the camera-denied string with the navigation
									// title text replaced by the app name.
									alertDialog.setMessage(PatientSelectionModeActivity.this.getString(R.string.error_camera_permission_denied)
										.replace(PatientSelectionModeActivity.this.getString(R.string.title_activity_nav), PatientSelectionModeActivity.this.getString(R.string.app_name)));
									alertDialog.show();
								}
							}
						});
					permissionChecker.checkPermission(Manifest.permission.CAMERA, PatientSelectionModeActivity.this,
						PatientSelectionModeActivity.this.getString(R.string.permission_rationale_camera_barcode));
				}
			});
		} else {
			ImageView barcodeIcon = findViewById(R.id.patient_barcode_image);
			barcodeIcon.setImageResource(R.drawable.icon_barcode_large_disabled);
			LinearLayout barcodeLayout = findViewById(R.id.patient_barcode_layout);
			barcodeLayout.getBackground().setAlpha(75);
		}

		TextView unknownPatientTextView = findViewById(R.id.patient_selection_unknown);
		// Replaces matches of the subject_title string with the style name, not upper-cased as in
		// the title.
		String unknownPatientTitle = unknownPatientTextView.getText().toString().replaceAll(getString(R.string.subject_title), preferenceManager.getPatientUIStyleName());
		unknownPatientTextView.setText(unknownPatientTitle);
		User currentUser = loginManager.getCurrentUser();
		userSetting = currentUser.getSettings().get("EnableDictationsOnUnknownPatient");
		// Only an explicit false hides the option; a missing setting leaves it enabled. INVISIBLE
		// keeps the view's space in the layout.
		if (userSetting != null && !Boolean.parseBoolean(userSetting.getValue())) {
			unknownPatientTextView.setVisibility(View.INVISIBLE);
		} else {
			unknownPatientTextView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					Intent resultData = new Intent();
					resultData.putExtra(RESULT_SELECTED_OPTION, SELECTED_OPTION_UNKNOWN);
					setResult(RESULT_OK, resultData);
					finish();
				}
			});
		}

		TextView typePatientTextView = findViewById(R.id.patient_selection_typein);
		// Replaces each "Subject" with the style name, not upper-cased.
		String typePatientTitle = typePatientTextView.getText().toString().replaceAll("Subject", preferenceManager.getPatientUIStyleName());
		typePatientTextView.setText(typePatientTitle);
		userSetting = currentUser.getSettings().get("AllowPatientInfoManualEntry");
		// An explicit false hides the view with GONE, which frees its space; the click listener
		// below is still attached.
		if (userSetting != null && !Boolean.parseBoolean(userSetting.getValue())) {
			typePatientTextView.setVisibility(View.GONE);
		}
		typePatientTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent resultData = new Intent();
				resultData.putExtra(RESULT_SELECTED_OPTION, SELECTED_OPTION_TYPEIN);
				setResult(RESULT_OK, resultData);
				finish();
			}
		});
	}

}
