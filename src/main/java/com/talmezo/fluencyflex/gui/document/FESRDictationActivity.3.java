package com.talmezo.fluencyflex.gui.document;

import a.g.l.d_2;

import android.app.AlertDialog;
import android.content.ClipDescription;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Vibrator;
import android.text.TextUtils;
import android.view.Menu;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.Toast;

import butterknife.BindView;
import com.google.common.base.Optional;
import com.google.gson.Gson;
import com.talmezo.fluencyflex.DependencyInjectionDelegate;
import com.talmezo.fluencyflex.R;
import com.talmezo.fluencyflex.beans.ADTData;
import com.talmezo.fluencyflex.beans.Document;
import com.talmezo.fluencyflex.beans.DocumentHeading;
import com.talmezo.fluencyflex.beans.UserSetting;
import com.talmezo.fluencyflex.data_access.ADTDataManager;
import com.talmezo.fluencyflex.data_access.DocumentManager;
import com.talmezo.fluencyflex.data_access.LoginManager;
import com.talmezo.fluencyflex.document_data.audio.AudioFileHelper;
import com.talmezo.fluencyflex.document_data.audio.InteractiveCaptureHelper;
import com.talmezo.fluencyflex.gui.HandleBackgroundingActivity;
import com.talmezo.mobile.MMEditorAccess;
import com.trello.rxlifecycle.ActivityEvent;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import org.apache.commons.lang3.tuple.Pair;
import org.apache.commons.lang3.tuple.Triple;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

public class FESRDictationActivity extends HandleBackgroundingActivity implements MMEditorAccess {

	static final Logger logger = LoggerFactory.getLogger(FESRDictationActivity.class.getSimpleName());

	LoginManager loginManager;

	DocumentManager documentManager;

	InteractiveCaptureHelper captureHelper;

	String localDocumentId;

	private String currentContextId;

	AudioFileHelper audioFileHelper;

	@BindView(R.id.fesr_web_view)
	WebView webView;

	private Gson gson;

	@BindView(R.id.fesr_recognizer_active)
	ProgressBar progressBar;
	private boolean backButtonEnabled;
	private boolean allowDictation;

	/** lock for coordinating between speech_dictation connection readiness and waiting further job execution until it gets signaled */
	final Lock cdsJobLock;
	final Condition cdsReadyCondition;
	AtomicBoolean cdsReady;

	private boolean concludeNeededOnStop;

	private boolean isSessionReady;

	private Menu optionsMenu;
	ArrayList<ADTData> updatedADTItems;

	private Boolean ignoreFutureDOS;
	private d_2<String, String> contextPair;

	private Boolean isDefaultSectionHidden;
	private CapdAlertsTask mGetCapdAlertsTask;


