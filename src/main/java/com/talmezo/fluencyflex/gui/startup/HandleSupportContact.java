/*
 * Shows a support dialog where the user can call a support number chosen by app flavor and locale,
 * or enter a name and email/phone and submit a service desk incident.
 * showDialogWithCallEmailSupport stores the message, composed title, target activity and dialog in
 * instance fields, and its button listeners act on those shared fields later. The email button
 * saves the contact details to preferences and calls createServiceDeskTicket, which shows a
 * spinner, builds a description with device and customer data plus a log attachment path, and
 * starts CreateIncidentTask on the thread pool. When the task ends, onPostExecute removes the
 * spinner, may finish the activity, and toasts the outcome. Separate helpers build SOAP
 * authentication headers and a Create request body under one namespace.
 */
package com.talmezo.fluencyflex.gui.startup;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.atlassian.jconnect.droid.acra.ZipLog;
import com.atlassian.jconnect.droid.service.FeedbackAttachment;
import com.talmezo.fluencyflex.DependencyInjectionDelegate;
import com.talmezo.fluencyflex.FlexApplication;
import com.talmezo.fluencyflex.R;
import com.talmezo.fluencyflex.beans.User;
import com.talmezo.fluencyflex.data_access.PreferenceManager;
import com.talmezo.fluencyflex.data_access.local_storage.LocalStorageLocationProvider;
import com.talmezo.fluencyflex.gui.common.CreateServiceDeskIssue;

import org.kxml2.kdom.Element;
import org.kxml2.kdom.Node;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.UUID;

