/*
 * Shows one stored document for review and e-signature, and runs the sign, unsign and reject
 * actions on it. onStart locks the document and starts background tasks. These fetch the CDA XML
 * and turn it into HTML inside a WebView template, and can also fetch a formatted PDF and prepare
 * the dictation audio for playback. onStop unlocks the document, abandons the audio job and
 * deletes the CAPD session. CAPD alerts are requested with the page's text once the page has
 * loaded and a session id is known. Tapping Sign runs performDocumentChecksAndSign, a chain of
 * checks that each show a dialog when they need the user and run the chain again from its buttons,
 * until SignDocumentTask starts.
 */
package com.talmezo.fluencyflex.gui.document;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.github.barteksc.pdfviewer.PDFView;
import com.github.barteksc.pdfviewer.listener.OnErrorListener;
import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener;
import com.google.common.base.Optional;
import com.talmezo.fluencyflex.DependencyInjectionDelegate;
import com.talmezo.fluencyflex.FlexApplication;
import com.talmezo.fluencyflex.R;
import com.talmezo.fluencyflex.beans.ADTData;
import com.talmezo.fluencyflex.beans.CapdAlertItem;
import com.talmezo.fluencyflex.beans.Document;
import com.talmezo.fluencyflex.beans.DocumentHeading;
import com.talmezo.fluencyflex.beans.JobWorkflowState;
import com.talmezo.fluencyflex.beans.Physician;
import com.talmezo.fluencyflex.beans.TextFormat;
import com.talmezo.fluencyflex.beans.User;
import com.talmezo.fluencyflex.beans.UserSetting;
import com.talmezo.fluencyflex.beans.Worktype;
import com.talmezo.fluencyflex.beans.WorktypeDisplayOption;
import com.talmezo.fluencyflex.data_access.ADTDataManager;
import com.talmezo.fluencyflex.data_access.CapdAlertsSearchManager;
import com.talmezo.fluencyflex.data_access.DocumentManager;
import com.talmezo.fluencyflex.data_access.DocumentUpdater;
import com.talmezo.fluencyflex.data_access.LoginManager;
import com.talmezo.fluencyflex.data_access.PreferenceManager;
import com.talmezo.fluencyflex.data_access.WorktypesManager;
import com.talmezo.fluencyflex.data_access.internal.InternalDependencyInjectionDelegate;
import com.talmezo.fluencyflex.document_data.DocumentDataFileType;
import com.talmezo.fluencyflex.document_data.DocumentDataOutputStream;
import com.talmezo.fluencyflex.document_data.audio.CaptureHelper;
import com.talmezo.fluencyflex.document_data.cda.CDAFileHelper;
import com.talmezo.fluencyflex.document_data.pdf.PDFFileHelper;
import com.talmezo.fluencyflex.gui.HandleBackgroundingActivity;
import com.talmezo.fluencyflex.gui.common.XSLTUtil;
import com.talmezo.fluencyflex.gui.schedule.ProviderSearchActivity;

import rx.Observable;
import rx.Subscriber;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import rx.schedulers.Schedulers;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Action0;

public class SignDocumentActivity extends HandleBackgroundingActivity {
	/**
	 * Keys for the launching intent's extras. onCreate reads DOCUMENT_ID through getExtras() with
	 * no null check, so a launch without any extras fails there. IS_REJECT only changes the screen
	 * title.
	 */
	public static final String DOCUMENT_ID = "document_id";
	public static final String CAN_SIGN = "can_sign";
	public static final String CAN_REJECT = "can_reject";
	public static final String IS_REJECT = "is_reject";
	public static final String IS_HISTORICAL_DOCUMENT = "is_historical";
	private static final Logger logger = LoggerFactory.getLogger(SignDocumentActivity.class.getSimpleName());

	private WebView mWebView;
	PDFView pdfView;
	private DocumentListViewHolder documentListViewHolder;
	private ProgressDialog creatingDialog;
	private SeekBar playbackSeekBar;
	private View skipBackLayout;
	private View skipForwardLayout;
	private View playerLayout;
	private View playerButtonLayout;
	private ImageButton playbackButton;
	private ImageButton pauseButton;
	private ImageButton skipBackButton;
	private ImageButton skipForwardButton;
	private CaptureHelper captureHelper;
	/**
	 * Set by GetCapdSessionIdTask and deleted on the server in onStop. While it is null,
	 * getCdaTextNFetchAlerts sends nothing.
	 */
	private String capdSessionId;
	private Button alertsButton;

	private Button courtseyCopybutton;
	/**
	 * Set from the AddRemoveCCActivity result. Leaving with the back key or the up arrow while it
	 * is true saves the document as pending signature.
	 */
	private boolean ccListChanged;
	private MenuItem signItem;
	private MenuItem unsignItem;
	private MenuItem rejectItem;
	/**
	 * Copied from the CAN_SIGN extra in onCreate. It decides whether the Sign item, the bottom
	 * toolbar's buttons and the Reject item are shown, so it must be set before initBottomToolbar
	 * and onCreateOptionsMenu run.
	 */
	private Boolean showSignButton = false;
	/**
	 * Minutes after signing during which Unsign is offered. The default of 0 means
	 * shouldUpdateUnsignButton never shows it.
	 */
	private Integer signDelayMinutes = 0;
	/**
	 * Reloaded from DocumentManager in onStart and again inside GetCdaXmlTask's background step.
	 * Most later steps read the document from here.
	 */
	private Document documentWithCDA;
	private String cdaText;

	private String pdfText;
	private Document documentWithPDF;
	private TextView audioLengthTextView;

	ArrayList<ADTData> updatedADTItems = new ArrayList<>();
	private String localDocumentId;
	DeviceSpecificDictationEventHandler mDeviceSpecificDictationEventHandler;
	/**
	 * Audio length in whole seconds, set from the millisecond length in CreateCdsJobTask.
	 */
	private Integer audioLength = 0;
	/**
	 * Skip distance in seconds for the back and forward buttons. onCreate overrides it from the
	 * RewindForwardRate setting.
	 */
	private int skipTimeSetting = 5;
	private boolean allowDictation = true;
	/**
	 * When true, pressing play while the seek bar sits at the end restarts the audio from 0
	 * instead of playing nothing.
	 */
	private boolean playFromBeginning = true;
	CDAFileHelper cdaFileHelper;
	PDFFileHelper pdfFileHelper;
	LoginManager loginManager;
	DocumentManager mDocumentManager;
	private ProgressDialog loadingDialog;
	private AlertDialog dialog;
	private String rejectNote;
	private Boolean isRejected;
	private boolean canSign;
	/**
	 * Ignore flags for the sign checks. Each becomes true when its check passes or the user picks
	 * Ignore, and nothing in this class sets one back to false. A check that already passed is
	 * therefore skipped when the chain runs again.
	 */
	private Boolean ignoreEmptyMandatorySections = false;
	private Boolean ignoreAllEmptySections = false;
	/**
	 * True while a WebView section check waits for its JavaScript or Rx result. Every step of
	 * performDocumentChecksAndSign is skipped while it is set, so signing cannot start until the
	 * callback clears it.
	 */
	private Boolean ischeckingSections = false;
	/**
	 * Passed to the page's hasEmptySections function as the quoted string 'true' or 'false'.
	 */
	private Boolean isDefaultSectionHidden = true;
	ArrayList<CapdAlertItem> capdAlerts = new ArrayList<>();
	CapdAlertsSearchManager mCapdAlertsSearchManager;
	/**
	 * Set on GetCapdAlertsTask's background thread when the session request throws
	 * FileNotFoundException. It is read and reset in onPostExecute, which then asks for a new
	 * session id.
	 */
	Boolean hasError = false;
	private Boolean ignoreMandatoryADT = false;
	private Boolean ignoreQAMarkers = false;
	private Boolean ignoreDictatedFor = false;
	private Boolean ignoreQANote = false;
	private Boolean ignoreFutureDOS = false;
	private boolean allowPlayBack = false;
	private boolean ignoreSignAndRouteWarning = false;
	private WorktypeDisplayOption worktypeDisplayOption;
	WorktypesManager worktypesManager;
	PreferenceManager mPreferenceManager;
	PreferenceManager preferenceManager;
	private static ExecutorService threadPool;
	private GetCapdSessionIdTask mGetCapdSessionIdTask;
	private GetCapdAlertsTask mGetCapdAlertsTask;
	private GetCdaXmlTask mGetCdaXmlTask;
	private UnsignDocumentTask mUnsignDocumentTask;
	private SignDocumentTask mSignDocumentTask;
	private SaveDocumentTask mSaveDocumentTask;
	private GetPdfTask mGetPdfTask;
	private DeleteCapdSessionIdTask mDeleteCapdSessionIdTask;
	private boolean isHistoricalDocument = false;
	private RejectDocumentTask mRejectDocumentTask;
	/**
	 * Keeps showNoteAlert from stacking a second note dialog while one is open. The dialog's OK
	 * button clears it.
	 */
	private Boolean jobNoteAlertMsgDialogShowing = false;

	/**
	 * Animate the capd alerts button
	 */
	private void animateCapdButton() {
		// Fades the alerts button from opaque to invisible over 2000 ms, then back again in
		// reverse. One full blink takes 4 seconds and repeats until GetCapdAlertsTask calls
		// clearAnimation after a later result with no alerts.
		Animation anim = new AlphaAnimation(1.0f, 0.0f);
		anim.setDuration(2000); //You can manage the blinking time with this parameter
		anim.setInterpolator(new LinearInterpolator());
		anim.setRepeatCount(Animation.INFINITE);
		anim.setRepeatMode(Animation.REVERSE);
		alertsButton.startAnimation(anim);
	}

	/**
	 * Only the unsign, sign and CDA tasks are cancelled here; the other tasks are left to finish.
	 * Each task checks isCancelled only at the start of doInBackground, so cancel(true) stops work
	 * only through thread interruption once a task has begun.
	 */
	private void cancelAsyncTask() {
		if ((mUnsignDocumentTask != null) && (mUnsignDocumentTask.getStatus() != AsyncTask.Status.FINISHED)) {
			mUnsignDocumentTask.cancel(true);
		}
		if ((mSignDocumentTask != null) && (mSignDocumentTask.getStatus() != AsyncTask.Status.FINISHED)) {
			mSignDocumentTask.cancel(true);
		}
		if ((mGetCdaXmlTask != null) && (mGetCdaXmlTask.getStatus() != AsyncTask.Status.FINISHED)) {
			mGetCdaXmlTask.cancel(true);
		}
	}