	private void createSessionForDictation() {
		logger.info("createSessionForDictation");
		Document document = documentManager.getDocument(localDocumentId);

		// need to wait for connection before starting any dictation tasks
		captureHelper.createSessionForDictation(document)
			.compose(bindUntilEvent(ActivityEvent.STOP))
			.subscribeOn(h.n.d_2.b())
			.subscribe(new Action1<Object>() {

			@Override
			public void call(Object args) {
				logger.info("Connection is ready");
				// Both the success and the error path set cdsReady and signal under the lock, so a
				// job waiting on cdsReadyCondition is always released. On error, the dialog below
				// then closes the activity.
				cdsJobLock.lock();
				try {
					logger.info("Acquired lock in createSessionForDictation to signal");
					cdsReady.set(true);
					cdsReadyCondition.signal();
				} finally {
					cdsJobLock.unlock();
					// This runs only on the success path. A failed connection leaves
					// isSessionReady false, even though waiters are released.
					isSessionReady = true;
				}
			}
		}, new Action1<Throwable>() {

			@Override
			public void call(Throwable t) {
				logger.error("Failed to get connection", t);
				cdsJobLock.lock();
				try {
					logger.info("Acquired lock in createSessionForDictation error block to signal");
					cdsReady.set(true);
					cdsReadyCondition.signal();
				} finally {
					cdsJobLock.unlock();
				}
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						enableToolbarButtons();
						AlertDialog.Builder builder = new AlertDialog.Builder(FESRDictationActivity.this);
						builder.setPositiveButton(R.string.string_ok, new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								finishActivity();
							}
						});
						AlertDialog dialog = builder.create();
						// Every occurrence of the title_activity_nav text in the message is
						// replaced with the app name.
						String message = getString(R.string.error_fesr_dictation_no_connection).replace(getString(R.string.title_activity_nav), getString(R.string.app_name));
						dialog.setMessage(message);
						// The dialog cannot be cancelled, so its OK button, which finishes the
						// activity, is the only way out.
						dialog.setCancelable(false);
						dialog.show();
					}
				});
			}

		});
	}

	private void deleteDocument() {
		logger.info("Deleting document " + localDocumentId);
		documentManager.deleteDocument(localDocumentId);
		// This is cleared so that stopping the activity does not conclude a document that no
		// longer exists.
		concludeNeededOnStop = false;
		finishActivity();
	}

	private void dictationResult(String result, String contextId) {
		logger.debug("Current context is " + currentContextId + " and result's context is " + contextId);

		// A result with an empty context always counts as belonging to the current context.
		// Otherwise a case-insensitive match with currentContextId decides the final flag.
		// currentContextId must be set before any result with a non-empty context arrives.
		if (TextUtils.isEmpty(contextId) || (contextId.length() > 0 && currentContextId.equalsIgnoreCase(contextId))) {
			performInsertText(result, contextId, gson.toJson(contextPair), true);
		} else {
			performInsertText(result, contextId, gson.toJson(contextPair), false);
		}
		// Any dictation result shows the sign button. It also shows the send button, but only if
		// the user setting allows it.
		enableSendButton(true);
		enableSignButton(true);
	}

	private void enableSendButton(boolean enabled) {
		// This does nothing until the options menu exists, so calls made before it is created have
		// no effect.
		if (optionsMenu != null) {
			UserSetting settingCanSendToTranscription = loginManager.getCurrentUser().getSettings().get("CanSendToTranscription");
			// If the setting is missing, sending is off. Boolean.valueOf is true only for "true"
			// in any case, so "yes" or "1" also turn it off.
			boolean userCanSendToMT = (settingCanSendToTranscription != null) ? Boolean.valueOf(settingCanSendToTranscription.getValue()) : false;

			if (userCanSendToMT && enabled) {
				optionsMenu.findItem(R.id.action_send_dictation_fesr_MT).setVisible(true);
			} else {
				optionsMenu.findItem(R.id.action_send_dictation_fesr_MT).setVisible(false);
			}
		}
	}

	private void enableSignButton(boolean enabled) {
		if (optionsMenu != null) {
			optionsMenu.findItem(R.id.action_sign_dictation_fesr).setVisible(enabled);
		}
	}

	final void enableToolbarButtons() {
		if (allowDictation) {
			Document document = documentManager.getDocument(localDocumentId);

			// Buttons are only ever shown here, never hidden. Send needs an audio file and a
			// length above zero. Sign needs CDA content longer than zero.
			if (audioFileHelper.haveAudioForDocument(document) && document.getAudioLength() > 0) {
				enableSendButton(true);
			}

			if (document.getCdaLength() > 0) {
				enableSignButton(true);
			}
		}
		// The back button is enabled even when dictation is not allowed.
		backButtonEnabled = true;
	}

	private void finishActivity() {
		// This avoids calling finish() again, for example when the no-connection dialog is
		// confirmed after the activity is already closing.
		if (!(isFinishing() || isDestroyed())) {
			finish();
		}
	}

	final void getCDAFromEditor() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// WebView must be called on the UI thread, so the call is posted there. The
				// returned value is only logged.
				webView.evaluateJavascript("getCdaFromThinEditor();", new ValueCallback<String>() {
					@Override
					public void onReceiveValue(String data) {
						logger.info("getCdaFromThinEditor() called");
					}
				});
			}
		});
	}

	private void getCdaTextNFetchAlerts() {

		String cdaJavascript = "getCurrentTextInBrowser()";
		// This touches the WebView directly, so callers must already be on the UI thread. The
		// callback receives the JavaScript result as a JSON-encoded string, and each call starts a
		// new CapdAlertsTask.
		webView.evaluateJavascript(cdaJavascript, new ValueCallback<String>() {
			@Override
			public void onReceiveValue(String data) {
				logger.debug("text received to send to capd " + data);
				mGetCapdAlertsTask = new CapdAlertsTask();
				mGetCapdAlertsTask.execute(data);
			}
		});
	}

	/**
	 * The list is empty when the worktype has no headings. Heading order is kept.
	 */
	private ArrayList<String> getMandatorySectionHeadings () {
		Document document = documentManager.getDocument(localDocumentId);
		ArrayList<String> mandatoryHeadingList = new ArrayList<>();
		Optional<List<DocumentHeading>> optionalHeadingList =  document.getWorktype().getHeadings();
		if (optionalHeadingList.isPresent()) {
			List<DocumentHeading> headingList = optionalHeadingList.get();
			if (headingList.size() > 0) {
				for(DocumentHeading heading : headingList) {
					if (heading.getMandatory()) {
						mandatoryHeadingList.add(heading.getText());
					}
				}
			}
		}
		return mandatoryHeadingList;
	}

	private ArrayList<ADTData> getMissingMandatoryItems() {
		ArrayList<ADTData> missingMandatoryDocumentItems = new ArrayList<>();
		Document document = documentManager.getDocument(localDocumentId);
		for (ADTData item : document.getAdtDataItems()) {
			// An item counts as missing when it is mandatory and its value is null or "".
			if (item.getMandatory() && (item.getValue() == null || (item.getValue() != null && item.getValue().length() == 0))) {
				missingMandatoryDocumentItems.add(item);
			}
		}

		return missingMandatoryDocumentItems;
	}

	private String getTextFromClipboard() {
		ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
		// Gets the ClipboardManager

		if (!clipboard.hasPrimaryClip()) {
			return null;
		}

		// Only the first MIME type and the first clip item are considered. HTML is returned only
		// if it contains the "cda-section" marker; otherwise the plain text is returned. Any other
		// MIME type gives null.
		if (clipboard.getPrimaryClipDescription().getMimeTypeCount() > 0) {
			String mimeType = clipboard.getPrimaryClipDescription().getMimeType(0);
			if (mimeType.equals(ClipDescription.MIMETYPE_TEXT_PLAIN) || mimeType.equals(ClipDescription.MIMETYPE_TEXT_HTML)) {
				String htmlText = clipboard.getPrimaryClip().getItemAt(0).getHtmlText();
				if (htmlText != null && htmlText.contains("cda-section")) {
					return clipboard.getPrimaryClip().getItemAt(0).getHtmlText();
				} else {
					return clipboard.getPrimaryClip().getItemAt(0).getText().toString();
				}
			}
		}
		return null;
	}

	private void handleAudioProcessingStatusUpdates() {
		logger.debug("handleAudioProcessingStatusUpdates");
		captureHelper.getAudioProcessingStatusObservable()
			.compose(this.bindUntilEvent(ActivityEvent.STOP))
			.subscribeOn(h.n.d_2.c())
			.observeOn(AndroidSchedulers.mainThread())
			.subscribe(new Action1<Boolean>() {
				@Override
				public void call(Boolean busy) {
					// INVISIBLE keeps the bar's layout space, so the page does not shift when the
					// bar toggles.
					progressBar.setVisibility(busy ? View.VISIBLE : View.INVISIBLE);
				}
			});
	}

	private void handleCloudConnectionLossUpdates() {
		logger.debug("handleCloudConnectionLossUpdates");
		captureHelper.getCloudConnectionLossObservable()
				.compose(this.bindUntilEvent(ActivityEvent.STOP))
				.subscribeOn(h.n.d_2.c())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new Action1<Boolean>() {
					@Override
					public void call(Boolean conn) {
						// Recording stops before the user is told. The device vibrates for 1000 ms
						// and the toolbar stays disabled.
						stopRecording();
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								logger.info("Error lost connection to cloud");
								Toast.makeText(getApplicationContext(), "Error: Lost connection to cloud...reconnecting", Toast.LENGTH_LONG).show();
								Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
								v.vibrate(1000);
								enableToolbar(false);
							}

						});
					}
				});
	}

	private void handleDictationResults() {
		logger.debug("handleDictationResults");
		captureHelper.getDictationResultObservable()
			.compose(this.bindUntilEvent(ActivityEvent.STOP))
			.subscribeOn(h.n.d_2.a())
			.observeOn(AndroidSchedulers.mainThread())
			.subscribe(new Action1<Pair<String, String>>() {
				@Override
				public void call(Pair<String, String> textAndContext) {
					logger.debug("Dictation result "  + textAndContext);
					dictationResult(textAndContext.getLeft(), textAndContext.getRight());
				}
			});
	}

	private void handleInteractiveCommandResults() {
		logger.debug("handleInteractiveCommandResults");
		captureHelper.getInteractiveResultObservable()
			.compose(this.bindUntilEvent(ActivityEvent.STOP))
			.subscribeOn(h.n.d_2.a())
			.observeOn(AndroidSchedulers.mainThread())
			.subscribe(new Action1<Triple<String, String, Map<String, String>>>() {
				@Override
				public void call(Triple<String, String, Map<String, String>> resultsTriplet) {
					logger.debug("Interactive command result "  + resultsTriplet);
					interactiveCommand(resultsTriplet.getLeft(), resultsTriplet.getMiddle(), resultsTriplet.getRight());
				}
			});
	}

	/**
	 * Returns true when a dialog was shown and signing must wait. Returns false when signing may
	 * go on: the setting is "yes", the setting value is unrecognised, or the date of service is
	 * not in the future.
	 */
	private boolean hasFutureDos() {
		UserSetting futureDOSSetting = loginManager.getCurrentUser().getSettings().get("AllowSignWithFutureDOS");
		android.app.AlertDialog.Builder dialogBuilder = new android.app.AlertDialog.Builder(this);
		HandleMandatoryAdt mandatoryAdtHandler = new HandleMandatoryAdt();
		Document document = documentManager.getDocument(localDocumentId);
		ADTDataManager dataManager = DependencyInjectionDelegate.getDataAccessComponent().adtDataManager();
		ADTData dateOfService = null;
		for (ADTData item : document.getAdtDataItems()) {
			if (item.getHl7Identifier().equals(ADTDataManager.dateOfServiceHl7)) {
				dateOfService = item;
				break;
			}
		}
		if (dataManager.isDateOfServiceInFuture(dateOfService)) {
			ArrayList<ADTData> dateOfServiceItem = new ArrayList<>();
			dateOfServiceItem.add(dateOfService);
			// Setting values are compared case-insensitively, as "yes", "no" or "warn".
			if (futureDOSSetting.getValue().equalsIgnoreCase("yes")) {
				return false;
			} else if (futureDOSSetting.getValue().equalsIgnoreCase("no")) {
				dialogBuilder.setPositiveButton(getText(R.string.string_done), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int i) {
						updatedADTItems = mandatoryAdtHandler.updateAdt(localDocumentId);
					}
				});
				android.app.AlertDialog alertDialog = dialogBuilder.create();
				mandatoryAdtHandler.showMissingMandatoryAdtAlert(alertDialog, dateOfServiceItem, this);
				return true;
			} else if (futureDOSSetting.getValue().equalsIgnoreCase("warn")) {
				// Ignore remembers the choice and runs the sign checks again. Unlike the "no"
				// dialog, this one cannot be cancelled.
				dialogBuilder.setNegativeButton(getText(R.string.string_ignore), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int i) {
						ignoreFutureDOS = true;
						performDocumentChecksAndSign();
					}
				});
				dialogBuilder.setPositiveButton(getText(R.string.string_done), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int i) {
						updatedADTItems = mandatoryAdtHandler.updateAdt(localDocumentId);
					}
				});
				android.app.AlertDialog alertDialog = dialogBuilder.create();
				alertDialog.setCancelable(false);
				mandatoryAdtHandler.showMissingMandatoryAdtAlert(alertDialog, dateOfServiceItem, this);
				return true;
			}
		}
		return false;
	}

	/**
	 * The header is hidden both when the heading list is absent and when it is empty. The flag is
	 * true only for an empty list and false when the list is absent. A non-empty list leaves both
	 * unchanged.
	 */
	private void hideDefaultSectionTitle() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Document document = documentManager.getDocument(localDocumentId);
				if (document == null) {
					return;
				}
				Optional<List<DocumentHeading>> optionalSectionHeadingList = document.getWorktype().getHeadings();
				if (optionalSectionHeadingList.isPresent()) {
					List<DocumentHeading> sectionHeadingList = optionalSectionHeadingList.get();
					if (sectionHeadingList.size() == 0) {
						isDefaultSectionHidden = true;
						logger.info("going to hide the extraneous default section header");
						webView.evaluateJavascript("hideDefaultSectionTitleHeader()", null);
					}
				} else {
					isDefaultSectionHidden = false;
					logger.info("going to hide the extraneous default section header");
					webView.evaluateJavascript("hideDefaultSectionTitleHeader()", null);
				}
			}
		});
	}
}