import org.apache.commons.io.HexDump;
import org.ksoap2.HeaderProperty;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HandleSupportContact {

	private static final Logger logger = LoggerFactory.getLogger(HandleSupportContact.class.getSimpleName());
	private static final String METHOD_NAME = "Create";
	/**
	 * The same namespace is used for the header elements and for the Create request object, so the
	 * two must agree.
	 */
	private static final String NAMESPACE = "urn:MQ_HPD_IncidentInterface_Create_WS";
	private ProgressDialog loadingDialog;
	private String _emailTel;
	/**
	 * Starts as the alert message and, after the email button is pressed, holds the name and
	 * contact lines placed in front of it.
	 */
	private String _errorMsg;
	/**
	 * Holds "username_companyId:title", or "username:title" when the company id string is empty;
	 * it is passed to the task as the incident title.
	 */
	private String _title;
	private AlertDialog alertDialog;
	private Activity _targetActivity;
	private SoapSerializationEnvelope envelope;
	/**
	 * First and last names come from saved preferences or from the name field; buildBody reads
	 * them, so they must be set before it runs.
	 */
	private String _fname;
	private String _lname;

	/**
	 * Returns the user name and password as two HTTP header properties in a raw List.
	 */
	private List addAuthentication() {
		List headerList = new ArrayList();
		HeaderProperty username = new HeaderProperty("userName", "svc_user");
		HeaderProperty password = new HeaderProperty("password", "PASSWORD_PLACEHOLDER");
		headerList.add(username);
		headerList.add(password);
		return headerList;
	}

	// Builds the SOAP AuthenticationInfo header with user name and password child elements
	private Element buildAuthHeader() {
		Element header = new Element();
		// createElement returns a new element, so header is reassigned to the named element and
		// the first empty Element only acts as a factory.
		header = header.createElement(NAMESPACE, "AuthenticationInfo");
		Node username = new Element().createElement(NAMESPACE, "userName");
		username.addChild(Node.TEXT, "svc_user");
		header.addChild(Node.ELEMENT, username);
		Node password = new Element().createElement(NAMESPACE, "password");
		password.addChild(Node.TEXT, "PASSWORD_PLACEHOLDER");
		header.addChild(Node.ELEMENT, password);
		return header;
	}

	/**
	 * Fills a Create request with fixed categorization fields; the title becomes the Summary after
	 * a fixed prefix, and errorMsg becomes the detailed description.
	 */
	private SoapObject buildBody(String title, String errorMsg) {
		SoapObject incidentInterface = new SoapObject(NAMESPACE, METHOD_NAME);
		incidentInterface.addProperty("Action", "CREATE");
		incidentInterface.addProperty("Assigned_Group", "Enterprise Voice");
		incidentInterface.addProperty("Categorization_Tier_1", "Request");
		incidentInterface.addProperty("Categorization_Tier_2", "Transcription");
		incidentInterface.addProperty("Categorization_Tier_3", "User Access");
		incidentInterface.addProperty("First_Name", "Auto");
		incidentInterface.addProperty("Impact", "4000");
		incidentInterface.addProperty("Last_Name", "Ticket");
		incidentInterface.addProperty("Product_Name", "Fluency Mobile");
		incidentInterface.addProperty("Reported_Source", "ATG");
		incidentInterface.addProperty("Status", "NEW");
		incidentInterface.addProperty("Urgency", "4-Low");
		incidentInterface.addProperty("Summary", "user_CF : " + title);
		incidentInterface.addProperty("Service_Type", "User Service Request");
		incidentInterface.addProperty("External_Customer_Id", "");
		incidentInterface.addProperty("Direct_Contact_Company", "Example Company");
		incidentInterface.addProperty("Detailed_Description", errorMsg);
		incidentInterface.addProperty("Direct_Contact_First_Name", _fname);
		incidentInterface.addProperty("Direct_Contact_Last_Name", _lname);
		return incidentInterface;
	}

	/**
	 * Returns true when at least one activity matches an ACTION_DIAL intent in the default
	 * category; an empty match list is logged and gives false.
	 */
	private Boolean canCall(Context context) {
		Intent intent = new Intent(Intent.ACTION_DIAL);

		List<ResolveInfo> list = context.getPackageManager().queryIntentActivities(intent,
				PackageManager.MATCH_DEFAULT_ONLY);

		if (list.size() > 0) {

			return true;
		} else {

			logger.debug("can call:" + false);
			return false;
		}

	}

	private void createServiceDeskTicket() {

		// The spinner is shown first so it stays up while the task runs;
		// CreateIncidentTask.onPostExecute removes it.
		showSpinner();

		FeedbackAttachment feedbackAttachment = null;
		LocalStorageLocationProvider storageLocationProvider = null;

		// Any failure while getting the storage provider is only logged and leaves the provider
		// null, which skips the log attachment below.
		try {
			storageLocationProvider =  DependencyInjectionDelegate.getDataAccessComponent().getLocalStorageLocationProvider();
			ZipLog zipLog = new ZipLog(storageLocationProvider.getLocalStoragePathForLogs(), storageLocationProvider.getLocalStoragePathForData());
		} catch (Exception e) {
			logger.debug(e.getMessage());
		}

		if (storageLocationProvider != null) {
			logger.debug("Adding logs as attachment");
			try {
				// The attachment is named Logs.zip and points at Log.zip under the data storage
				// path.
				feedbackAttachment = FeedbackAttachment.temporary("Logs.zip", storageLocationProvider
						.getLocalStoragePathForData() + "/Log.zip");
			} catch (Exception exception) {
				exception.printStackTrace();
			}

		}

		PreferenceManager preferenceManager = DependencyInjectionDelegate.getDataAccessComponent().preferenceManager();

		final StringBuilder sb = new StringBuilder();
		// At this point _errorMsg already begins with the Name and Email/Tel lines added by the
		// email button handler.
		sb.append(_errorMsg);
		sb.append("\n\n\n\n");

		sb.append("== Environment Data ==").append("\n");
		sb.append(", App Version: 5.65.0(1)").append("\n");
		sb.append(", Phone Brand: " + Build.BRAND).append("\n");
		sb.append(", Phone Model: " + Build.MODEL).append("\n");
		sb.append(", Product: " + Build.PRODUCT).append("\n");
		sb.append(", MANUFACTURER:" + Build.MANUFACTURER).append("\n");
		sb.append(", OS: Android " + Build.VERSION.SDK_INT);
		// The customer lines sit in their own try, so a preference read failure drops them but the
		// description is still sent.
		try {
			sb.append("\n, Customer1: " + preferenceManager.getSavedUsername()).append("\n");
			sb.append(", Customer2: " + preferenceManager.getSavedCompanyId());
		} catch (Exception exception) {
			logger.error("Error in capturing the customer info:", exception);
		}

		// HexDump.EOL is the platform line separator, so the description always ends with a line
		// break.
		final String description = sb.append(HexDump.EOL).toString();

		// With at most one attachment the set holds zero or one path; a set also collapses
		// duplicate paths.
		Set<String> attachmentPaths = new HashSet<>();

		if (feedbackAttachment != null) {
			attachmentPaths.add(feedbackAttachment.getSource().getAbsolutePath());
		}

		if (!attachmentPaths.isEmpty()) {
			logger.debug("attachments to be sent:" + attachmentPaths);
		}

		// Call Async Task to call service desk to create incident
		new CreateIncidentTask(UUID.randomUUID().toString()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
				description, preferenceManager.getSavedUsername(), preferenceManager.getSavedCompanyId(),
				attachmentPaths, _title);

	}

	/**
	 * Picks the support email from the default locale's country code, compared case-insensitively:
	 * AU and DE have their own addresses, and every other country gets the general one.
	 */
	private static String getSupportEmailId(){
		final String country = Locale.getDefault().getCountry();
		String emailId;
		if (country.equalsIgnoreCase("AU")){
			emailId = "support@au.helpdesk.example";
		}else
			if (country.equalsIgnoreCase("DE"))
				emailId = "kundenbetreuung@de.helpdesk.example";
			else {
			emailId = "support@helpdesk.example";
		}
		return emailId;
	}

	/**
	 * The two flavor checks come first and override the locale; otherwise AU, DE, and UK or GB
	 * each get a number, and any other country gets the default. For example, with neither flavor
	 * set and locale en_GB, the country is "GB" and the UK branch is used.
	 */
	private String getSupportPhoneNumber() {

		logger.debug("getting the build type:release");

		if (FlexApplication.isAthreon()) {
            return "1-800-555-0100";
		} else if(FlexApplication.isimedx()) {
            return "1-800-555-0101";
        }else {
            final String country = Locale.getDefault().getCountry();
            String phoneNumber;
            if (country.equalsIgnoreCase("AU")) {
                phoneNumber = "1800555010";
            } else if(country.equalsIgnoreCase("DE")){
                    phoneNumber = "49040555000000";
            }else if(country.equalsIgnoreCase("UK") || country.equalsIgnoreCase("GB")){
                    phoneNumber = "4408005550000";
                }else {
                phoneNumber = "1-888-555-0102";
            }
            return phoneNumber;
        }
	}

	/**
	 * loadingDialog is null if the spinner was never shown or has already been removed.
	 */
	private void removeSpinner() {

		if (loadingDialog != null) {
			loadingDialog.dismiss();
			loadingDialog = null;
		}

	}

	/**
	 * Shows a non-cancelable dialog with a title, a message and an OK button that only closes it;
	 * the local alertDialog hides the field, so the field is left unchanged.
	 */
	private void showAlertWith(final String title, final String alertMessage, final Activity activity) {
		final LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		@SuppressLint("InflateParams")
		View view = inflater.inflate(R.layout.alert_layout, null);
		final android.app.AlertDialog.Builder alertDialogBuilder = new android.app.AlertDialog.Builder(activity);
		alertDialogBuilder.setTitle(title);
		alertDialogBuilder.setMessage(alertMessage).setCancelable(false)
				.setNeutralButton(activity.getString(R.string.string_ok), null);
		android.app.AlertDialog alertDialog = alertDialogBuilder.create();
		alertDialog.show();
	}

	/**
	 * A progress dialog is created when none is held and reused until removeSpinner dismisses it.
	 */
	private void showSpinner() {
		if (loadingDialog == null)
			loadingDialog = new ProgressDialog(_targetActivity);
		loadingDialog.setProgressStyle(android.app.ProgressDialog.STYLE_SPINNER);
		loadingDialog.setIndeterminate(true);
		loadingDialog.setMessage("Loading...");
		loadingDialog.show();
	}

	/**
	 * Entry point for the support dialog. When showCallBtn is true and the device can dial, the
	 * call button is shown; otherwise it is removed. When showNameEmail is true, the name and
	 * contact inputs, their labels and the email button are hidden.
	 */
	public void showDialogWithCallEmailSupport(final Activity activity, final String title, String alertMessage,
											   final User loggedInUser, boolean showCallBtn, boolean showNameEmail) {
		_errorMsg = alertMessage;
		String customerId = loggedInUser.getCompanyId().toString();
		// Example: username "u1", company id 42 and title "Login failed" give "u1_42:Login
		// failed".
		this._title = (customerId != null && customerId.length() > 0) ? (loggedInUser.getUsername() + "_" + customerId)
				: loggedInUser.getUsername();
		this._title += ":" + title;
		// The activity is kept so the spinner can be attached to it and so onPostExecute can
		// finish it later.
		this._targetActivity = activity;
		final LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		@SuppressLint("InflateParams")
		final View view = inflater.inflate(R.layout.alert_layout, null);
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);
		alertDialogBuilder.setView(view);
		alertDialogBuilder.setCancelable(false);
		logger.info("build type:release");
		// The dialog is stored in a field so that every click listener can dismiss it; a second
		// call replaces it.
		alertDialog = alertDialogBuilder.create();

		final TextView errorMessage = (TextView)
				view.findViewById(R.id.alert_message_text);
		errorMessage.setText(alertMessage);
		final EditText name = (EditText) view.findViewById(R.id.namefield);
		final EditText emailTel = (EditText) view.findViewById(R.id.emailTelField);
		final TextView nameLable = (TextView) view.findViewById(R.id.lable_name);
		final TextView telLable = (TextView) view.findViewById(R.id.lable_tel);
		final PreferenceManager preferenceManager = DependencyInjectionDelegate.getDataAccessComponent()
				.preferenceManager();
		final ArrayList<String> nameTelList = preferenceManager.getUserNameTelForRemedy();
		// The saved list is used only when it has exactly three entries (first name, last name,
		// contact); otherwise the inputs stay empty and the name fields keep their earlier values.
		if (nameTelList != null && nameTelList.size() == 3) {
			this._fname = nameTelList.get(0);
			this._lname = nameTelList.get(1);
			this._emailTel = nameTelList.get(2);
			// The name is prefilled as "first last", which the email handler splits back on a
			// single space.
			name.setText(_fname + " " + _lname);
			emailTel.setText(_emailTel);
		}
		final Button callSupportButton = (Button)
				view.findViewById(R.id.call_support_button);
		// The number is resolved once, when the dialog is built, and captured by the click
		// listener.
		final String phoneNumber = getSupportPhoneNumber();
		if (showCallBtn && canCall(activity)) {
			callSupportButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// ACTION_CALL places the call directly and can throw SecurityException without
					// call permission; that exception is caught and the dialog closes either way.
					Intent intent = new Intent(Intent.ACTION_CALL);
					intent.setData(Uri.parse("tel:" + phoneNumber));
					try {
						activity.startActivity(intent);
					} catch (SecurityException exception) {
					    alertDialog.dismiss();
					}
					alertDialog.dismiss();
				}
			});
		}else{
			callSupportButton.setVisibility(View.GONE);
		}
		final Button emailSupportButton = (Button)
				view.findViewById(R.id.email_support_button);
		emailSupportButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				// Both inputs must be non-empty; otherwise the click does nothing and the dialog
				// stays open.
				if (name.getText().length() > 0 && emailTel.getText().length() > 0) {
					String[] nameStrings = name.getText().toString().split(" ");
					String emailTelText = emailTel.getText().toString();
					// The name is split on single spaces and needs exactly two parts: "Ann Lee"
					// gives Ann and Lee, while "Ann", "Ann B Lee" or "Ann  Lee" (two spaces, which
					// leaves an empty part) fall back to auto and ticket.
					if (nameStrings.length == 2) {
						_fname = nameStrings[0];
						_lname = nameStrings[1];
					} else {
						_fname = "auto";
						_lname = "ticket";
					}
					_emailTel = emailTelText;
					_errorMsg = "Name: " + _fname + " " + _lname + "\nEmail/Tel: " + _emailTel + "\n" + _errorMsg;
					ArrayList<String> nameTelEmail = new ArrayList<String>();
					nameTelEmail.add(_fname);
					nameTelEmail.add(_lname);
					nameTelEmail.add(_emailTel);
					// The details are saved so the next dialog is prefilled through
					// getUserNameTelForRemedy.
					DependencyInjectionDelegate.getDataAccessComponent().preferenceManager()
							.setUserNameTelForRemedy(nameTelEmail);
					// The dialog is dismissed before the ticket flow starts, so the spinner is not
					// shown behind it.
					alertDialog.dismiss();
					createServiceDeskTicket();
				}
			}
		});

		if (showNameEmail) {
			name.setVisibility(View.GONE);
			emailSupportButton.setVisibility(View.GONE);
			emailTel.setVisibility(View.GONE);
			nameLable.setVisibility(View.GONE);
			telLable.setVisibility(View.GONE);
		}

		final Button buttonOK = (Button) view.findViewById(R.id.OK_button);
		buttonOK.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				alertDialog.dismiss();
			}
		});

		alertDialog.show();
	}

	/**
	 * Only onPostExecute is overridden here; it receives the incident number produced by
	 * CreateServiceDeskIssue.
	 */
	private class CreateIncidentTask extends CreateServiceDeskIssue {

		public CreateIncidentTask(String uuid) {
			super(uuid);
		}

		@Override
		protected void onPostExecute(String incidentNumber) {
			// The spinner and finish() are touched only while the activity is neither finishing
			// nor destroyed.
			boolean targetActivityCheck = (_targetActivity != null) && !_targetActivity.isFinishing()
					&& !_targetActivity.isDestroyed();
			if (targetActivityCheck) {
				// MhaLoginActivity stays open after the spinner is removed; any other target
				// activity is finished.
				if (_targetActivity instanceof MhaLoginActivity) {
					removeSpinner();
				} else {
					removeSpinner();
					_targetActivity.finish();
				}

			}

			// A non-empty incident number gives the success toast, and null or empty gives the
			// failure toast; the application context lets the toast show even after the activity
			// has finished.
			if (incidentNumber != null && incidentNumber.length() > 0)
				Toast.makeText(FlexApplication.getMyInstance().getApplicationContext(),
						String.format("Incident # %s has been created. Support team will be in touch with you shortly.",
								incidentNumber),
						Toast.LENGTH_LONG).show();
			else
				Toast.makeText(FlexApplication.getMyInstance().getApplicationContext(),
						"Unable to create a support incident. Please try again later or call support.",
						Toast.LENGTH_LONG).show();
		}
	}
}