	/**
	 * On reject document, capture the reject note here.
	 */
	private void captureRejectNote() {
		// The field dialog must be assigned before any text is typed, because the text watcher
		// enables the Reject button through it.
		LayoutInflater layoutInflaterAndroid = LayoutInflater.from(this);
		View mView = layoutInflaterAndroid.inflate(R.layout.reject_alert_dialog, null);
		AlertDialog.Builder alertDialogBuilderUserInput = new AlertDialog.Builder(this);
		alertDialogBuilderUserInput.setView(mView);
		final EditText rejectNoteEditText = (EditText) mView.findViewById(R.id.editText_reject_note);
		rejectNoteEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Keeps Reject enabled only while the note has at least one character, so an empty
				// note cannot be submitted. Deleting the text back to nothing disables it again.
				if (s.length() == 0) {
					dialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);
				} else {
					dialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(true);
				}
			}
		});
		alertDialogBuilderUserInput.setCancelable(false).setPositiveButton(getString(R.string.string_reject), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
				// Here dialog is the listener's parameter, which hides the field of the same name.
				// The note is stored in rejectNote and passed to RejectDocumentTask.
				rejectNote = rejectNoteEditText.getText().toString();
				dialog.dismiss();
				mRejectDocumentTask = new RejectDocumentTask();
				mRejectDocumentTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, rejectNote);
			}
		}).setNegativeButton(getString(R.string.string_cancel), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
			}
		});
		dialog = alertDialogBuilderUserInput.create();
		dialog.show();
		// An AlertDialog's buttons exist only after show(), so the Reject button can be disabled
		// only here. It starts disabled because the note field starts empty.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);
	}

	/**
	 * Find out if there are any empty body sections.
	 */
	private void checkAllEmptySections() {
		// Set before the JavaScript call so that no other step of the sign chain runs until the
		// callback answers.
		ischeckingSections = true;
		mWebView.evaluateJavascript("hasEmptySections('" + isDefaultSectionHidden + "');", new ValueCallback<String>() {
			@Override
			public void onReceiveValue(String value) {
				logger.info("SIGN_TAPPED","document empty section check triggered");
				ischeckingSections = false;
				// evaluateJavascript returns the result as JSON text, so a JavaScript false
				// arrives as the string "false". Any other reply, including "null", is treated as
				// having empty sections and goes to the alert.
				if (value.equalsIgnoreCase("false")) {
					ignoreAllEmptySections = true;
					performDocumentChecksAndSign();
				} else {
					showAlertForAnyEmptySection();
				}
			}
		});
	}

	/**
	 * Find out if there are any empty mandatory sections
	 */
	private void checkEmptyMandatorySections() {
		// The heading lookup runs off the UI thread, and the result is handled back where the
		// WebView can be used. When no heading is mandatory, no JavaScript check runs, so
		// ignoreEmptyMandatorySections is set and the chain resumes.
		ischeckingSections = true;
		// The heading lookup may read worktypes from storage, which is why it is subscribed on the
		// computation scheduler.
		getMandatoryHeadings().subscribeOn(Schedulers.computation())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new Action1<ArrayList<String>>() {
					@Override
					public void call(ArrayList<String> stringArrayList) {
						if (stringArrayList.size() > 0) {
							// The headings become a JSON array string such as ["History","Plan"].
							// It is quoted and embedded in the JavaScript call.
							JSONArray mandatorySectionJA = new JSONArray(stringArrayList);
							final String mandatorySectionJSONString = mandatorySectionJA.toString();
							if (mandatorySectionJSONString != null) {
								// Stays set while the JavaScript check runs. The
								// callback clears it and re-enters performDocumentChecksAndSign.
								ischeckingSections = true;
								mWebView.evaluateJavascript("hasEmptyMandatorySection('" + mandatorySectionJSONString + "');", new ValueCallback<String>() {
									@Override
									public void onReceiveValue(final String value) {
										logger.info("SIGN_TAPPED","document empty mandatory section check triggered");
										ischeckingSections = false;
										if (value.equalsIgnoreCase("false")) {
											ignoreEmptyMandatorySections = true;
											performDocumentChecksAndSign();
										} else {
											showAlertForEmptyMandatorySections();
										}
									}
								});
							}
						} else {
							// No mandatory headings means there is nothing to check, so the check
							// counts as passed.
							skipMandatorySectionCheck();
						}
					}
				}, new Action1<Throwable>() {

					@Override
					public void call(Throwable throwable) {
						// A failed heading lookup also counts as passed, so an error there does
						// not block signing.
						skipMandatorySectionCheck();
					}
				}, new Action0() {
					@Override
					public void call() {
						// getMandatoryHeadings calls onCompleted only when the worktype list is
						// null and never after onNext, so this handler runs only in that case.
						skipMandatorySectionCheck();
					}
				});

	}

	/**
	 * Clears the in-progress flag and marks the mandatory-section check as passed before running
	 * the chain again. In that order the next pass moves on to the empty-section check instead of
	 * stopping at the guard.
	 */
	private void skipMandatorySectionCheck() {
		ischeckingSections = false;
		ignoreEmptyMandatorySections = true;
		performDocumentChecksAndSign();
	}

	/**
	 * The Boolean in the pair tells CreateCdsJobTask to point the document at its downloaded audio
	 * file first. onStart always passes true.
	 */
	private void createCdsJob(Document documentWithCDA, Boolean playBackClip) {
		new CreateCdsJobTask(captureHelper, creatingDialog).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, Pair.create(documentWithCDA, playBackClip));
	}

	/**
	 * Format time
	 *
	 * @param milliseconds
	 * @return
	 */
	private static String formatTime(int milliseconds) {
		// Hours
		int hours = milliseconds / (1000 * 60 * 60);
		// Splits the milliseconds into hours, leftover minutes and leftover seconds, dropping any
		// fraction of a second. For example, 3,725,000 ms gives "01:02:05" and 125,400 ms gives
		// "02:05". The hours field appears only when it is above 0.
		int millisForAnHour = milliseconds - (hours * 1000 * 60 * 60);
		// Minutes
		int minsRemained = millisForAnHour / (1000 * 60);
		// Seconds
		int secsRemained = (millisForAnHour - (minsRemained * 1000 * 60)) / 1000;
		// Format time string
		String formattedTime;
		if (hours > 0) {
			formattedTime = String.format("%02d:%02d:%02d", hours, minsRemained, secsRemained);
		} else {
			formattedTime = String.format("%02d:%02d", minsRemained, secsRemained);
		}
		return formattedTime;
	}

	/**
	 * Get the current text view in the document and use it to fetch alerts.
	 */
	private void getCdaTextNFetchAlerts() {
		// Alerts are requested only once a CAPD session id has arrived. If the page loads first,
		// this call is skipped.
		if (capdSessionId != null) {
			mWebView.evaluateJavascript("getCurrentTextInBrowser()", new ValueCallback<String>() {
				@Override
				public void onReceiveValue(String s) {
					logger.debug("text received to send to capd " + s);
					mGetCapdAlertsTask = new GetCapdAlertsTask();
					// s is the JSON-encoded string that the page returns, quotes included.
					// GetCapdAlertsTask strips the quotes and turns escaped newlines back into
					// line breaks.
					mGetCapdAlertsTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, s);
				}
			});
		}
	}

	/**
	 * Get the mandatory headings
	 *
	 * @return
	 */
	private Observable<ArrayList<String>> getMandatoryHeadings() {
		return Observable.create(new Observable.OnSubscribe<ArrayList<String>>() {
			@Override
			public void call(Subscriber<? super ArrayList<String>> subscriber) {
				// Reads the facility's worktypes and uses the matching entry, which carries the
				// headings. If no entry matches, the document's own worktype object is used
				// instead.
				List<Worktype> worktypes = DependencyInjectionDelegate.getDataAccessComponent().worktypeManager().getWorktypes(documentWithCDA.getClientFacility(), false);
				Worktype worktypeToShow = documentWithCDA.getWorktype();
				if (worktypes != null) {
					for (Worktype worktype : worktypes) {
						if (worktype.equals(documentWithCDA.getWorktype())) {
							worktypeToShow = worktype;
							break;
						}
					}
					ArrayList<String> mandatorySections = new ArrayList<>();
					Optional<List<DocumentHeading>> headings = worktypeToShow.getHeadings();
					// If the worktype has no headings, an empty list is passed on. Callers then
					// skip the JavaScript check.
					if (headings.isPresent()) {
						List<DocumentHeading> list = headings.get();
						if (list.size() > 0) {
							for (DocumentHeading heading : list) {
								if (heading.getMandatory()) {
									mandatorySections.add(heading.getText());
								}
							}
						}
					}
					subscriber.onNext(mandatorySections);
				} else {
					// When the worktype list is null, no list is passed on; subscriber.onCompleted() is
					// called instead, so the list handlers of both callers are skipped.
					subscriber.onCompleted();
				}
			}
		});
	}

	/**
	 * Get all mandatory ADTData items for the given document
	 *
	 * @return
	 */
	private ArrayList<ADTData> getMissingMandatoryItems() {
		// Reloads the document from DocumentManager on each call, so ADT values saved through the
		// missing-ADT dialog count on the next pass. An item is missing when it is mandatory and
		// its value is null or "". A value of a single space counts as filled.
		ArrayList<ADTData> mandatoryItems = new ArrayList<>();
		Document document = mDocumentManager.getDocument(localDocumentId);
		if (document.getAdtDataItems() != null) {
			for (ADTData adtDataItem : document.getAdtDataItems()) {
				if (adtDataItem.getMandatory()) {
					if (adtDataItem.getValue() == null) {
						mandatoryItems.add(adtDataItem);
					} else if (adtDataItem.getValue() != null && adtDataItem.getValue().length() == 0) {
						mandatoryItems.add(adtDataItem);
					}
				}
			}
		}
		return mandatoryItems;
	}

	/**
	 * Check to see if there is a date of service
	 *
	 * @return
	 */
	private boolean hasFutureDos() {
		// Returns true only when a dialog was shown and the sign chain must stop. It returns false
		// when the setting is absent, the date of service is not in the future, the setting is
		// "yes", or the setting holds any other value.
		UserSetting allowSignWithFutureDos = loginManager.getCurrentUser().getSettings().get("AllowSignWithFutureDOS");
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		final HandleMandatoryAdt handleMandatoryAdt = new HandleMandatoryAdt();
		Document document = mDocumentManager.getDocument(localDocumentId);
		ADTDataManager adtDataManager = DependencyInjectionDelegate.getDataAccessComponent().adtDataManager();
		ADTData dateOfServiceADTData = null;
		if (document.getAdtDataItems() != null) {
			for (ADTData item : document.getAdtDataItems()) {
				// Finds the date-of-service item by its HL7 identifier. If no item matches, null
				// is passed to isDateOfServiceInFuture.
				if (item.getHl7Identifier().equals(ADTDataManager.dateOfServiceHl7)) {
					dateOfServiceADTData = item;
					break;
				}
			}
		}
		if (allowSignWithFutureDos != null && adtDataManager.isDateOfServiceInFuture(dateOfServiceADTData)) {
			final ArrayList<ADTData> missingItems = new ArrayList<>();
			missingItems.add(dateOfServiceADTData);
			// "yes" returns false without setting ignoreFutureDOS, so this check runs again on
			// every pass of the chain.
			if (allowSignWithFutureDos.getValue().equalsIgnoreCase("yes")) { //Allowed with no warning
				return false;
			} else if (allowSignWithFutureDos.getValue().equalsIgnoreCase("no")) {  //don't allow
				builder.setPositiveButton(getString(R.string.string_done), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int i) {
						// With "no", Done only saves the edited ADT values and does not run the
						// chain again. The user has to tap Sign again to continue.
						updatedADTItems = handleMandatoryAdt.updateAdt(localDocumentId);
					}
				});
				AlertDialog alertDialog = builder.create();
				handleMandatoryAdt.showMissingMandatoryAdtAlert(alertDialog, missingItems, this);
				return true;
			} else if (allowSignWithFutureDos.getValue().equalsIgnoreCase("warn")) { //allowed with warning
				builder.setNegativeButton(getString(R.string.string_ignore), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int i) {
						// With "warn", Ignore lets the chain continue past this check, while Done
						// only saves the edits.
						ignoreFutureDOS = true;
						performDocumentChecksAndSign();
					}
				});
				builder.setPositiveButton(getString(R.string.string_done), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int i) {
						updatedADTItems = handleMandatoryAdt.updateAdt(localDocumentId);
					}
				});
				AlertDialog alertDialog = builder.create();
				handleMandatoryAdt.showMissingMandatoryAdtAlert(alertDialog, missingItems, this);
				return true;
			}
		}
		return false;
	}

	/**
	 * Check whether the note from MT needs to be handled
	 *
	 * @return
	 */
	private boolean hasUnhandledQANote() {
		// Only "yes" lets a note from the transcriptionist pass without a prompt. "no", "warn",
		// any other value, or a missing setting all fall through to showQANoteAlertOnSign. A
		// document with no note passes and sets ignoreQANote.
		UserSetting allowSignWithQANote = loginManager.getCurrentUser().getSettings().get("AllowSignWithUnactionedNote");
		Document documentWithNote = mDocumentManager.getDocument(localDocumentId);
		if (documentWithNote != null) {
			if (documentWithNote.getNoteText() != null && documentWithNote.getNoteText().length() > 0) {
				if (allowSignWithQANote != null) {
					logger.info("allowSignWithUnactionedNote:"+allowSignWithQANote.getValue());
					if (allowSignWithQANote.getValue().equalsIgnoreCase("yes")) {
						ignoreQANote = true;
						return false;
					} else if (allowSignWithQANote.getValue().equalsIgnoreCase("no")) {
					} else if (allowSignWithQANote.getValue().equalsIgnoreCase("warn")) {
					}
				}
				showQANoteAlertOnSign();
				return true;
			}
		}
		ignoreQANote = true;
		return false;
	}

	/**
	 * Initialize sign document bottom tool bar
	 *
	 * @param layoutView
	 */
	private void initBottomToolbar(final View layoutView) {
		// Must run after onCreate has read showSignButton and isHistoricalDocument. It also sets
		// allowPlayBack, which onStart reads to decide whether to load the audio.
		Toolbar signdocumentBottomToolbar = (Toolbar) layoutView.findViewById(R.id.menu_sign_document_toolbar_bottom);
		alertsButton = (Button) signdocumentBottomToolbar.findViewById(R.id.action_show_capd_alerts);
		User user = loginManager.getCurrentUser();
		Boolean isCapdEnabled = true;
		UserSetting userSetting = user.getSettings().get("ShowCAPD");
		// ShowCAPD defaults to enabled when the setting is missing. Boolean.parseBoolean treats
		// any value other than "true" (in any letter case) as false.
		if (userSetting != null && !Boolean.parseBoolean(userSetting.getValue())) {
			signdocumentBottomToolbar.findViewById(R.id.action_show_capd_alerts).setVisibility(View.GONE);
			isCapdEnabled = false;
		}

		UserSetting playBackWhileSigning = user.getSettings().get("PlayAudioDuringESign");
		if (playBackWhileSigning != null) {
			logger.info("allowPlayBackWhileSigning initBottomToolBar:" + playBackWhileSigning.getValue());
			if (Boolean.parseBoolean(playBackWhileSigning.getValue())) {
				allowPlayBack = true;
			}
		}

		UserSetting canEditSetting = user.getSettings().get("CanEdit");
		UserSetting runCAPDSilentSetting = user.getSettings().get("RunCAPDSilent");
		Boolean runCAPDSilent = false;
		if (runCAPDSilentSetting != null) {
			runCAPDSilent = Boolean.parseBoolean(runCAPDSilentSetting.getValue());
		}
		Boolean canEdit = true;
		if (canEditSetting != null) {
			canEdit = Boolean.parseBoolean(canEditSetting.getValue());
			if (!canEdit) {
				signdocumentBottomToolbar.findViewById(R.id.action_Edit_document).setVisibility(View.GONE);
			}
		}
		if (!showSignButton) {
			signdocumentBottomToolbar.setVisibility(View.INVISIBLE);
		} else {
			// The alerts button appears only when CAPD is enabled and not set to run silently. In
			// silent mode alerts are still fetched and counted, but the button that opens them
			// stays hidden.
			if (isCapdEnabled && !runCAPDSilent) {
				alertsButton.setVisibility(View.VISIBLE);
				//Capd Alerts
				alertsButton.setOnTouchListener(new View.OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						// The touch listener returns true and so consumes every event. It
						// therefore acts as its own click handler: grey on press, transparent
						// again on release, and the action runs on ACTION_UP.
						if (event.getAction() == MotionEvent.ACTION_DOWN) {
							alertsButton.setBackgroundColor(Color.LTGRAY);
						} else if (event.getAction() == MotionEvent.ACTION_UP) {
							// Color.alpha(0) is 0, the fully transparent colour, which clears the
							// pressed highlight.
							alertsButton.setBackgroundColor(Color.alpha(0));
							displayCapdAlerts();
						}
						return true;
					}
				});
			} else {
				signdocumentBottomToolbar.findViewById(R.id.action_show_capd_alerts).setVisibility(View.GONE);
			}
			if (canEdit) {
				signdocumentBottomToolbar.findViewById(R.id.action_Edit_document).setVisibility(View.VISIBLE);
				//Edit Button
				final Button editButton = (Button) signdocumentBottomToolbar.findViewById(R.id.action_Edit_document);
				editButton.setOnTouchListener(new View.OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						if (event.getAction() == MotionEvent.ACTION_DOWN) {
							editButton.setBackgroundColor(Color.LTGRAY);
						} else if (event.getAction() == MotionEvent.ACTION_UP) {
							editButton.setBackgroundColor(Color.alpha(0));
							displayDocumentEditor();
						}
						return true;
					}
				});
			} else {
				signdocumentBottomToolbar.findViewById(R.id.action_Edit_document).setVisibility(View.GONE);
			}
		}
		//if the historical document is set, then hide the bottom toolbar and display a warning view instead.
		if (isHistoricalDocument) {
			signdocumentBottomToolbar.setVisibility(View.INVISIBLE);
			layoutView.findViewById(R.id.document_state_warning_layout).setVisibility(View.VISIBLE);
			//hide audio length view as well
			findViewById(R.id.audio_length_text_view).setVisibility(View.GONE);
			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) findViewById(R.id.webview_parent).getLayoutParams();
			layoutParams.addRule(RelativeLayout.ABOVE, R.id.menu_sign_document_toolbar_bottom);
		}
	}

	private boolean isLargeScreen() {
		boolean largeScreen;

		// Masks out the size bits of screenLayout. Large and xlarge count as large; every other
		// size, including undefined, counts as small.
		final int screenLayout = (getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK);
		switch (screenLayout) {
			case Configuration.SCREENLAYOUT_SIZE_UNDEFINED:
			case Configuration.SCREENLAYOUT_SIZE_SMALL:
			case Configuration.SCREENLAYOUT_SIZE_NORMAL:
				largeScreen = false;
				break;
			case Configuration.SCREENLAYOUT_SIZE_LARGE:
			case Configuration.SCREENLAYOUT_SIZE_XLARGE:
				largeScreen = true;
				break;
			default:
				largeScreen = false;
		}
		return largeScreen;
	}

	/**
	 * Load CDA text in webView.
	 *
	 * @param cda
	 */
	private void loadCdaTextInWebView(final String cda) {
		logger.info("loading cda text in webview called");
		// Applies the bundled cda2html stylesheet to the CDA XML. A null result stops the load
		// here, so the WebView stays hidden and the Sign item stays disabled.
		InputStream cdaModelStream = getResources().openRawResource(R.raw.cda2html);
		final String htmlToShow = XSLTUtil.applyXSLT(cda, cdaModelStream);
		logger.debug("html text to show in webview : " + htmlToShow);
		if (htmlToShow == null) {
			return;
		}

		AssetManager am = getAssets();
		byte[] assetsBuffer = null;
		try {
			logger.debug("loading cda text");
			// The asset file is an HTML template holding the page's script functions. The
			// transformed document is put where the template has the ||PLACEHOLDER|| token.
			String fileToload = "index_viewonly.html";
			InputStream is = am.open(fileToload);
			int size = is.available(); // exception

			assetsBuffer = new byte[size];
			is.read(assetsBuffer); // exception
			is.close();
		} catch (IOException ioException) {
			logger.error("error loading cda text", ioException);
			logger.info(ioException.toString());
			removeSpinner();
		}

		if (assetsBuffer != null) {
			// new String(byte[]) uses the platform default charset, which is UTF-8 on Android.
			final String theString = new String(assetsBuffer);
			String noCdaText = "<style> .container { height: 200px; position: relative; color : darkGray; } .center { margin: 0; position: absolute; top: 50%; left: 40%; -ms-transform: translate(-20%, -50%); transform: translate(-40%, -50%); } </style><div class=\"container\"> <div class=\"center\"> <p>";
			noCdaText = noCdaText + getString(R.string.no_cda_text) + "</p> </div> </div>";
			String htmlString;
			// An empty CDA shows the "no text" message only for historical documents. For other
			// documents the empty transform result is placed in the template.
			if (cda.length() == 0 && isHistoricalDocument) {
				htmlString = theString.replace("||PLACEHOLDER||", noCdaText);
			} else {
				htmlString = theString.replace("||PLACEHOLDER||", htmlToShow);
			}

			// The asset base URL lets relative script and style references in the template load
			// from the app's assets folder.
			mWebView.loadDataWithBaseURL("file:///android_asset/", htmlString, "text/html", null, null);
			if (cda != null) {
				logger.info("cda content length:" + cda.length());
			}

			mWebView.setWebChromeClient(new WebChromeClient() {
				@Override
				public void onProgressChanged(WebView view, int newProgress) {
					super.onProgressChanged(view, newProgress);
					// The template's script functions exist only once the page has fully loaded,
					// so formatting, alert fetching, placeholder removal and mandatory
					// highlighting all wait for 100%. Sign is enabled only here, so the chain
					// cannot start before the page can answer its JavaScript checks.
					if (newProgress >= 100) {
						updateEditorFormat();
						getCdaTextNFetchAlerts();
						logger.info("enabling webview");
						// The formatted document, when it arrived first, stays shown in place of the text.
						if (pdfView.getVisibility() != View.VISIBLE) {
							mWebView.setVisibility(View.VISIBLE);
						}
						signItem.setEnabled(true);
						mWebView.evaluateJavascript("removeFieldPlaceHolders()", null);
						updateMandatorySectionsBackground();
						removeSpinner();
					}
				}
			});
		}
	}

	/**
	 * Load PDF text
	 *
	 * @param pdf
	 */
	private void loadPdfText(final byte[] pdf) {
		logger.debug("pdfView:" + pdfView);
		logger.debug("pdfText:" + new String(pdf));
		if (pdfView != null) {
			// Shows the PDF from the first page with vertical scrolling, and zooms to 2x once
			// loading finishes.
			pdfView.fromBytes(pdf)
					.enableSwipe(true)
					.swipeHorizontal(false)
					.enableDoubletap(true)
					.defaultPage(0)
					.onLoad(new OnLoadCompleteListener() {
						@Override
						public void loadComplete(int nbPages) {
							logger.debug("pdf load complete");
							pdfView.zoomTo(2);
						}
					})
					.onError(new OnErrorListener() {
						@Override
						public void onError(Throwable t) {
							logger.error("error in loading pdf", t);
							// If the PDF fails to render, the CDA WebView is shown in its place.
							mWebView.setVisibility(View.VISIBLE);
							pdfView.setVisibility(View.GONE);
						}
					})
					.enableAnnotationRendering(false)
					.password(null)
					.scrollHandle(null)
					.load();
		}
	}

	/**
	 * Do the Required Dictated for check
	 *
	 * @return
	 */
	private boolean missingDictatedFor() {
		// Returns true only when a dialog was shown and the sign chain must stop. If the document
		// cannot be loaded, it returns false without setting ignoreDictatedFor.
		UserSetting allowSignWithMissingDictatedFor = loginManager.getCurrentUser().getSettings().get("AllowSignWithMissingDictatedFor");
		UserSetting allowOptionalDictatedFor = loginManager.getCurrentUser().getSettings().get("AllowOptionalDictatedFor");
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		Document document = mDocumentManager.getDocument(localDocumentId);
		if (document != null) {
			logger.info("debug_ allowOptionalDictatedFor : " + (allowOptionalDictatedFor != null ? allowOptionalDictatedFor.getValue() : null));
			logger.info("debug_ worktype require dictated for :  " + document.getWorktype().getEnableDictatedForFlag());
			logger.info("debug_ has attending " + document.getAttending());
			// Mid-level providers are checked only when no attending is set. Their setting chooses
			// pass ("yes"), block with only Fix ("no") or warn with Ignore and Fix ("warn"). A
			// missing or unknown value falls through and the check counts as passed.
			if (loginManager.getCurrentUser().isMidleveProvider()) {
				logger.info("debug_ isMidlevel:" + loginManager.getCurrentUser().isMidleveProvider());
				if (document.getAttending() == null) {
					if (allowSignWithMissingDictatedFor != null) { //Midlevel workflow
						if (allowSignWithMissingDictatedFor.getValue().equalsIgnoreCase("yes")) {
							return false;
						} else if (allowSignWithMissingDictatedFor.getValue().equalsIgnoreCase("no")) {
							builder.setPositiveButton(getString(R.string.string_fix), new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialogInterface, int i) {
									dialogInterface.dismiss();
									// Fix opens provider search. The chosen physician comes back
									// through onActivityResult and updateDictatedFor, and the
									// chain is not run again from there.
									showProviderSearchScreen(null);
								}
							});
							AlertDialog dialog = builder.create();
							dialog.setTitle(getString(R.string.missing_info));
							dialog.setMessage(getString(R.string.string_dictated_for_missing));
							dialog.show();
							return true;
						} else if (allowSignWithMissingDictatedFor.getValue().equalsIgnoreCase("warn")) {
							builder.setNegativeButton(getString(R.string.string_ignore), new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialogInterface, int i) {
									ignoreDictatedFor = true;
									performDocumentChecksAndSign();
								}
							});
							builder.setPositiveButton(getString(R.string.string_fix), new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialogInterface, int i) {
									dialogInterface.dismiss();
									showProviderSearchScreen(null);
								}
							});
							AlertDialog dialog = builder.create();
							dialog.setTitle(getString(R.string.missing_info));
							dialog.setMessage(getString(R.string.string_dictated_for_missing));
							dialog.show();
							return true;
						}
					}
				}
			} else if (allowOptionalDictatedFor != null && allowOptionalDictatedFor.getValue().equalsIgnoreCase("true")) {
				// For a non-mid-level user with AllowOptionalDictatedFor set to "true", the check
				// passes when the worktype does not need a dictated-for physician or one is
				// already set. Otherwise a warning with Ignore and Fix is shown.
				if ((!document.getWorktype().getEnableDictatedForFlag()) || (document.getWorktype().getEnableDictatedForFlag() && document.getAttending() != null)) {
					ignoreDictatedFor = true;
					return false;
				} else {
					logger.debug("resident flow:" + allowOptionalDictatedFor.getValue());
					//By default, for allowSignWithMissingDictatedFor, we show warn.
					builder.setNegativeButton(getString(R.string.string_ignore), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialogInterface, int i) {
							ignoreDictatedFor = true;
							performDocumentChecksAndSign();
						}
					});
					builder.setPositiveButton(getString(R.string.string_fix), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialogInterface, int i) {
							dialogInterface.dismiss();
							showProviderSearchScreen(null);
						}
					});
					AlertDialog dialog = builder.create();
					dialog.setTitle(getString(R.string.missing_info));
					dialog.setMessage(getString(R.string.string_dictated_for_missing));
					dialog.show();
					return true;
				}
			}
			ignoreDictatedFor = true;
		}
		return false;
	}

	/**
	 * Do the required mandatory ADT check
	 *
	 * @return
	 */
	private boolean missingRequiredMandatoryADT() {
		// Returns true only when a dialog was shown and the chain must stop. With no setting, or a
		// value other than yes, no or warn, missing items do not stop signing, and the check runs
		// again on every pass.
		UserSetting allowSignWithMissingMandatoryADT = loginManager.getCurrentUser().getSettings().get("AllowSignWithMissingMandatoryADT");
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		final HandleMandatoryAdt handleMandatoryAdt = new HandleMandatoryAdt();
		ArrayList<ADTData> missingItems = getMissingMandatoryItems();
		if (missingItems.size() > 0) {
			if (allowSignWithMissingMandatoryADT != null) {
				if (allowSignWithMissingMandatoryADT.getValue().equalsIgnoreCase("yes")) { //Allowed with no warning
					return false;
				} else if (allowSignWithMissingMandatoryADT.getValue().equalsIgnoreCase("no")) {  //don't allow
					builder.setPositiveButton(getString(R.string.string_done), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialogInterface, int i) {
							// Done saves the edited values and runs the chain again. This check
							// then re-reads the document, so it passes only if the edits filled
							// every mandatory item.
							updatedADTItems = handleMandatoryAdt.updateAdt(localDocumentId);
							performDocumentChecksAndSign();
						}
					});
					AlertDialog dialog = builder.create();
					handleMandatoryAdt.showMissingMandatoryAdtAlert(dialog, missingItems, this);
					return true;
				} else if (allowSignWithMissingMandatoryADT.getValue().equalsIgnoreCase("warn")) { //allowed with warning
					builder.setNegativeButton(getString(R.string.string_ignore), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialogInterface, int i) {
							ignoreMandatoryADT = true;
							performDocumentChecksAndSign();
						}
					});
					builder.setPositiveButton(getString(R.string.string_done), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialogInterface, int i) {
							updatedADTItems = handleMandatoryAdt.updateAdt(localDocumentId);
							performDocumentChecksAndSign();
						}
					});
					AlertDialog dialog = builder.create();
					handleMandatoryAdt.showMissingMandatoryAdtAlert(dialog, missingItems, this);
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Do the required QAMarker checks
	 *
	 * @param text
	 */
	private void missingRequiredQAMArkersInText(final String text) {
		// text is the JSON-encoded page text, and the literal marker token is searched for inside
		// it. Unlike the other checks, this one continues the chain itself, because it runs inside
		// a JavaScript callback.
		UserSetting allowSignWithQAMarkers = loginManager.getCurrentUser().getSettings().get("AllowSignWithQAMarkers");
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		if (text.contains("[QAMARKER]")) {
			if (allowSignWithQAMarkers != null) {
				if (allowSignWithQAMarkers.getValue().equalsIgnoreCase("yes")) {  //Allowed with no warning
					ignoreQAMarkers = true;
					performDocumentChecksAndSign();
					return;
				} else if (allowSignWithQAMarkers.getValue().equalsIgnoreCase("no")) {  //don't allow
					// With "no", Fix only closes the dialog, so the marker must be removed before
					// signing can succeed.
					builder.setPositiveButton(getString(R.string.string_fix), null);
					builder.setTitle(getString(R.string.missing_info));
					builder.setMessage(getString(R.string.string_hasQAMarkers));
					builder.create().show();
					return;
				} else if (allowSignWithQAMarkers.getValue().equalsIgnoreCase("warn")) { //allowed with warning
					builder.setNegativeButton(getString(R.string.string_ignore), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialogInterface, int i) {
							ignoreQAMarkers = true;
							performDocumentChecksAndSign();
						}
					});
					builder.setPositiveButton(getString(R.string.string_fix), null);
					builder.setTitle(getString(R.string.missing_info));
					builder.setMessage(getString(R.string.string_hasQAMarkers));
					builder.create().show();
					return;
				}
			}
		}
		// Reached when there are no markers, the setting is missing, or the value is unknown. This
		// is the usual last step: with ignoreQAMarkers now true, the next pass reaches
		// SignDocumentTask.
		ignoreQAMarkers = true;
		performDocumentChecksAndSign();
	}

	/**
	 * Start a series of checks and warnings
	 */
	private void performDocumentChecksAndSign() {
		// Runs the checks in a fixed order: mandatory sections, all sections, QA note, mandatory
		// ADT, dictated-for, mid-level routing, future date of service, then QA markers. For
		// example, on a first tap with one mandatory heading, checkEmptyMandatorySections sets
		// ischeckingSections right away, so every later step is skipped and nothing is signed. The
		// JavaScript callback then clears the flag and re-enters, which starts the empty-section
		// check, and so on.
		if (!ignoreEmptyMandatorySections && !ischeckingSections) {
			//first check if empty mandatory section exists.
			checkEmptyMandatorySections();
		}
		if (!ignoreAllEmptySections && !ischeckingSections) {
			//check if any sections are empty
			checkAllEmptySections();
		}

		if (!ignoreQANote && !ischeckingSections) {
			//check if QA Note from MT needs to be handled.
			if (hasUnhandledQANote()) {
				logger.info("SIGN_TAPPED", "has unhandled QA notes");
				return;
			}
		}

		if (!ignoreMandatoryADT && !ischeckingSections) {
			if (missingRequiredMandatoryADT()) { //has missing mandatory ADT items
				logger.info("SIGN_TAPPED","missing mandatory adt check triggered");
				return;
			}
		}

		if (!ignoreDictatedFor && !ischeckingSections) {
			if (missingDictatedFor()) { //has missing dictated for
				logger.info("SIGN_TAPPED", "missing dictated for check triggered");
				return;
			}
		}

		// Routing is offered only to a mid-level provider whose document already has an attending.
		if (!ignoreSignAndRouteWarning && !ischeckingSections) {
			//check if midlevel routing needs to happen
			Document doc = mDocumentManager.getDocument(localDocumentId);
			// The document is loaded again here, so an attending chosen through provider search
			// during this visit is taken into account.
			if (loginManager.getCurrentUser().isMidleveProvider() && doc.getAttending() != null) {
				if (requireRouteCheck()) {
					logger.info("SIGN_TAPPED","midelevel sign and route check required");
					return;
				}
			}
		}

		if (!ignoreFutureDOS && !ischeckingSections) {
			if (hasFutureDos()) {
				logger.info("SIGN_TAPPED", "has future date of service");
				return;
			}
		}

		//since checking is async call, isChecking flag
		boolean isChecking = false;
		// The marker check needs the page text, which only comes back asynchronously. Its
		// callback, missingRequiredQAMArkersInText, either shows a dialog or sets ignoreQAMarkers
		// and runs the chain again.
		if (!ignoreQAMarkers && !ischeckingSections) {
			//check if there are [QAMARKER] entries.
			mWebView.evaluateJavascript("getCurrentTextInBrowser()", new ValueCallback<String>() {
				@Override
				public void onReceiveValue(String value) {
					missingRequiredQAMArkersInText(value);
					logger.info("SIGN_TAPPED", "document qa markers not handled check triggered");
				}
			});
			isChecking = true;
		}

		// Signing starts only when no check is pending, synchronous or asynchronous. The QA marker
		// check is asynchronous, so it sets isChecking and leaves signing to its own callback. The
		// section checks' callbacks each run this chain again, so signing starts only once.
		if (!isChecking && !ischeckingSections && mSignDocumentTask == null) {
			//all checks completed, sign document.
			mSignDocumentTask = new SignDocumentTask();
			mSignDocumentTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, localDocumentId);
		}
	}

	/**
	 * hide() keeps the shared dialog object so showSpinner can reuse it. It is dismissed for good
	 * in onDestroy.
	 */
	private void removeSpinner() {
		if (loadingDialog != null) {
			loadingDialog.hide();
		}
	}

	/**
	 * Prompts only when AllowMidlevelRequestDictatedForSig is "true" (in any letter case) and an
	 * attending is set. It returns true to stop the chain while the dialog is open.
	 */
	private boolean requireRouteCheck() {
		UserSetting userSetting = loginManager.getCurrentUser().getSettings().get("AllowMidlevelRequestDictatedForSig");
		Document doc = mDocumentManager.getDocument(localDocumentId);
		logger.info("debug_ allowMidlevelRequestDictatedForSig" + (userSetting != null ? userSetting.getValue() : null));
		logger.info("debug_ has attending " + doc.getAttending());
		if (userSetting != null && userSetting.getValue().equalsIgnoreCase("true") && doc.getAttending() != null) {
			logger.info("debug_ prompt for routing check to midlevel provider");
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setPositiveButton(getString(R.string.string_sign_route), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialogInterface, int i) {
					// "Sign and route" first stores DictatedForSignatureRequired on the document
					// and then signs. The neutral button signs without that flag. "No" just closes
					// the dialog and stops the chain.
					ignoreSignAndRouteWarning = true;
					Document document = mDocumentManager.getDocument(localDocumentId);
					DocumentUpdater documentUpdater = DependencyInjectionDelegate.getDataAccessComponent().documentUpdater();
					documentUpdater.prepare(document.getLocalDocumentId());
					documentUpdater.setDictatedForSignatureRequired(true);
					mDocumentManager.updateDocument(documentUpdater);
					performDocumentChecksAndSign();
				}
			});
			builder.setNeutralButton(getString(R.string.menu_sign_document), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialogInterface, int i) {
					ignoreSignAndRouteWarning = true;
					performDocumentChecksAndSign();
				}
			});
			builder.setNegativeButton(getString(R.string.string_no), null);
			AlertDialog dialog = builder.create();
			dialog.setTitle(getString(R.string.missing_info));
			dialog.setMessage(getString(R.string.string_sure_sign));
			dialog.show();
			return true;
		}
		return false;
	}

	/**
	 * Capd Checks
	 */
	private void setupCapd() {
		//Capd functionality
		User user = loginManager.getCurrentUser();
		UserSetting userSetting = user.getSettings().get("ShowCAPD");
		Boolean isCapdEnabled = true;
		if (userSetting != null) {
			isCapdEnabled = Boolean.parseBoolean(userSetting.getValue());
		}
		UserSetting canEditSetting = user.getSettings().get("CanEdit");
		UserSetting runCAPDSilentSetting = user.getSettings().get("RunCAPDSilent");
		Boolean runCAPDSilent = false;
		if (runCAPDSilentSetting != null) {
			runCAPDSilent = Boolean.parseBoolean(runCAPDSilentSetting.getValue());
		}
		// The session id is requested on every start, whatever the CAPD settings are. onStop
		// deletes it again.
		mGetCapdSessionIdTask = new GetCapdSessionIdTask();
		mGetCapdSessionIdTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	/**
	 * Shows Unsign, and returns true, only for a signed document still inside the delay window.
	 * For example, with a 10-minute delay and signing 4 min 30 s ago, toMinutes gives 4, which is
	 * under 10, so the item is shown. Any state other than SIGNED leaves the item as it is.
	 */
	private boolean shouldUpdateUnsignButton() {
		if (documentWithCDA == null) {
			return false;
		}
		boolean canUnsignDocument = false;

		if (documentWithCDA.getJobWorkflowState() == JobWorkflowState.SIGNED) {
			Date nowDate = new Date();
			long diff = nowDate.getTime() - documentWithCDA.getStartSignDelayDate().getTime();
			if (TimeUnit.MILLISECONDS.toMinutes(diff) < signDelayMinutes) {
				canUnsignDocument = true;
				unsignItem.setVisible(true);
			}
		}
		return canUnsignDocument;
	}

	/**
	 * Show alert for empty sections based on the user setting.
	 */
	private void showAlertForAnyEmptySection() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialogInterface) {
			}
		});
		// A missing setting, or a value other than yes, no or warn, shows nothing. The chain then
		// stops until Sign is tapped again, and this check runs again then.
		UserSetting allowEmptySectionSetting = DependencyInjectionDelegate.getDataAccessComponent().loginManager().getCurrentUser().getSettings().get("AllowSignWithEmptySections");
		if (allowEmptySectionSetting != null) {
			if (allowEmptySectionSetting.getValue().equalsIgnoreCase("yes")) { //Allowed with no warning
				ignoreAllEmptySections = true;
				performDocumentChecksAndSign();
			} else if (allowEmptySectionSetting.getValue().equalsIgnoreCase("no")) {  //don't allow
				// With "no", Fix only closes the dialog. With "warn", Fix opens the editor and
				// Ignore lets signing continue.
				builder.setPositiveButton(getString(R.string.string_fix), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
					}
				});
				showAlertWithMessage(builder, getString(R.string.string_doc_issue), getString(R.string.string_has_empty_sections));
			} else if (allowEmptySectionSetting.getValue().equalsIgnoreCase("warn")) { //allowed with warning
				builder.setNegativeButton(getString(R.string.string_ignore), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						ignoreAllEmptySections = true;
						performDocumentChecksAndSign();
					}
				});
				builder.setPositiveButton(getString(R.string.string_fix), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						displayDocumentEditor();
					}
				});
				showAlertWithMessage(builder, getString(R.string.string_doc_issue), getString(R.string.string_has_empty_sections));
			}
		}
	}

	/*
	Show alert if there is any empty mandatory sections.
	 */
	private void showAlertForEmptyMandatorySections() {
		// Empty mandatory sections always get the warn-style dialog, whatever the user's settings
		// say.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialogInterface) {
			}
		});
		builder.setNegativeButton(getString(R.string.string_ignore), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				ignoreEmptyMandatorySections = true;
				performDocumentChecksAndSign();
			}
		});
		builder.setPositiveButton(getString(R.string.string_fix), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Fix opens the editor, which finishes this activity when CDA text is present.
				displayDocumentEditor();
			}
		});
		showAlertWithMessage(builder, getString(R.string.string_doc_issue), getString(R.string.string_mandatory_section_empty));
	}

	private void showAlertWithMessage(AlertDialog.Builder builder, String title, String message) {
		builder.setTitle(title);
		builder.setMessage(message);
		AlertDialog dialog = builder.create();
		dialog.show();
	}

	private void showNoteAlert(final Document document) {
		if (isActivityDestroyed(this)) {
			return;
		}
		// The dialog cannot be cancelled, so OK is the only way to close it, and that is where the
		// flag is cleared. Without this, each tap on the note icon could add another dialog.
		if (!jobNoteAlertMsgDialogShowing) {
			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(SignDocumentActivity.this);
			alertDialogBuilder.setTitle(R.string.string_hasNote);
			alertDialogBuilder
					.setMessage(document.getNoteText())
					.setCancelable(false)
					.setPositiveButton(getString(R.string.string_ok), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							jobNoteAlertMsgDialogShowing = false;
						}
					});
			AlertDialog alertDialog = alertDialogBuilder.create();
			jobNoteAlertMsgDialogShowing = true;
			alertDialog.show();
		}
	}

	/**
	 * Grab job notes from MT and show it to the user.
	 *
	 * @param document
	 */
	private void showNoteFromMT(final Document document) {
		// The note icon and the first note dialog appear only when there is note text and the QA
		// note has not yet been accepted during this visit.
		if (document.getNoteText() != null && document.getNoteText().length() > 0 && !ignoreQANote) {
			ImageView alert = (ImageView) findViewById(R.id.document_list_MT_note);
			alert.setVisibility(View.VISIBLE);
			alert.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showNoteAlert(document);
				}
			});
			showNoteAlert(document);
		}
	}

	/**
	 * When the user has to make a decision on QA Note before signing.
	 */
	private void showQANoteAlertOnSign() {
		// Fix opens the editor, Ignore accepts the note and runs the chain again, and Cancel
		// closes the dialog and stops the chain.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		AlertDialog dialog;
		Document docWithNote = mDocumentManager.getDocument(localDocumentId);
		//allowed with warning
		builder.setPositiveButton(getString(R.string.string_fix), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				displayDocumentEditor();
			}
		});
		builder.setNegativeButton(getString(R.string.string_ignore), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				ignoreQANote = true;
				performDocumentChecksAndSign();
			}
		});
		builder.setNeutralButton(getString(R.string.string_cancel), null);
		dialog = builder.create();
		dialog.setTitle(getText(R.string.string_hasNote));
		dialog.setMessage(docWithNote.getNoteText());
		dialog.show();
	}


	private void showSpinner() {
		// One ProgressDialog is shared by every task that shows a spinner. Whichever task finishes
		// first calls removeSpinner and hides it for all of them.
		if (loadingDialog == null) {
			loadingDialog = new ProgressDialog(this);
		}
		loadingDialog.setProgressStyle(android.app.ProgressDialog.STYLE_SPINNER);
		loadingDialog.setIndeterminate(true);
		loadingDialog.setMessage(getString(R.string.string_loading));
		loadingDialog.show();
	}

	/**
	 * Play the associated audio wav file
	 */
	private void startPlayback() {
		if (captureHelper.isPlaying()) {
			return;
		}
		logger.info("Will start the playback for " + localDocumentId);
		// Maps the seek bar's 0–100 percent to a position in milliseconds. For example, a 60,000
		// ms clip at 50% starts at 30,000.
		final int playerPosition = playbackSeekBar.getProgress();
		final int documentAudioLength = captureHelper.getAvailableAudioLength();
		final int nextPosition = documentAudioLength * playerPosition / 100;

		// When the bar is at 100%, nextPosition equals the full length. Playback then restarts at
		// 0 and the bar is reset, instead of starting at the very end.
		if ((documentAudioLength == nextPosition) && playFromBeginning) {
			captureHelper.setCurrentAudioPosition(0);
			playbackSeekBar.setProgress(0);
		} else {
			captureHelper.setCurrentAudioPosition(nextPosition);
		}
		new StartPlaybackTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	/**
	 * Start tracking playback and update the progress bar and text.
	 */
	private void startTrackingPlayback() {
		// Polls every 200 ms on the main thread while audio plays, moving the bar and the time
		// label. For example, position 15,000 of 60,000 gives 25%. The loop ends when playback
		// stops or reaches the end, where it sets 100% and stops the player.
		final Handler h = new Handler(Looper.getMainLooper());
		h.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (captureHelper.isPlaying()) {
					final int documentAudioLength = captureHelper.getAvailableAudioLength();
					final int progress = captureHelper.getCurrentAudioPosition();
					if (documentAudioLength > progress) {
						if (documentAudioLength == 0) {
							playbackSeekBar.setProgress(0);
						} else {
							playbackSeekBar.setProgress(progress * 100 / documentAudioLength);
						}
						h.postDelayed(this, 200);
					} else {
						playbackSeekBar.setProgress(100);
						stopPlayback();
					}
					updateAudioTimeLabel(documentAudioLength, progress);
				}
			}
		}, 200);
	}

	/**
	 * stop playback
	 */
	private void stopPlayback() {
		logger.info("Stopping the playback for " + localDocumentId);
		captureHelper.stopPlayback();
		pauseButton.setVisibility(View.INVISIBLE);
		playbackButton.setVisibility(View.VISIBLE);

		if (mDeviceSpecificDictationEventHandler != null) {
			mDeviceSpecificDictationEventHandler.playbackStopped();
		}
	}

	/**
	 * Removes one leading and one trailing quote of either kind from a JSON-encoded JavaScript
	 * result. For example, "\"abc\"" gives abc, a lone "\"" gives an empty string and abc stays as
	 * it is. Escape sequences inside the string are left for the caller.
	 */
	private static String stripQuotesFromEnds(String codeToStrip) {
		if (codeToStrip == null) {
			return null;
		}

		final int length = codeToStrip.length();
		String shortenedCode = "";

		// Strip opening quote, if present
		if (codeToStrip.startsWith("\"") || codeToStrip.startsWith("\'")) {
			if (length > 1) {
				shortenedCode = codeToStrip.substring(1);
			}
		} else {
			shortenedCode = codeToStrip;
		}

		// Strip closing quote, if present
		if (codeToStrip.endsWith("\"") || codeToStrip.endsWith("\'")) {
			if (shortenedCode.length() > 1) {
				shortenedCode = shortenedCode.substring(0, shortenedCode.length() - 1);
			} else {
				shortenedCode = "";
			}
		}

		return shortenedCode;
	}

	/**
	 * Update the audio length text view
	 *
	 * @param totalLength
	 * @param currentPosition
	 */
	private void updateAudioTimeLabel(final int totalLength, final int currentPosition) {
		// Shows the current position and the total length, for example "00:30 | 01:00".
		audioLengthTextView.setText(SignDocumentActivity.formatTime(currentPosition) + " | " + SignDocumentActivity.formatTime(totalLength));
	}

	/**
	 * If there are no courtCopy, show message to add one.
	 * otherwise show the count of current cc list
	 *
	 * @param document
	 */
	private void updateCCButton(Document document) {
		// Shows the CC count and the first recipient's name. Names longer than 20 characters are
		// cut to 17 characters before the "...". For example, a 25-character name with 3 CCs gives
		// "(3): " followed by its first 17 characters and "...".
		if (document.getCc() != null && document.getCc().size() > 0) {
			Physician cc = document.getCc().get(0);
			String cclist = getString(R.string.cc_string) + "(" + document.getCc().size() + "): " + cc.getDisplayNameWithCredentials() + "...";
			if (cc.getDisplayNameWithCredentials().length() > 20) {
				cclist = getString(R.string.cc_string) + "(" + document.getCc().size() + "): " + cc.getDisplayNameWithCredentials().substring(0, 17) + "...";
			}
			courtseyCopybutton.setText(cclist);
		} else {
			courtseyCopybutton.setText(getString(R.string.no_cc_added));
		}

		// This local re-reads CAN_SIGN from the intent and hides the field of the same name, so CC
		// editing follows the launch extra.
		Boolean showSignButton = getIntent().getBooleanExtra(CAN_SIGN, false);
		if (showSignButton) {
			courtseyCopybutton.setEnabled(true);
		} else {
			courtseyCopybutton.setEnabled(false);
		}
	}

	/**
	 * Update dictatedFor
	 *
	 * @param physician
	 */
	private void updateDictatedFor(final Physician physician) {
		// The document is read before the update, so the comparison below uses the attending as it
		// was. When GetCdaXmlTask passes the existing attending back in, the two are equal and
		// nothing is saved.
		Document document = mDocumentManager.getDocument(localDocumentId);
		DocumentUpdater documentUpdater = DependencyInjectionDelegate.getDataAccessComponent().documentUpdater();
		documentUpdater.prepare(document.getLocalDocumentId());
		documentUpdater.setAttending(physician);
		mDocumentManager.updateDocument(documentUpdater);
		TextView dictatedForPhysician = (TextView) findViewById(R.id.document_list_dictated_for_value);
		dictatedForPhysician.setText(" " + physician.getDisplayNameWithCredentials());
		if (!physician.equals(document.getAttending()))
		{
			//if the physician is different, save the document with pending signature
			mSaveDocumentTask = new SaveDocumentTask();
			mSaveDocumentTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
	}

	/**
	 * Update the webview editor text format
	 */
	private void updateEditorFormat() {
		TextFormat format = mPreferenceManager.getEditorTextFormat();
		if (format != null) {
			// Drops the alpha byte and prints the RGB part as six hex digits. For example,
			// 0xFF336699 becomes "#336699".
			String fontColor = String.format("#%06X", (0xFFFFFF & format.getTextColor()));
			String backgroundColor = String.format("#%06X", (0xFFFFFF & format.getEditorBackgroundColor()));
			// Calls the page's updateFormat function. This needs the template loaded, which is why
			// the progress callback calls it only at 100%.
			String formatURL = "javascript:updateFormat('" + format.getFontName() + "','" + format.percentIncreaseInFont(format.getFontSize()) + "','" + fontColor + "','" + backgroundColor + "')";
			mWebView.loadUrl(formatURL);
		}
	}

	/**
	 * Update the mandatory section's background color
	 */
	private void updateMandatorySectionsBackground() {
		logger.debug("updateMandatorySectionsBackground");
		// Highlights mandatory sections once the page has loaded. A failed lookup is ignored and
		// leaves the page without highlighting.
		getMandatoryHeadings().subscribeOn(Schedulers.computation())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new Action1<ArrayList<String>>() {
					@Override
					public void call(ArrayList<String> stringArrayList) {
						if (stringArrayList.size() > 0) {
							JSONArray mandatorySectionJA = new JSONArray(stringArrayList);
							final String mandatorySectionJSONString = mandatorySectionJA.toString();
							if (mandatorySectionJSONString != null) {
								mWebView.evaluateJavascript("updateBackgroundColorForSections('" + mandatorySectionJSONString + "');", null);
							}
						}
					}
				}, new Action1<Throwable>() {

							@Override
							public void call(Throwable throwable) {

							}
						}, new Action0() {
							@Override
							public void call() {
								logger.debug("no mandatory sections found");
							}
						});
	}

	/**
	 * Call capd alerts view activity
	 */
	public void displayCapdAlerts() {
		Intent capdAlertsActivityIntent = new Intent(this, CapdAlertsViewActivity.class);
		// Alerts are attached only when there is at least one, so the alerts screen gets no extra
		// when the list is empty.
		if (capdAlerts != null) {
			if (capdAlerts.size() > 0) {
				Bundle bundle = new Bundle();
				bundle.putSerializable("capdAlerts", capdAlerts);
				capdAlertsActivityIntent.putExtras(bundle);
			}
		}
		startActivity(capdAlertsActivityIntent);
	}

	public void displayDocumentEditor() {
		Intent editActivityIntent = new Intent(this, EditDocumentActivity.class);
		// Opens the editor only when the CDA text is loaded and not empty. The Document, not the
		// text, is passed under the "cdaText" key. finish() closes this screen, so returning from
		// the editor does not come back here. Otherwise the tap only logs.
		if (cdaText != null && documentWithCDA != null && cdaText.length() > 0) {
			logger.debug("tapping edit document");
			editActivityIntent.putExtra("cdaText", documentWithCDA);
			startActivity(editActivityIntent);
			finish();
		} else {
			logger.info("documentWithCDA object:" + documentWithCDA);
			if (documentWithCDA != null) {
				logger.info("cdaText length:" + documentWithCDA.getCdaLength());
			}
		}
	}

	/**
	 * On Activity Result
	 *
	 * @param requestCode
	 * @param resultCode
	 * @param data
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The CC result is handled whenever data is present, whatever the result code. The
		// provider-search result needs RESULT_OK.
		if (requestCode == AddRemoveCCActivity.UPDATE_CC_REQUEST && data != null) {
			ccListChanged = data.getBooleanExtra("ccListChanged", false);
			if (ccListChanged) {
				final Document documentWithCC = (Document) data.getSerializableExtra("updatedDocument");
				updateCCButton(documentWithCC);
			}
		}

		if ((requestCode == ProviderSearchActivity.SEARCH_REQUEST) && (resultCode == RESULT_OK)) {
			final Physician selectedProvider = (Physician) data.getSerializableExtra("selectedProvider");
			if (selectedProvider != null) {
				// updateDictatedFor stores the new attending, and it saves the document as pending
				// signature when the physician changed.
				updateDictatedFor(selectedProvider);
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Injection fills loginManager, mDocumentManager and the other injected fields, so it must
		// come before their first use below.
		DependencyInjectionDelegate.getGuiComponent().inject(this);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		localDocumentId = getIntent().getExtras().getString(DOCUMENT_ID);
		if (getIntent().hasExtra(IS_HISTORICAL_DOCUMENT)) {
			isHistoricalDocument = getIntent().getBooleanExtra(IS_HISTORICAL_DOCUMENT, false);
		}
		showSignButton = getIntent().getBooleanExtra(CAN_SIGN, false);
		User user = loginManager.getCurrentUser();
		UserSetting canSignSetting = user.getSettings().get("CanSign");
		if (canSignSetting != null) {
			canSign = Boolean.parseBoolean(canSignSetting.getValue());
		}
		isRejected = getIntent().getBooleanExtra(IS_REJECT, false);
		setContentView(R.layout.activity_sign_document);
		UserSetting userSettingSortOption = user.getSettings().get("WorkTypeListSortOption");
		UserSetting settingSignDelayTime = user.getSettings().get("SigningDelayMinutes");
		if (settingSignDelayTime != null) {
			// Integer.parseInt throws NumberFormatException unless the setting holds a plain
			// integer string. The same holds for RewindForwardRate below.
			signDelayMinutes = Integer.parseInt(settingSignDelayTime.getValue());
		}
		if (userSettingSortOption != null) {
			worktypeDisplayOption = WorktypeDisplayOption.getFromValue(userSettingSortOption.getValue());
		} else {
			worktypeDisplayOption = WorktypeDisplayOption.NameOnly;
		}
		documentListViewHolder = new DocumentListViewHolder(findViewById(R.id.document_list_card_view));
		mWebView = (WebView) findViewById(R.id.cda_text);
		pdfView =  (PDFView)findViewById(R.id.pdfView);
		final WebSettings webSettings = mWebView.getSettings();
		webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		webSettings.setJavaScriptEnabled(true);
		// Kept hidden until the page finishes loading. It stays hidden if the PDF view is already
		// showing.
		mWebView.setVisibility(View.GONE);
		// Needs showSignButton and isHistoricalDocument, which are set above, and must run before
		// onStart because it sets allowPlayBack.
		initBottomToolbar(findViewById(android.R.id.content));
		courtseyCopybutton = (Button) findViewById(R.id.cc_button);
		courtseyCopybutton.setText(getString(R.string.cc_string));
		courtseyCopybutton.setVisibility(View.VISIBLE);
		courtseyCopybutton.setEnabled(false);

		// By default 5 seconds is the setting.
		UserSetting setting = user.getSettings().get("RewindForwardRate");
		if (setting != null) {
			skipTimeSetting = Integer.parseInt(setting.getValue());
		}
		// Copied into a final local so the click listeners below can use it.
		final int skipSeconds = skipTimeSetting;

		skipBackLayout = findViewById(R.id.audio_playback_skip_back_layout);
		final TextView skipBackText = (TextView) findViewById(R.id.audio_playback_skip_back_text);
		skipBackText.setText(String.valueOf(skipSeconds));
		skipBackButton = (ImageButton) findViewById(R.id.audio_playback_skip_back_btn);
		skipBackButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				skipBackLayout.setEnabled(false);
				// Clamps to 0. For example, at 3,000 ms with a 5-second skip it goes to 0. When
				// nothing is playing, the new position is passed through the seek bar, because
				// startPlayback reads the bar's percent. The start is then rounded to a whole
				// percent: 25,000 of 60,000 becomes 41%, which starts at 24,600.
				int skipBackPosition = captureHelper.getCurrentAudioPosition() - skipSeconds * 1000;

				// If current position is < skip seconds then set the pos to 0
				if (skipBackPosition < 0) {
					skipBackPosition = 0;
				}
				logger.info("Will skip back to " + skipBackPosition + " for " + localDocumentId);
				if (captureHelper.isPlaying()) {
					captureHelper.setCurrentAudioPosition(skipBackPosition);
					skipBackLayout.setEnabled(true);
				} else {
					int documentLength = captureHelper.getAvailableAudioLength();
					// Only the playing branch enables the layout again. After this branch, the
					// layout's enabled state is left false.
					playbackSeekBar.setProgress(skipBackPosition * 100 / documentLength);
					updateAudioTimeLabel(documentLength, skipBackPosition);
					startPlayback();
				}
			}
		});
		skipBackLayout.setVisibility(View.INVISIBLE);

		skipForwardLayout = findViewById(R.id.audio_playback_skip_forward_layout);
		final TextView skipForwardText = (TextView) findViewById(R.id.audio_playback_skip_forward_text);
		skipForwardText.setText(String.valueOf(skipSeconds));
		skipForwardButton = (ImageButton) findViewById(R.id.audio_playback_skip_forward_btn);
		skipForwardButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				skipForwardLayout.setEnabled(false);
				// Clamps to the clip's length. If the bar then reads 100% and playFromBeginning is
				// set, startPlayback restarts from 0. The skip layouts are visible only when the
				// length is above 0, which keeps the division below defined.
				int skipForwardPosition = captureHelper.getCurrentAudioPosition() + skipSeconds * 1000;
				final int documentAudioLength = captureHelper.getAvailableAudioLength();

				if (skipForwardPosition > documentAudioLength) {
					skipForwardPosition = documentAudioLength;
				}

				logger.info("Will skip forward to " + skipForwardPosition + " for " + localDocumentId);
				if (captureHelper.isPlaying()) {
					captureHelper.setCurrentAudioPosition(skipForwardPosition);
					skipForwardLayout.setEnabled(true);
				} else {
					playbackSeekBar.setProgress(skipForwardPosition * 100 / documentAudioLength);
					updateAudioTimeLabel(documentAudioLength, skipForwardPosition);
					startPlayback();
				}
			}
		});
		skipForwardLayout.setVisibility(View.INVISIBLE);

		playerLayout = findViewById(R.id.player_layout);
		playerLayout.setVisibility(View.INVISIBLE);

		playerButtonLayout = findViewById(R.id.playback_buttons_layout);

		playbackSeekBar = (SeekBar) findViewById(R.id.playback_seek_bar);
		playbackSeekBar.setMax(100);
		playbackSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// While dragging, only the time label follows the thumb. The player moves to the
				// new position when the drag ends.
				if (fromUser) {
					final int documentAudioLength = captureHelper.getAvailableAudioLength();
					final int progressPosition = documentAudioLength * progress / 100;
					updateAudioTimeLabel(documentAudioLength, progressPosition);
				}
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				final int currentPercent = seekBar.getProgress();
				final int documentAudioLength = captureHelper.getAvailableAudioLength();
				final int nextPosition = documentAudioLength * currentPercent / 100;
				captureHelper.setCurrentAudioPosition(nextPosition);
			}
		});
		playbackButton = (ImageButton) findViewById(R.id.playback_button);
		playbackButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startPlayback();
			}
		});
		pauseButton = (ImageButton) findViewById(R.id.pause_button);
		pauseButton.setVisibility(View.INVISIBLE);
		pauseButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				stopPlayback();
			}
		});
		audioLengthTextView = (TextView) findViewById(R.id.audio_length_text_view);
		//Change Title
		if (isHistoricalDocument) {
			setTitle(R.string.title_activity_historical_document);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_sign_document, menu);
		signItem = menu.findItem(R.id.action_sign_document);
		// Sign is visible only when CAN_SIGN was passed, but stays disabled until the page has
		// loaded.
		signItem.setVisible(showSignButton);
		unsignItem = menu.findItem(R.id.action_unsign_document);
		unsignItem.setVisible(shouldUpdateUnsignButton());
		signItem.setEnabled(false);
		rejectItem = menu.findItem(R.id.action_reject_document);
		// A reject launch sets the custom title view and the activity title.
		if (isRejected) {
			if (getSupportActionBar() != null) {
				TextView tv = (TextView) findViewById(R.id.myTitle);
				tv.setText(getString(R.string.title_reject_document));
				setTitle(getString(R.string.title_reject_document));
			}
		}
		User user = loginManager.getCurrentUser();
		UserSetting userSetting = user.getSettings().get("AllowRejectOfTranscribedDoc");
		Boolean allowReject = true;
		if (userSetting != null) {
			allowReject = Boolean.parseBoolean(userSetting.getValue());
		}
		// Reject is shown only when the setting allows it (allowed if the setting is missing) and
		// the document can be signed.
		if (!allowReject || !showSignButton) {
			rejectItem.setVisible(false);
		} else {
			rejectItem.setVisible(true);
		}
		return true;
	}

	@Override
	public void onDestroy() {
		if (loadingDialog != null) {
			// Dismissing the spinner here keeps the dialog from outliving the activity's window.
			loadingDialog.dismiss();
		}
		// Tasks are cancelled only when a document was loaded, which is when they may have
		// started.
		if (documentWithCDA != null) {
			cancelAsyncTask();
		}
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// A changed CC list is saved as pending signature. SaveDocumentTask keeps running
			// after finish().
			if (ccListChanged) {
				mSaveDocumentTask = new SaveDocumentTask();
				mSaveDocumentTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == android.R.id.home) {
			if (ccListChanged) {
				mSaveDocumentTask = new SaveDocumentTask();
				mSaveDocumentTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}
			finish();
			return true;
		}
		if (R.id.action_sign_document == id) {
			performDocumentChecksAndSign();
			// After starting the checks, returns false without passing the item on to the
			// superclass.
			return false;
		} else if (R.id.action_unsign_document == id) {
			Document document = mDocumentManager.getDocument(localDocumentId);
			mUnsignDocumentTask = new UnsignDocumentTask();
			mUnsignDocumentTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, document);
		} else if (R.id.action_reject_document == id) {
			captureRejectNote();
		}
		if (id == R.id.action_settings) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onStart() {
		super.onStart();
		final User user = DependencyInjectionDelegate.getDataAccessComponent().loginManager().getCurrentUser();
		UserSetting allowSignWithMissingDictatedFor = loginManager.getCurrentUser().getSettings().get("AllowSignWithMissingDictatedFor");
		UserSetting allowOptionalDictatedFor = loginManager.getCurrentUser().getSettings().get("AllowOptionalDictatedFor");
		UserSetting allowMidlevelRequestDictatedForSignature = loginManager.getCurrentUser().getSettings().get("AllowMidlevelRequestDictatedForSig");
		logger.debug("allowSignWithMissingDictatedFor:" + allowSignWithMissingDictatedFor);
		logger.debug("allowOptionalDictatedFor:" + allowOptionalDictatedFor);
		logger.debug("allowMidlevelRequestDictatedForSig:" + allowMidlevelRequestDictatedForSignature);
		logger.info("Starting sign document activity for the document:" + localDocumentId);
		// The document is reloaded on every start, so changes made in the editor or on other
		// screens show up. A null result means it is no longer available to sign: a toast reads
		// "already signed" and the activity finishes.
		documentWithCDA = mDocumentManager.getDocument(localDocumentId);
		// The debug lines dereference several parts of the document, and any exception from them
		// is caught so logging cannot stop the start.
		try {
			logger.debug("cf:" + documentWithCDA.getClientFacility().getName());
			logger.debug("worktype:" + documentWithCDA.getWorktype().getWorktypeName());
			logger.debug("Resident flag:" + documentWithCDA.getDictator().getResidentFlag() + "," + documentWithCDA.getClientFacility().getEnableDictatedForFlag() + "," + documentWithCDA.getWorktype().getEnableDictatedForFlag());
		} catch (Exception ex) {
			logger.debug("Exception in writing debug:", ex);
		}
		// Locked on every start and unlocked in onStop, so each visible period holds the lock.
		mDocumentManager.lockDocument(localDocumentId);
		if (documentWithCDA != null) {
			if (allowPlayBack) {
				logger.info("allowPlayBackWhileSigning:" + allowPlayBack);
				captureHelper = DependencyInjectionDelegate.getDocumentDataComponent().captureHelper();
				creatingDialog = new ProgressDialog(this);
				creatingDialog.setProgressStyle(android.app.ProgressDialog.STYLE_SPINNER);
				creatingDialog.setIndeterminate(true);
				creatingDialog.setMessage(getString(R.string.string_loading_audio));
				creatingDialog.setCancelable(true);
				creatingDialog.show();
				// Dismissing the loading dialog is left to CreateCdsJobTask, which does so when
				// the job is ready.
				createCdsJob(documentWithCDA, true);
			} else {
				logger.info("Not loading audio for signing");
				findViewById(R.id.audio_length_view_layout).setVisibility(View.GONE);
				findViewById(R.id.audio_length_text_view).setVisibility(View.GONE);
				playerLayout.setVisibility(View.GONE);
			}
			documentListViewHolder.bindDocumentForSignView(documentWithCDA, worktypeDisplayOption);
			documentListViewHolder.signatoriesTextView.setVisibility(View.GONE);
			UserSetting allowViewFormattedDocForEsign = user.getSettings().get("AllowViewFormattedDocForEsign");
			if (allowViewFormattedDocForEsign != null) {
				logger.info("allowViewFormattedDocForEsign:" + allowViewFormattedDocForEsign.getValue());
				if (Boolean.parseBoolean(allowViewFormattedDocForEsign.getValue())) {
					// The PDF is fetched alongside the CDA. Whichever view the progress callback
					// and PDF callbacks leave visible is the one shown.
					mGetPdfTask = new GetPdfTask();
					mGetPdfTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, documentWithCDA);
				}
			}
			mGetCdaXmlTask = new GetCdaXmlTask();
			mGetCdaXmlTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, documentWithCDA);
		} else {
			Toast.makeText(this, R.string.already_signed, Toast.LENGTH_LONG).show();
			allowPlayBack = false;
			finish();
		}
		// Runs even after finish() on the null-document path.
		setupCapd();
	}

	@Override
	protected void onStop() {
		super.onStop();
		mDocumentManager.unlockDocument(localDocumentId);
		// allowPlayBack also tells whether captureHelper was created in onStart. Playback is
		// stopped before the job is abandoned.
		if (allowPlayBack) {
			stopPlayback();
			captureHelper.abandonJob(documentWithCDA);
		}
		if (capdSessionId != null && capdSessionId.length() > 0) {
			mDeleteCapdSessionIdTask = new DeleteCapdSessionIdTask();
			// execute() runs this task on AsyncTask's serial executor, unlike the thread-pool
			// tasks elsewhere in this class.
			mDeleteCapdSessionIdTask.execute();
		}
	}

	public void showCourtseyCopy(View v) {
		// The CC screen gets the loaded document and whether the facility allows custom fax and
		// phone numbers. Its result comes back to onActivityResult with UPDATE_CC_REQUEST.
		Intent addRemoveCCintent = new Intent(this, AddRemoveCCActivity.class);
		addRemoveCCintent.putExtra("showCCTelFax", documentWithCDA.getClientFacility().getAllowCustomCCFaxAndTel());
		addRemoveCCintent.putExtra("document", documentWithCDA);
		addRemoveCCintent.putExtra("searchType", ProviderSearchActivity.SEARCH_CCLIST);
		startActivityForResult(addRemoveCCintent, AddRemoveCCActivity.UPDATE_CC_REQUEST);
	}

	public void showProviderSearchScreen(View v) {
		Intent providerSearchIntent = new Intent(this, ProviderSearchActivity.class);
		providerSearchIntent.putExtra("searchType", ProviderSearchActivity.SEARCH_DICTATED_FOR);
		startActivityForResult(providerSearchIntent, ProviderSearchActivity.SEARCH_REQUEST);
	}

	/**
	 * Prepares the dictation audio off the main thread, then sets up the player controls on the
	 * main thread. The helper and dialog are passed in when the task is built, not read from the
	 * fields later.
	 */
	private class CreateCdsJobTask extends AsyncTask<Pair<Document, Boolean>, Void, Boolean> {

		private final CaptureHelper captureHelper;
		private final ProgressDialog progressDialog;

		CreateCdsJobTask(CaptureHelper captureHelper, ProgressDialog progressDialog) {
			this.captureHelper = captureHelper;
			this.progressDialog = progressDialog;
		}

		@Override
		protected Boolean doInBackground(Pair<Document, Boolean>... params) {
			Thread.currentThread().setName(CreateCdsJobTask.class.getSimpleName());
			// Locks the document again from the background thread before the audio job is created.
			mDocumentManager.lockDocument(localDocumentId);
			logger.info("Creating CDS job");
			Pair<Document, Boolean> param = params[0];
			if (param.second) {
				DependencyInjectionDelegate.getDocumentDataComponent().audioFileHelper().updateToDownloadedAudioFile(param.first);
			}
			return captureHelper.createNewJob(param.first);
		}

		@Override
		protected void onPostExecute(final Boolean jobCreationStatus) {
			/**
			 * If the activity has finished, do nothing
			 */
			boolean isFinishing = false;
			// isDestroyed() is called only on API 18 and later. Older releases check isFinishing()
			// alone.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
				isFinishing = isFinishing() || isDestroyed();
			} else {
				isFinishing = isFinishing();
			}

			if (isFinishing) {
				logger.info("CDS job created but the activity has finished: " + localDocumentId);
				return;
			}
			logger.info("CDS job created: " + localDocumentId + ", success: " + (jobCreationStatus ? "true" : "false"));
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
			if (jobCreationStatus) {
				final int documentAudioLength = captureHelper.getAvailableAudioLength();
				final int currentPosition = captureHelper.getCurrentAudioPosition();
				// For example, 95,400 ms gives 95 seconds.
				audioLength = documentAudioLength / 1000;
				logger.info("Audio length is " + String.valueOf(audioLength) + " sec");
				playerLayout.setVisibility(View.VISIBLE);
				// With no audio, the buttons and skip controls are hidden and only the time label
				// is shown. This also keeps the percent divisions in the skip and seek handlers
				// from dividing by zero.
				if (documentAudioLength <= 0) {
					playerButtonLayout.setVisibility(View.INVISIBLE);
					skipBackLayout.setVisibility(View.INVISIBLE);
					skipForwardLayout.setVisibility(View.INVISIBLE);
				} else {
					// Puts the bar at the job's current position. For example, 30,000 of 120,000
					// gives 25%.
					playbackSeekBar.setProgress(currentPosition * 100 / documentAudioLength);
					playerButtonLayout.setVisibility(View.VISIBLE);
					skipBackLayout.setVisibility(View.VISIBLE);
					skipForwardLayout.setVisibility(View.VISIBLE);
				}
				updateAudioTimeLabel(documentAudioLength, currentPosition);
				if (allowDictation) {
					final User user = loginManager.getCurrentUser();
					if (user != null) {
						UserSetting setting = user.getSettings().get("DictateControlRequired");
						if (setting != null && !TextUtils.isEmpty(setting.getValue())) {
							if (Boolean.parseBoolean(setting.getValue())) {
							}
						}
					}
				}
			} else {
				Toast.makeText(SignDocumentActivity.this, getString(R.string.error_dictation_not_available), Toast.LENGTH_LONG).show();
			}
		}
	}

	/**
	 * Capd Alerts check and save the list
	 */
	private class GetCapdAlertsTask extends AsyncTask<String, Void, List<CapdAlertItem>> {

		@Override
		protected List<CapdAlertItem> doInBackground(String... params) {
			// Both this task and the session-id task check the field that holds the running task,
			// which is the task itself, since each is stored there just before it runs.
			if (mGetCapdAlertsTask.isCancelled()) {
				return null;
			}
			Thread.currentThread().setName(GetCapdAlertsTask.class.getSimpleName());
			// The background thread writes capdAlerts and hasError directly. onPostExecute reads
			// them on the main thread after this step finishes. With several arguments, the last
			// one's result is the one kept.
			for (String capdArg : params) {
				String narrative = stripQuotesFromEnds(capdArg);
				// Turns the two-character sequence backslash-n that JSON encoding puts in place of
				// line breaks back into line breaks, so section titles stay apart from their text.
				narrative = narrative.replace("\\n", "\n");
				logger.debug("Alerts Narrative :" + narrative);
				try {
					capdAlerts = mCapdAlertsSearchManager.sendNarrative(capdSessionId, narrative);
				} catch (IOException e) {
					// FileNotFoundException is treated as a lost session and triggers a new
					// session id in onPostExecute. Other IOExceptions leave the previous alerts in
					// place.
					if (e instanceof FileNotFoundException) {
						hasError = true;
					}
				}
			}
			return capdAlerts;
		}

		@Override
		protected void onPostExecute(List<CapdAlertItem> result) {
			// After a new session id is fetched, alerts are not requested again here. They are
			// requested the next time getCdaTextNFetchAlerts runs.
			if (hasError) {
				hasError = false; //reset error
				//get session id again
				mGetCapdSessionIdTask = new GetCapdSessionIdTask();
				mGetCapdSessionIdTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			} else if (result != null) {
				if (result.size() > 0) {
					// Copied into a new ArrayList because the field must be an ArrayList to go
					// into the Bundle in displayCapdAlerts.
					capdAlerts = new ArrayList<>(result);
					alertsButton.setVisibility(View.VISIBLE);
					String alertString;
					// Large screens use the longer "messages" label and others the short "msgs"
					// form, both filled with the alert count.
					if (isLargeScreen()) {
						alertString = getString(R.string.messages_s, result.size());
					} else {
						alertString = getString(R.string.msgs_s, result.size());
					}
					alertsButton.setTextColor(Color.RED);
					alertsButton.setText(alertString);
					logger.debug("Alerts list :" + capdAlerts);
					animateCapdButton();
				} else {
					logger.debug("Alerts list :" + capdAlerts);
					Integer alertsSize = 0;
					String alertString;
					if (isLargeScreen()) {
						alertString = getString(R.string.messages_s, alertsSize);
					} else {
						alertString = getString(R.string.msgs_s, alertsSize);
					}
					alertsButton.setText(alertString);
					alertsButton.setTextColor(Color.DKGRAY);
					alertsButton.clearAnimation();
				}
			}
		}
	}

	/**
	 * Get CAPD session Id 
	 */
	private class GetCapdSessionIdTask extends AsyncTask<Void, Void, String> {

		@Override
		protected String doInBackground(Void... v) {
			if (mGetCapdSessionIdTask.isCancelled()) {
				return null;
			}
			Thread.currentThread().setName(GetCapdSessionIdTask.class.getSimpleName());
			return mCapdAlertsSearchManager.getCapdSessionId();
		}

		@Override
		protected void onPostExecute(String result) {
			// A null result keeps any earlier session id.
			if (result != null) {
				capdSessionId = result;
			}
			logger.info("Capd SessionId :" + capdSessionId);
		}
	}

	/**
	 * Start playback for the document
	 */
	private class StartPlaybackTask extends AsyncTask<Void, Void, Boolean> {

		@Override
		protected Boolean doInBackground(Void... voids) {
			Thread.currentThread().setName(StartPlaybackTask.class.getSimpleName());
			logger.info("Starting the playback for " + localDocumentId);
			// CaptureHelper's startPlayback runs off the main thread. The UI change waits for its
			// success flag.
			return captureHelper.startPlayback();
		}

		@Override
		protected void onPostExecute(final Boolean success) {
			// On success the play button turns into pause and position tracking starts. On failure
			// an error dialog is shown.
			if (success) {
				startTrackingPlayback();
				playbackButton.setVisibility(View.INVISIBLE);
				pauseButton.setVisibility(View.VISIBLE);
				if (mDeviceSpecificDictationEventHandler != null) {
					mDeviceSpecificDictationEventHandler.playbackStarted();
				}
			} else {
				AlertDialog.Builder builder = new AlertDialog.Builder(SignDocumentActivity.this);
				builder.setPositiveButton(R.string.string_ok, null);
				AlertDialog alertDialog = builder.create();
				alertDialog.setTitle(R.string.dialog_error_heading);
				alertDialog.setMessage(getString(R.string.dialog_playback_failed));
				alertDialog.show();
			}
		}
	}

	private class SaveDocumentTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... v) {
			if (mSaveDocumentTask.isCancelled()) {
				return null;
			}
			if (documentWithCDA != null) {
				// Saves by the document's local id. Does nothing if no document was loaded.
				mDocumentManager.savePendingSignatureDocument(documentWithCDA.getLocalDocumentId());
			}
			return null;
		}
	}

	private class GetPdfTask extends AsyncTask<Document,Void,byte[]> {

		@Override
		protected byte[] doInBackground(Document... params) {
			logger.debug("GetPdfTask background");
			Document document = params[0];
			// Prefers the PDF already stored on the device. A result of at most one byte counts as
			// missing and is fetched from the web service.
			pdfFileHelper.updateToDownloadedPDFFile(document);
			byte[] pdfContent = pdfFileHelper.getPDFFileContent(document);
			if (pdfContent == null || pdfContent.length <= 1) {
				try {
					//get the data from the webservice
					pdfContent = (InternalDependencyInjectionDelegate.getInternalDataAccessComponent().getFormattedDocumentService()).invokeGetFormattedDocument(document.getDocumentId());
				} catch (Exception e) {
					logger.error("Format document exception",e);
				}
				logger.debug("pdf text for the document:"+document.getDocumentId() + " " + pdfContent);
				if (pdfContent != null) {
					// A reply of a single "*" is replaced by one zero byte before it is stored and
					// returned.
					if (new String(pdfContent).equals("*")) {
						pdfContent = new byte[1]; //set empty data for single char
					}
					// The fetched bytes are written to the downloaded PDF file so later opens can
					// read them locally.
					final DocumentDataOutputStream outputStream = DependencyInjectionDelegate.getDocumentDataComponent().pdfFileHelper().getPDFDataOutputStream(document, DocumentDataFileType.Downloaded);
					if (outputStream != null) {
						outputStream.write(pdfContent);
						outputStream.flush();
						outputStream.close();
					}
				}
			}
			return pdfContent;
		}

		@Override
		protected void onPreExecute() {
			showSpinner();
		}

		@Override
		protected void onPostExecute(byte[] pdfText) {
			logger.debug("get pdf task:"+pdfText);
			//hide CDA webview, load pdf
			if (pdfText != null && !pdfText.equals("")) {
				logger.debug("setting cda view diabled");
				mWebView.setVisibility(View.GONE);
				pdfView.setVisibility(View.VISIBLE);
				try {
					loadPdfText(pdfText);
				} catch (Exception ex) {
					//show cda view
					mWebView.setVisibility(View.VISIBLE);
					pdfView.setVisibility(View.GONE);
				}
			}
			// The CC button is refreshed here too, as GetCdaXmlTask also does, whichever task
			// finishes last.
			updateCCButton(documentWithCDA);
		}
	}

	/**
	 * Async task to get CdaXml and parse and show it in a webview
	 */
	private class GetCdaXmlTask extends AsyncTask<Document, Void, String> {

		@Override
		protected String doInBackground(Document... params) {
			Document document = params[0];
			try {
				// A missing downloaded CDA file is logged, and the application then checks whether
				// the user is still valid. Reading the content continues either way.
				cdaFileHelper.updateToDownloadedCDAFile(document);
			} catch (FileNotFoundException ex) {
				logger.error("Error in updating the downloaded CDA file", ex);
				((FlexApplication) getApplication()).chechIfUserValid(SignDocumentActivity.this);
			}
			documentWithCDA = mDocumentManager.getDocument(localDocumentId);
			String cdaContent = cdaFileHelper.getCDAFileContent(document);
			// Missing content becomes an empty string. loadCdaTextInWebView then shows the "no
			// text" message for historical documents.
			if (cdaContent == null) {
				cdaContent = "";
			}
			return cdaContent;
		}

		@Override
		protected void onPreExecute() {
			showSpinner();
		}

		@Override
		protected void onPostExecute(String cda) {
			// cdaText is set before the page is built. displayDocumentEditor needs it to be
			// non-empty.
			cdaText = cda;
			loadCdaTextInWebView(cdaText);
			showNoteFromMT(documentWithCDA);
			updateCCButton(documentWithCDA);
			if (documentWithCDA.getAttending() != null) {
				TextView dictatedFor = (TextView) findViewById(R.id.document_list_dictated_for_value);
				TextView dictatedForLbl = (TextView) findViewById(R.id.document_list_dictated_for_lbl);
				// The dictated-for row is hidden when the attending is the logged-in physician.
				// Otherwise it is shown, and it is disabled when the document cannot be signed.
				if (loginManager.getCurrentUser().getLoggedInPhysician().equals(documentWithCDA.getAttending())) {
					dictatedFor.setVisibility(View.GONE);
					dictatedForLbl.setVisibility(View.GONE);
				} else {
					if (!showSignButton) {
						dictatedFor.setEnabled(false);
					}
					dictatedFor.setVisibility(View.VISIBLE);
					dictatedForLbl.setVisibility(View.VISIBLE);
					// Passing the existing attending writes it back to storage and sets the label.
					// No save task starts, because the physician has not changed.
					updateDictatedFor(documentWithCDA.getAttending());
				}
			}
		}
	}

	private class RejectDocumentTask extends AsyncTask<String, Void, Void> {

		@Override
		protected Void doInBackground(String... params) {

			if (mRejectDocumentTask.isCancelled()) {
				return null;
			}
			// Sends each note to rejectDocument. captureRejectNote passes exactly one.
			for (String rejectNote : params) {
				mDocumentManager.rejectDocument(localDocumentId, rejectNote);
			}
			return null;
		}

		@Override
		protected void onPreExecute() {
			showSpinner();
		}

		@Override
		protected void onPostExecute(final Void result) {
			// The screen closes once the reject call returns, whatever its outcome.
			removeSpinner();
			finish();
		}
	}

	/**
	 * Unsign document
	 */
	private class UnsignDocumentTask extends AsyncTask<Document, Void, Boolean> {

		@Override
		protected Boolean doInBackground(Document... params) {
			Boolean success = false;
			if (mUnsignDocumentTask.isCancelled()) {
				return success;
			}
			// With several documents, only the last result decides success. The menu handler
			// passes one.
			for (Document doc : params) {
				success = mDocumentManager.unsignDocument(doc);
			}
			return success;
		}

		@Override
		protected void onPreExecute() {
			showSpinner();
		}

		@Override
		protected void onPostExecute(final Boolean success) {
			removeSpinner();
			// On success the screen closes, otherwise a short toast is shown and the user stays on
			// the screen.
			if (success) {
				finish();
			} else {
				Toast.makeText(SignDocumentActivity.this, getString(R.string.unable_to_unsign), Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Sign document
	 */
	private class SignDocumentTask extends AsyncTask<String, Void, Void> {

		@Override
		protected Void doInBackground(String... params) {
			if (mSignDocumentTask.isCancelled()) {
				return null;
			}
			for (String id : params) {
				// Signs by local document id. The screen closes afterwards without checking the
				// outcome.
				mDocumentManager.signDocument(id);
			}
			return null;
		}

		@Override
		protected void onPreExecute() {
			showSpinner();
		}

		@Override
		protected void onPostExecute(final Void result) {
			removeSpinner();
			finish();
		}
	}

	private class DeleteCapdSessionIdTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... v) {
			if (mDeleteCapdSessionIdTask.isCancelled()) {
				return null;
			}
			Thread.currentThread().setName(DeleteCapdSessionIdTask.class.getSimpleName());
			// Uses capdSessionId as it is when the task runs. onStop starts this only for a
			// non-empty id.
			mCapdAlertsSearchManager.deleteCapdSessionId(capdSessionId);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			logger.info("Capd SessionId :" + capdSessionId + "deleted");
		}
	}
}
