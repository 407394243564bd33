/*
 * Keeps the in-memory and persisted store of dictation documents for the logged-in user and moves
 * each document through its workflow states. User actions such as send, save, sign, reject and
 * delete update a document through a DocumentUpdater, add it to the outbox, and enqueue a request
 * on the DocumentWorkerScheduler service; the worker then calls the postReturnDocument callbacks,
 * which move the document from outbox to sent and queue a notice for getListOfJobReturns. Inbox
 * reads merge server job summaries into documentMap and hand incomplete documents to a download
 * pool. All state is static and guarded by documentListLock, so every instance shares one store;
 * loadDocumentListOnLogin fills it and starts two scheduled cleanup tasks, which
 * clearDocumentsListOnLogout stops.
 */
package com.talmezo.fluencyflex.data_access;

import androidx.collection.ArraySet;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import android.content.Intent;
import android.text.TextUtils;
import android.util.Pair;

import androidx.core.app.JobIntentService;

import com.google.common.base.Predicate;
import com.google.common.collect.Maps;
import com.google.common.util.concurrent.ThreadFactoryBuilder;
import com.google.gson.reflect.TypeToken;
import com.talmezo.fluencyflex.DependencyInjectionDelegate;
import com.talmezo.fluencyflex.beans.ADTData;
import com.talmezo.fluencyflex.beans.ClientFacility;
import com.talmezo.fluencyflex.beans.Document;
import com.talmezo.fluencyflex.beans.HL7Physician;
import com.talmezo.fluencyflex.beans.JobWorkflowState;
import com.talmezo.fluencyflex.beans.Patient;
import com.talmezo.fluencyflex.beans.Physician;
import com.talmezo.fluencyflex.beans.PurchaserDepartment;
import com.talmezo.fluencyflex.beans.PurchaserLocation;
import com.talmezo.fluencyflex.beans.User;
import com.talmezo.fluencyflex.beans.UserSetting;
import com.talmezo.fluencyflex.beans.Visit;
import com.talmezo.fluencyflex.beans.Worktype;
import com.talmezo.fluencyflex.data_access.internal.InternalDependencyInjectionDelegate;
import com.talmezo.fluencyflex.data_access.internal.InternalDocumentManager;
import com.talmezo.fluencyflex.data_access.internal.services.document.DocumentFileDownloader;
import com.talmezo.fluencyflex.data_access.internal.services.document.DocumentManagerForWorkerService;
import com.talmezo.fluencyflex.data_access.internal.services.document.DocumentServiceRequest;
import com.talmezo.fluencyflex.data_access.internal.services.document.DocumentWorkerScheduler;
import com.talmezo.fluencyflex.data_access.internal.services.document.ReturnJobType;
import com.talmezo.fluencyflex.data_access.internal.web_services.beans.DocumentFile;
import com.talmezo.fluencyflex.data_access.internal.web_services.beans.FileTransferMetadata;
import com.talmezo.fluencyflex.data_access.internal.web_services.beans.GetJobResponse;
import com.talmezo.fluencyflex.data_access.internal.web_services.beans.JobSummary;
import com.talmezo.fluencyflex.data_access.local_storage.DocumentLocalStorage;
import com.talmezo.fluencyflex.document_data.DocumentDataFileType;
import com.talmezo.fluencyflex.document_data.DocumentDataOutputStream;
import com.talmezo.fluencyflex.gui.common.BadgeManager;

import java.lang.reflect.Type;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Implementation for the document manager
 */
public class DocumentManagerImpl implements DocumentManager,
		DocumentManagerForWorkerService, InternalDocumentManager {
	
	private static final Logger logger = LoggerFactory
			.getLogger(DocumentManagerImpl.class.getSimpleName());
	/**
	 * Handle for the repeating sent-document cleanup task, kept so logout and the next login can
	 * cancel it before scheduling a new one.
	 */
	private static ScheduledFuture documentListScheduledFuture;
	/**
	 * Handle for the repeating pending-signature check; clearPendingSignatureFutureSchedule sets
	 * it back to null after cancelling.
	 */
	private static ScheduledFuture pendingSignatureScheduledFuture;

	/**
	 * Lock used for preventing concurrent access to any data structures related
	 * to tracking of FFT Document data
	 */
	private static final ReadWriteLock documentListLock = new ReentrantReadWriteLock();
	/**
	 * Held for the whole fetch, merge and details dispatch in getInboxList, so only one inbox
	 * fetch runs at a time even when the UI and the pending-signature task both ask for lists.
	 */
	private static final Lock inboxFetchExclusivityLock = new ReentrantLock();
	
	/**
	 * Data structures related to tracking of FFT Document data Type
	 */
	private static final Map<String, Document> documentMap = new HashMap<>();
	/**
	 * Local ids of documents whose return request has been queued for the worker but not yet
	 * confirmed; values are always the empty string, so only the keys carry meaning.
	 */
	private static final Map<String, String> outboxMap = new HashMap<>();
	/**
	 * Local ids of documents the worker confirmed as returned; the cleanup task takes its
	 * candidates from here. Values are always the empty string.
	 */
	private static final Map<String, String> sentMap = new HashMap<>();
	/**
	 * Local document id mapped to server job id for documents whose full details still have to be
	 * downloaded; the draft and pending-signature list queries hide these documents until the
	 * download succeeds.
	 */
	private static final Map<String, String> needDetailsMap = new HashMap<>();
	/**
	 * Same shape as needDetailsMap but holding only entries whose download task is currently
	 * submitted, so a second dispatch does not start the same job again.
	 */
	private static final Map<String, String> documentsBeingUpdatedMap = new HashMap<>();
	/**
	 * Server job ids that the last forced pending-signature fetch reported; stays null until the
	 * first such fetch completes, and the pending-signature task does nothing while it is null.
	 */
	private static Set<String> pendingSignatureFromServerMap = null;

	/**
	 * False after login or reset; getInboxList contacts the server whenever this is false or a
	 * refresh is forced, and sets it only when a fetch returns at least one job.
	 */
	private static AtomicBoolean inboxListRefreshedAfterLogin = new AtomicBoolean(
			false);

	/**
	 * Local ids paired with the state they were returned in, added by the postReturn callbacks and
	 * drained by getListOfJobReturns; a concurrent queue, so neither side takes documentListLock
	 * for it.
	 */
	private static Queue<Pair<String, JobWorkflowState>> returnedDocumentList = new ConcurrentLinkedQueue<>();

	/**
	 * Current user for whom document data related data structures are populated
	 */
	private static String currentUser = null;

	/**
	 * Gson type tokens for the generic map types; they are passed to local storage so persisted
	 * maps are read back with their key and value types intact.
	 */
	private static final Type documentMapType = new TypeToken<HashMap<String, Document>>() {
	}.getType();
	private static final Type outboxMapType = new TypeToken<HashMap<String, String>>() {
	}.getType();
	private static final Type sentMapType = new TypeToken<HashMap<String, String>>() {
	}.getType();
	private static final Type needDetailsMapType = new TypeToken<HashMap<String, String>>() {
	}.getType();
	
	/**
	 * One thread runs both scheduled tasks, so the sent-document cleanup and the pending-signature
	 * check never run at the same time as each other.
	 */
	private static ScheduledExecutorService scheduledExecutorService;
	/**
	 * Retention period in minutes before a returned document is removed by the cleanup task;
	 * replaced at login by the TextAudioCachePeriod user setting when that setting exists.
	 */
	private static int sentCacheRetentionTime = 60;
	/**
	 * Local id of the single document currently marked as locked; both background tasks skip it.
	 * Locking another document replaces this value.
	 */
	private static String lockedDocument = null;
	private static final ReadWriteLock lockedDocumentLock = new ReentrantReadWriteLock();
	/**
	 * Network state reported through setUserConnectionStatus; the pending-signature task skips its
	 * deletions while this is false.
	 */
	private static boolean isUserConnected = true;
	/**
	 * Pool that runs the per-job details downloads submitted by updateDocumentDetails.
	 */
	private static ExecutorService threadPool;

	static {
		// Static setup creates the single-thread scheduler for the two periodic tasks and the pool
		// for details downloads; both live for the whole process and are shared by every instance.
		ThreadFactoryBuilder threadFactoryBuilder = new ThreadFactoryBuilder();
		threadFactoryBuilder.setNameFormat("documentListBackgroundTasks");
		scheduledExecutorService = Executors
				.newSingleThreadScheduledExecutor(threadFactoryBuilder
						.build());

		///thread factory for updating draft details as part of inbox
		Integer cores = Runtime.getRuntime().availableProcessors();
		// The pool gets one thread per available processor, with at least one. Example: on four
		// processors up to four jobs download at once and a fifth waits in the queue.
		int threadCount = (cores < 1)?1:cores;
		ThreadFactoryBuilder tfBuilder = new ThreadFactoryBuilder();
		tfBuilder.setNameFormat("updateDocumentDetails-%d");
		LinkedBlockingDeque<Runnable> workQueue = new LinkedBlockingDeque<Runnable>();
		ThreadFactory threadFactory = tfBuilder.build();
		// Core and maximum sizes are equal and the queue is unbounded, so the pool never grows
		// past threadCount and extra tasks wait instead of being rejected; allowCoreThreadTimeOut
		// lets every thread exit after five idle seconds.
		threadPool = new ThreadPoolExecutor(threadCount, threadCount,
				5L, TimeUnit.SECONDS, workQueue, threadFactory);
		((ThreadPoolExecutor)threadPool).allowCoreThreadTimeOut(true);
	}

	/**
	 * Removes local pending-signature documents whose server job id is missing from
	 * pendingSignatureFromServerMap, deleting their audio files, their downloaded CDA file and
	 * their documentMap and sentMap entries. Runs every 60 seconds on the scheduler after a
	 * one-second delay; documents in needDetailsMap and the locked document are not touched.
	 */
	private Runnable pendingSignatureListBackgroundTasks = new Runnable() {

		@Override
		public void run() {
			logger.debug("running back ground task to delete cache");

			documentListLock.readLock().lock();
			try {
				logger.debug("pending signature list from server:"
						+ pendingSignatureFromServerMap);
				// Without a completed forced pending-signature fetch there is no server list to
				// compare local documents with, so the pass ends here.
				if (pendingSignatureFromServerMap == null) {
					return;
				}
			} finally {
				documentListLock.readLock().unlock();
			}
			// Passing false reads the local list and contacts the server only when no fetch has
			// returned jobs since login; documents still waiting for details are already left out
			// by this call.
			List<Document> pendingSigndocuments = getPendingSignDocumentListForAllClientFacilities(false);
			logger.debug("pending sign document map in local cache:"
					+ pendingSigndocuments.size());
			if (pendingSigndocuments == null || pendingSigndocuments.isEmpty() || !isUserConnected) {
				return;
			}

			for (Document doc : pendingSigndocuments) {
				documentListLock.readLock().lock();
				try {
					// add check so we will not be locking an already locked document
					try {
						// lockedDocumentLock is taken inside the documentListLock read lock;
						// continue still runs both finally blocks, so both locks are released
						// before the next document.
						lockedDocumentLock.readLock().lock();
				
						if (doc.getLocalDocumentId().equals(lockedDocument)) {
							
							logger.debug("excluding the document "
									+ doc.getLocalDocumentId()
									+ " because it is locked");
							continue;
						}
					} finally {
						lockedDocumentLock.readLock().unlock();
					}

					// Documents whose job id the server still lists as pending are kept; any
					// document whose job id is missing from the set is deleted locally.
					if (!pendingSignatureFromServerMap.contains(doc
							.getDocumentId())) {
						logger.debug("processing the document for deletion start:"
								+ doc.getDocumentId());
						// A ReentrantReadWriteLock cannot upgrade a read lock to a write lock, so
						// the read lock is released first; another thread may change the maps
						// between the two calls.
						try {
							documentListLock.readLock().unlock();
							documentListLock.writeLock().lock();
						} catch (Exception e) {
							logger.error("Unable to unlock:", e);
							continue;
						}
						logger.debug("processing the document for deletion end:"
								+ doc.getDocumentId());
						logger.debug("lock acquired to delete the document:"
								+ doc.getDocumentId());
						try {
							logger.info("Deleting because the document is signed already , refreshing from server: "
								+ doc);
							DependencyInjectionDelegate
								.getDocumentDataComponent().audioFileHelper()
								.deleteAudioFilesForDocument(doc);
							DependencyInjectionDelegate
								.getDocumentDataComponent().cdaFileHelper()
								.deleteDownloadedCDAFile(doc);
							documentMap.remove(doc.getLocalDocumentId());
							sentMap.remove(doc.getLocalDocumentId());
						} catch (Exception e) {
							logger.debug("could not lock the document:"
									+ doc.getDocumentId());

						} finally {
							// Taking the read lock before releasing the write lock is an allowed
							// downgrade and leaves one read lock held, which the outer finally
							// releases for this document.
							documentListLock.readLock().lock();
							documentListLock.writeLock().unlock();
						}
					} else {
						logger.debug("this document is still in awaiting signature:"
								+ doc.getDocumentId()
								+ ","
								+ pendingSigndocuments);
					}
				
				
				} finally {
					documentListLock.readLock().unlock();
				}
			}

			if (pendingSigndocuments.isEmpty()) {
				clearPendingSignatureFutureSchedule();
			}

		}

	};

	/**
	 * Clears out returned documents in SENTTOTX, SENTTOHIM or SIGNED state from the sent list,
	 * every 10 seconds after a one-second delay. What is deleted and when depends on the retention
	 * period and on the AllowLocalStorageOfPHI setting; if any entry was removed, the document and
	 * sent maps are persisted once and the draft list update is broadcast.
	 */
	private Runnable documentListBackgroundTasks = new Runnable() {

		@Override
		public void run() {
			logger.debug("running back ground task to delete cache");

			List<Document> sentDocumentList = getSentDocumentListForAllClientFacilities();

			logger.debug("pending signature list from server:"
					+ pendingSignatureFromServerMap);

			boolean isDeleted = false;

			// Flag taken from the AllowLocalStorageOfPHI setting; true when the user, the settings
			// or the value are missing, and false for any value Boolean.valueOf does not read as
			// true.
			boolean clearDraftsDataStoredInFFT = true;
			UserSetting clearDraftUserSetting = null;
			User currentUser = DependencyInjectionDelegate
					.getDataAccessComponent().loginManager().getCurrentUser();
			if (currentUser != null && currentUser.getSettings() != null) {
				clearDraftUserSetting = currentUser.getSettings()
						.get("AllowLocalStorageOfPHI");
				if (clearDraftUserSetting != null
						&& clearDraftUserSetting.getValue() != null) {
					clearDraftsDataStoredInFFT = Boolean
							.valueOf(clearDraftUserSetting.getValue());
				}

			}

			for (Document doc : sentDocumentList) {

				documentListLock.readLock().lock();
				try {
					// Re-reads the entry by local id so the state check uses the current map
					// contents; a document removed after the list was built is skipped.
					doc = getDocument(doc.getLocalDocumentId());
					if (doc == null) {
						continue;
					}

					// Only these three states are candidates; a REJECTED document in sentMap stays
					// until its state changes.
					if (doc.getJobWorkflowState() == JobWorkflowState.SENTTOTX
							|| doc.getJobWorkflowState() == JobWorkflowState.SENTTOHIM
							|| doc.getJobWorkflowState() == JobWorkflowState.SIGNED) {
					
						// add check so we will not be locking an already locked
						// document
						try {
							lockedDocumentLock.readLock().lock();

							if (doc.getLocalDocumentId().equals(
									lockedDocument)) {

								logger.debug("excluding the document "
										+ doc.getLocalDocumentId()
										+ " because it is locked");
								continue;
							}
						} finally {
							lockedDocumentLock.readLock().unlock();
						}

						// added for cache retention period
						Date lastReturnedOnDate = doc.getLastReturnedOn() == null ? new Date()
								: doc.getLastReturnedOn();
						Date currentDate = new Date();
						long timeDiff = ((currentDate.getTime() - lastReturnedOnDate
								.getTime()) / 1000 / 60);
						boolean doDelete = false;
						if (timeDiff > sentCacheRetentionTime) {
							doDelete = true;
						}
						// With the flag true nothing happens until the retention period has
						// passed. With it false, files are deleted on every pass but the map
						// entries stay until the period passes. Example with the flag false: at 10
						// minutes the files are deleted and the entry kept; at 70 minutes the
						// files are deleted by the first block and the entries removed.
						if (!doDelete && clearDraftsDataStoredInFFT) {
							continue;
						}

						// Deleting the transcribed audio files after transcription.
						documentListLock.readLock().unlock();
						documentListLock.writeLock().lock();

						try {
							Document doc2 = getDocument(doc.getLocalDocumentId());
							if (doc2.getJobWorkflowState() == JobWorkflowState.SENTTOTX
									|| doc2.getJobWorkflowState() == JobWorkflowState.SENTTOHIM
									|| doc2.getJobWorkflowState() == JobWorkflowState.SIGNED) {

								if (!clearDraftsDataStoredInFFT) {
									// deleting the audio files
									DependencyInjectionDelegate
											.getDocumentDataComponent()
											.audioFileHelper()
											.deleteAudioFilesForDocument(
													doc2);

									// delete the cda file
									DependencyInjectionDelegate
											.getDocumentDataComponent()
											.cdaFileHelper()
											.deleteDownloadedCDAFile(doc2);
								}

								if (doDelete) {
									logger.info("Deleting because cache retention period expired: "
											+ doc2);

									if (clearDraftsDataStoredInFFT) {
										// deleting the audio files
										DependencyInjectionDelegate
												.getDocumentDataComponent()
												.audioFileHelper()
												.deleteAudioFilesForDocument(
														doc2);

										// deleting the cda file
										DependencyInjectionDelegate
												.getDocumentDataComponent()
												.cdaFileHelper()
												.deleteDownloadedCDAFile(doc2);
									}
									documentMap
											.remove(doc2.getLocalDocumentId());
									sentMap.remove(doc2.getLocalDocumentId());
									isDeleted = true;
								}
							}
						} finally {
							documentListLock.readLock().lock();
							documentListLock.writeLock().unlock();
						}
					}
				} finally {
					documentListLock.readLock().unlock();
				}

			}

			// Persisted and broadcast once per pass, after the loop, and only when at least one
			// document was removed.
			if (isDeleted) {
				saveDocumentMapToCache();
				saveSentMapToCache();
				broadcastListUpdated(DocumentManager.DRAFT_LIST_UPDATE_ACTION);
			}

		}
	};

	/**
	 * Records docID as the one locked document so both background tasks leave it alone; any
	 * previously locked document is released by this replacement.
	 */
	@Override
	public void lockDocument(String docID) {
		lockedDocumentLock.writeLock().lock();
		try {
			this.lockedDocument = docID;
		} finally {
			lockedDocumentLock.writeLock().unlock();
		}

	}

	/**
	 * Clears the lock whatever docID is passed, releasing whichever document was locked.
	 */
	@Override
	public void unlockDocument(String docID) {
		lockedDocumentLock.writeLock().lock();
		try {
			this.lockedDocument = null;
		} finally {
			lockedDocumentLock.writeLock().unlock();
		}
	}

	/**
	 * Uses every client facility known to the facility manager, without forcing a facility
	 * refresh, and delegates to getPendingSignDocumentList.
	 */
	@Override
	public List<Document> getPendingSignDocumentListForAllClientFacilities(Boolean forceRefresh) {
		return getPendingSignDocumentList(DependencyInjectionDelegate
				.getDataAccessComponent().clientFacilityManager()
				.getClientFacilities(false),forceRefresh);

	}

	/**
	 * Runs an inbox fetch limited to DRAFT, then returns the local DRAFT documents whose facility
	 * is in the given list. Documents in needDetailsMap are left out, so a newly seen server draft
	 * appears only after updateDocumentDetails has completed it. Facility matching uses
	 * List.contains, so ClientFacility equality decides membership.
	 */
	@Override
	public List<Document> getAudioDraftsDocumentList(
			List<ClientFacility> clientFacilityList, Boolean forceRefresh) {
		// Return the list of documents for which audio is still being captured

		List<String> workFlowList = new ArrayList<String>();
		workFlowList.add("DRAFT");
		
		// The cast succeeds because workFlowList was created as an ArrayList.
		getInboxList(forceRefresh,
				(ArrayList<String>) workFlowList);

		// Return the final list of objects
		List<Document> listDraftDocuments = new ArrayList<Document>();

		// Process the responses
		documentListLock.readLock().lock();
		try {
			for (Document doc : documentMap.values()) {
				if (doc.getJobWorkflowState() == JobWorkflowState.DRAFT
						&& clientFacilityList.contains(doc.getClientFacility())) {
					
					if (needDetailsMap.containsKey(doc.getLocalDocumentId())) {
						continue;
					}
					listDraftDocuments.add(doc);
				}
			}

		} finally {
			documentListLock.readLock().unlock();
		}

		return listDraftDocuments;

	}

	@Override
	public List<Document> getAudioDraftsDocumentListForAllClientFacilities(Boolean forceRefresh) {
		return getAudioDraftsDocumentList(DependencyInjectionDelegate
				.getDataAccessComponent().clientFacilityManager()
				.getClientFacilities(false), forceRefresh);
	}

	/**
	 * Returns documents whose local id is in sentMap and whose facility is in the list, whatever
	 * their current workflow state.
	 */
	@Override
	public List<Document> getSentDocumentList(List<ClientFacility> clientFacilityList) {
		ArrayList<Document> sentDocumentList = new ArrayList<Document>();
		documentListLock.readLock().lock();

		try {
			for (Document doc : documentMap.values()) {
				if (sentMap.containsKey(doc.getLocalDocumentId())
						&& clientFacilityList.contains(doc.getClientFacility())) {
					sentDocumentList.add(doc);
				}

			}

		} finally {
			documentListLock.readLock().unlock();
		}

		return sentDocumentList;
	}

	@Override
	public List<Document> getSentDocumentListForAllClientFacilities() {
		return getSentDocumentList(DependencyInjectionDelegate
				.getDataAccessComponent().clientFacilityManager()
				.getClientFacilities(false));
	}

	/**
	 * Creates a local draft with a random UUID as local id, no server id, version 0 and DRAFT
	 * state; it is stored and persisted at once, and the author timestamp fills two constructor
	 * positions. The server job is created later by createJobIfNeeded when the draft is first
	 * sent, saved, signed as FESR or rejected.
	 */
	@Override
	public Document createDocument(Physician attending,
			ClientFacility clientFacility, Physician dictator,
			Worktype worktype, Patient patient, Boolean stat,
			List<Physician> signatories, List<ADTData> adtDataItems,
			List<HL7Physician> hl7Physicians, Visit cpdVisit,
			Date authorTimeStamp, Date dueDate, Boolean fetchACP,
			Boolean fetchHPI, Boolean isUnintelligible, Boolean scanAndAttach,
			Boolean forceRemoteSave, PurchaserDepartment purchaserDepartment,
			PurchaserLocation purchaserLocation) {

		Document newDoc = new Document(UUID.randomUUID().toString(), null, // no documentID yet
				attending, authorTimeStamp, clientFacility, dictator, 0,
				JobWorkflowState.DRAFT, patient, stat, worktype, 0, 0,
				"STD", null, signatories, adtDataItems, hl7Physicians,
				cpdVisit, authorTimeStamp, null, false,
				null,
				null,
				dueDate, fetchACP, fetchHPI, isUnintelligible, scanAndAttach,
				forceRemoteSave, purchaserDepartment, purchaserLocation, false,
				null, false);

		addToDocumentMap(newDoc);
		return newDoc;
	}

	/**
	 * Returns the object held in the map; changes meant to be kept should go through a
	 * DocumentUpdater and updateDocument so they are persisted.
	 */
	@Override
	public Document getDocument(String localDocumentId) {
		documentListLock.readLock().lock();

		try {
			return documentMap.get(localDocumentId);
		} finally {
			documentListLock.readLock().unlock();
		}
	}

	/**
	 * Linear scan by server job id, skipping documents that have none; returns null when no
	 * document matches. Cost grows with the number of stored documents.
	 */
	@Override
	public Document getDocumentWithFFTId(String fftDocumentId) {
		documentListLock.readLock().lock();
		try {
			for (Document document : documentMap.values()) {
				if (document.getDocumentId() != null
						&& document.getDocumentId().equals(fftDocumentId)) {
					return document;
				}
			}
		} finally {
			documentListLock.readLock().unlock();
		}
		return null;
	}

	/**
	 * Copies the documents under the read lock, then gives each document whose worktype equals an
	 * entry of worktypeList (found with indexOf, so by equals) that entry. Individual updates skip
	 * saving and the map is persisted once at the end; nothing is saved when the map was empty.
	 */
	@Override
	public void updateWorktypesAfterRefresh(List<Worktype> worktypeList) {

		// update the documents as well to reflect the change.
		Collection<Document> docs = null;
		documentListLock.readLock().lock();
		try {

			if (documentMap.size() > 0) {
				docs = new ArrayList<Document>(documentMap.values());
			}
		} finally {
			documentListLock.readLock().unlock();
		}

		if (docs != null) {
			for (Document d : docs) {

				logger.info("document which may have worktype id as null:" + d);
				if (d != null) {
					logger.info("worktype which has null id:" + d.getWorktype());
				}
				int index = worktypeList.indexOf(d.getWorktype());
				if (index != -1) {
					Worktype wType = worktypeList.get(index);
					DocumentUpdater updater = DependencyInjectionDelegate
							.getDataAccessComponent().documentUpdater();
					updater.prepare(d);
					updater.setWorktype(wType);
					updateDocument(updater, false);
				}

			}
			saveDocumentMapToCache();
		}

	}

	/**
	 * Marks the document CANCELLED and persists it, deletes its local audio, then queues a CANCEL
	 * return for the worker. The document does not go into the outbox; its map entry is removed
	 * when postReturnDocumentDeleted is called for it.
	 */
	@Override
	public void deleteDocument(String localDocumentId) {
		Document document = getDocument(localDocumentId);
		if (document == null) {
			logger.error("Document " + localDocumentId
					+ " not found in the store");
			return;
		}

		logger.info("Deleting from FFT " + document);

		DocumentUpdater updater = DependencyInjectionDelegate
				.getDataAccessComponent().documentUpdater();
		updater.prepare(document.getLocalDocumentId());
		updater.setJobWorkflowState(JobWorkflowState.CANCELLED);
		updateDocument(updater);

		// Re-read after the update so the log and the following steps use the entry stored by
		// updateDocument.
		document = getDocument(localDocumentId);
		logger.info("Changed job status " + document);

		// delete the document from sdcard
		DependencyInjectionDelegate.getDocumentDataComponent()
				.audioFileHelper().deleteAudioFilesForDocument(document);

		Intent scheduledIntent = new Intent(DependencyInjectionDelegate
				.getDataAccessComponent().applicationContext(),
				DocumentWorkerScheduler.class);
		scheduledIntent
				.putExtra("DOCUMENT_SERVICE_REQUEST",
						new DocumentServiceRequest(
								DocumentServiceRequest.RequestType.ReturnDocument,
								document.getLocalDocumentId(),
								ReturnJobType.CANCEL));

		// Every enqueue in this class uses job id 1000 with DocumentWorkerScheduler;
		// JobIntentService expects one fixed job id per service class.
		JobIntentService.enqueueWork(DependencyInjectionDelegate
				.getDataAccessComponent().applicationContext(),
				DocumentWorkerScheduler.class, 1000, scheduledIntent);
		broadcastListUpdated(DocumentManager.DRAFT_LIST_UPDATE_ACTION);
	}

	/**
	 * Moves the document to SENTTOTX, makes sure a server job exists, adds it to the outbox, then
	 * queues a return to either recognition or transcription. The worker later reports the outcome
	 * through one of the postReturnDocument callbacks.
	 */
	@Override
	public void sendDocument(String localDocumentId) {
		Document document = getDocument(localDocumentId);
		if (document == null) {
			logger.error("Document " + localDocumentId
					+ " not found in the store");
			return;
		}

		logger.info("Sending to FFT " + document);

		DocumentUpdater updater = DependencyInjectionDelegate
				.getDataAccessComponent().documentUpdater();
		updater.prepare(document.getLocalDocumentId());
		updater.setJobWorkflowState(JobWorkflowState.SENTTOTX);
		updateDocument(updater);
		document = getDocument(localDocumentId);

		logger.info("worktype of the document in send document:"
				+ document.getDocumentId() + ":" + document.getWorktype());
		// For a document with no server id this enqueues the CreateDocument request before the
		// return request below, so the worker receives the creation first.
		createJobIfNeeded(document);
		
		addToOutbox(document);

		Intent scheduledIntent = new Intent(DependencyInjectionDelegate
				.getDataAccessComponent().applicationContext(),
				DocumentWorkerScheduler.class);

		Boolean sendJobDirectToTranscription = DependencyInjectionDelegate
				.getDataAccessComponent().preferenceManager().getByPassTx();

		User currentUser = DependencyInjectionDelegate
				.getDataAccessComponent().loginManager().getCurrentUser();

		UserSetting bypassTranscriptionUserSetting = currentUser
				.getSettings().get("BypassTranscription");

		boolean bypassTranscriptionSetValue = false;
		if (bypassTranscriptionUserSetting != null
				&& bypassTranscriptionUserSetting.getValue() != null) {
			bypassTranscriptionSetValue = Boolean
					.parseBoolean(bypassTranscriptionUserSetting.getValue());
		}

		// && binds tighter than ||, so recognition is chosen when the BypassTranscription user
		// setting and the bypass preference are both true, or for one of several hard-coded
		// username and facility id pairs; every other case goes to transcription.
		if (bypassTranscriptionSetValue && sendJobDirectToTranscription
				|| currentUser.getUsername().equals("demo.user.a")
				&& document.getClientFacility().getClientFacilityId() == 77852
				|| currentUser.getUsername().equals("demo.user.a")
				&& document.getClientFacility().getClientFacilityId() == 80804
				|| currentUser.getUsername().equals("demo.user.b")
				&& document.getClientFacility().getClientFacilityId() == 77852) {

			scheduledIntent
					.putExtra(
							"DOCUMENT_SERVICE_REQUEST",
							new DocumentServiceRequest(
									DocumentServiceRequest.RequestType.ReturnDocument,
									document.getLocalDocumentId(),
									ReturnJobType.SEND_TO_RECOG));
		} else {

			scheduledIntent
					.putExtra(
							"DOCUMENT_SERVICE_REQUEST",
							new DocumentServiceRequest(
									DocumentServiceRequest.RequestType.ReturnDocument,
									document.getLocalDocumentId(),
									ReturnJobType.SEND_TO_TRANSCRIPTION));
		}

		logger.info("sending the job to scheduler:"
				+ document.getLocalDocumentId());
		JobIntentService.enqueueWork(DependencyInjectionDelegate
				.getDataAccessComponent().applicationContext(),
				DocumentWorkerScheduler.class, 1000, scheduledIntent);

		broadcastListUpdated(DocumentManager.DRAFT_LIST_UPDATE_ACTION);

	}

	/**
	 * Marks the document SIGNED and records the sign start time, filling in the logged-in
	 * physician as dictator when none is set, then creates the server job if needed, adds it to
	 * the outbox and queues SIGN_FESR.
	 */
	@Override
	public void signFesrDocument(String localDocumentId) {
		Document document = getDocument(localDocumentId);
		if (document == null) {
			logger.error("Document " + localDocumentId
					+ " not found in the store");
			return;
		}

		logger.info("Sign FESR document " + document);
		DocumentUpdater updater = DependencyInjectionDelegate
				.getDataAccessComponent().documentUpdater();
		if (document.getDictator() == null) {
			updater.setDictator(DependencyInjectionDelegate
					.getDataAccessComponent().loginManager().getCurrentUser()
					.getLoggedInPhysician());
		}
		updater.prepare(document.getLocalDocumentId());
		updater.setJobWorkflowState(JobWorkflowState.SIGNED);
		updater.setStartSignDelayDate(new Date());
		updateDocument(updater);
		document = getDocument(localDocumentId);

		logger.info("Changed job status " + document);

		logger.info("worktype of the document in sign fesr document:"
				+ document.getDocumentId() + ":" + document.getWorktype());

		createJobIfNeeded(document);
		
		addToOutbox(document);

		Intent scheduledIntent = new Intent(DependencyInjectionDelegate
				.getDataAccessComponent().applicationContext(),
				DocumentWorkerScheduler.class);

		// create the intent
		scheduledIntent
				.putExtra("DOCUMENT_SERVICE_REQUEST",
						new DocumentServiceRequest(
								DocumentServiceRequest.RequestType.ReturnDocument,
								document.getLocalDocumentId(),
								ReturnJobType.SIGN_FESR));

		JobIntentService.enqueueWork(DependencyInjectionDelegate
				.getDataAccessComponent().applicationContext(),
				DocumentWorkerScheduler.class, 1000, scheduledIntent);

		broadcastListUpdated(DocumentManager.DRAFT_LIST_UPDATE_ACTION);

	}

	/**
	 * Marks the document AWAITING_SIGNATURE, adds it to the outbox and queues
	 * SUSPEND_AWAITING_SIGNATURE; this path does not call createJobIfNeeded.
	 */
	@Override
	public void savePendingSignatureDocument(String localDocumentId) {
		Document document = getDocument(localDocumentId);
		if (document == null) {
			logger.error("Document " + localDocumentId
					+ " not found in the store");
			return;
		}

		logger.info("Saving to FFT " + document);

		DocumentUpdater updater = DependencyInjectionDelegate
				.getDataAccessComponent().documentUpdater();
		updater.prepare(document.getLocalDocumentId());
		updater.setJobWorkflowState(JobWorkflowState.AWAITING_SIGNATURE);
		updateDocument(updater);
		document = getDocument(localDocumentId);

		addToOutbox(document);

		Intent scheduledIntent = new Intent(DependencyInjectionDelegate
				.getDataAccessComponent().applicationContext(),
				DocumentWorkerScheduler.class);

		// create the intent
		scheduledIntent.putExtra("DOCUMENT_SERVICE_REQUEST",
				new DocumentServiceRequest(
						DocumentServiceRequest.RequestType.ReturnDocument,
						document.getLocalDocumentId(),
						ReturnJobType.SUSPEND_AWAITING_SIGNATURE));

		JobIntentService.enqueueWork(DependencyInjectionDelegate
				.getDataAccessComponent().applicationContext(),
				DocumentWorkerScheduler.class, 1000, scheduledIntent);

		broadcastListUpdated(DocumentManager.DRAFT_LIST_UPDATE_ACTION);

	}

	/**
	 * Keeps the document in DRAFT but pushes it to the server: creates the job if needed, adds it
	 * to the outbox and queues SUSPEND. postReturnDocumentSuspended later clears the outbox entry
	 * without adding it to sent.
	 */
	@Override
	public void saveDocument(String localDocumentId) {
		Document document = getDocument(localDocumentId);
		if (document == null) {
			logger.error("Document " + localDocumentId
					+ " not found in the store");
			return;
		}

		logger.info("Saving to FFT " + document);

		DocumentUpdater updater = DependencyInjectionDelegate
				.getDataAccessComponent().documentUpdater();
		updater.prepare(document.getLocalDocumentId());
		updater.setJobWorkflowState(JobWorkflowState.DRAFT);
		updateDocument(updater);
		document = getDocument(localDocumentId);

		logger.info("Changed job status " + document);

		logger.info("worktype of the document in save document:"
				+ document.getDocumentId() + ":" + document.getWorktype());
		
		createJobIfNeeded(document);

		addToOutbox(document);

		Intent scheduledIntent = new Intent(DependencyInjectionDelegate
				.getDataAccessComponent().applicationContext(),
				DocumentWorkerScheduler.class);

		// create the intent
		scheduledIntent.putExtra("DOCUMENT_SERVICE_REQUEST",
				new DocumentServiceRequest(
						DocumentServiceRequest.RequestType.ReturnDocument,
						document.getLocalDocumentId(),
						ReturnJobType.SUSPEND));

		JobIntentService.enqueueWork(DependencyInjectionDelegate
				.getDataAccessComponent().applicationContext(),
				DocumentWorkerScheduler.class, 1000, scheduledIntent);

		broadcastListUpdated(DocumentManager.DRAFT_LIST_UPDATE_ACTION);

	}

	/**
	 * Returns a copy of the list without the drafts the server no longer reports as draft; only
	 * drafts that already have a server id are checked, one service call each, and each removed
	 * draft is also dropped from documentMap and persisted. Drafts without a server id always
	 * stay.
	 */
	@Override
	public List<Document> removeFinishedDrafts(
			List<Document> currentDraftDocuments) {
		List<Document> newDraftDocumentList = new ArrayList<>(
				currentDraftDocuments);
		for (Document document : currentDraftDocuments) {
			if (document.getJobWorkflowState() == JobWorkflowState.DRAFT
					&& document.getDocumentId() != null) {
				if (!InternalDependencyInjectionDelegate
						.getInternalDataAccessComponent().getSearchJobService()
						.invokeIsJobStillDraft(document.getDocumentId())) {
					removeFromDocumentMap(document);
					newDraftDocumentList.remove(document);
				}
			}
		}
		return newDraftDocumentList;
	}

	/**
	 * Marks the document REJECTED with the new notes, creates the job if needed, adds it to the
	 * outbox and queues a reject. Residents get REJECT; for others REJECT is used when the
	 * document has no dictator or the dictator's user id matches the current username ignoring
	 * case, and REJECT_TO_ORIGINAL_SIGNER otherwise.
	 */
	@Override
	public void rejectDocument(String localDocumentId, String newNotes) {
		Document document = getDocument(localDocumentId);
		if (document == null) {
			logger.error("Document " + localDocumentId
					+ " not found in the store");
			return;
		}

		logger.info("Reject document to FFT " + document);

		DocumentUpdater updater = DependencyInjectionDelegate
				.getDataAccessComponent().documentUpdater();
		updater.prepare(document.getLocalDocumentId());
		updater.setJobWorkflowState(JobWorkflowState.REJECTED);
		updater.setNoteText(newNotes);
		updateDocument(updater);
		document = getDocument(localDocumentId);

		logger.info("Changed job status " + document);

		logger.info("worktype of the document in reject document:"
				+ document.getDocumentId() + ":" + document.getWorktype());

		createJobIfNeeded(document);
		
		addToOutbox(document);

		Intent scheduledIntent = new Intent(DependencyInjectionDelegate
				.getDataAccessComponent().applicationContext(),
				DocumentWorkerScheduler.class);

		// create the intent
		User currentUser = DependencyInjectionDelegate
				.getDataAccessComponent().loginManager().getCurrentUser();
		if (currentUser != null) {
			Physician currentUserPhysician = currentUser
					.getLoggedInPhysician();

			if (currentUserPhysician != null) {
				if (currentUserPhysician.getResidentFlag()) {
					scheduledIntent
							.putExtra(
									"DOCUMENT_SERVICE_REQUEST",
									new DocumentServiceRequest(
											DocumentServiceRequest.RequestType.ReturnDocument,
											document.getLocalDocumentId(),
											ReturnJobType.REJECT));
				} else {
					if (document.getDictator() == null || document.getDictator().getUserId()
							.equalsIgnoreCase(currentUser.getUsername())) {
						scheduledIntent
								.putExtra(
										"DOCUMENT_SERVICE_REQUEST",
										new DocumentServiceRequest(
												DocumentServiceRequest.RequestType.ReturnDocument,
												document.getLocalDocumentId(),
												ReturnJobType.REJECT));
					} else {
						scheduledIntent
								.putExtra(
										"DOCUMENT_SERVICE_REQUEST",
										new DocumentServiceRequest(
												DocumentServiceRequest.RequestType.ReturnDocument,
												document.getLocalDocumentId(),
												ReturnJobType.REJECT_TO_ORIGINAL_SIGNER));
					}
				}
			}
		}

		JobIntentService.enqueueWork(DependencyInjectionDelegate
				.getDataAccessComponent().applicationContext(),
				DocumentWorkerScheduler.class, 1000, scheduledIntent);

		broadcastListUpdated(DocumentManager.DRAFT_LIST_UPDATE_ACTION);

	}

	/**
	 * Called once the worker has returned the job: stamps lastReturnedOn, which starts the
	 * retention clock used by the cleanup task, moves the document from outbox to sent, and queues
	 * the returned state before broadcasting.
	 */
	@Override
	public void postReturnDocumentSent(Document document, JobWorkflowState returnedState) {
		logger.info("Job sent to  FFT " + document.getDocumentId()
				+ ", local " + document.getLocalDocumentId());

		DocumentUpdater updater = DependencyInjectionDelegate
				.getDataAccessComponent().documentUpdater();
		updater.prepare(document.getLocalDocumentId());
		updater.setLastReturnedOn(new Date());
		updateDocument(updater);
		removeFromOutbox(document);
		addToSent(document);

		// The queue keeps the local id rather than the Document, so getListOfJobReturns reads
		// whatever entry is in the map when it drains.
		returnedDocumentList.add(Pair.create(document.getLocalDocumentId(), returnedState));
		broadcastJobReturned();
	}

	/**
	 * Like a sent return except the document is not added to sentMap, so the cleanup task never
	 * picks it up, and it is reported as DRAFT.
	 */
	@Override
	public void postReturnDocumentSuspended(Document document) {
		logger.info("Job suspended in FFT " + document.getDocumentId()
				+ ", local " + document.getLocalDocumentId());

		DocumentUpdater updater = DependencyInjectionDelegate
				.getDataAccessComponent().documentUpdater();
		updater.prepare(document.getLocalDocumentId());
		updater.setLastReturnedOn(new Date());
		updateDocument(updater);
		removeFromOutbox(document);
		// no need to add it to sent box

		// indicate there's a change
		returnedDocumentList.add(Pair.create(document.getLocalDocumentId(), JobWorkflowState.DRAFT));
		broadcastJobReturned();
	}

	/**
	 * Only the outbox entry is dropped; the document keeps its state and is not reported as
	 * returned. getInboxList later queues a details download for documents flagged with a version
	 * conflict whose local version is behind.
	 */
	@Override
	public void postReturnDocumentVersionConflict(Document document) {
		logger.warn("Job not sent to FFT because of version conflict "
				+ document.getDocumentId() + ", local "
				+ document.getLocalDocumentId());
		removeFromOutbox(document);
	}

	/**
	 * Removes the document from documentMap and persists the map; every list query iterates
	 * documentMap, so any outbox or sent id left for it no longer appears in results.
	 */
	@Override
	public void postReturnDocumentDeleted(Document document) {
		logger.info("Job deleated in FFT " + document.getDocumentId()
				+ ", local " + document.getLocalDocumentId());

		documentListLock.writeLock().lock();
		try {
			documentMap.remove(document.getLocalDocumentId());
		} finally {
			documentListLock.writeLock().unlock();
		}

		saveDocumentMapToCache();
	}

	/**
	 * Same steps as postReturnDocumentSent, reporting SIGNED.
	 */
	@Override
	public void postReturnDocumentSigned(Document document) {
		logger.info("Job signed in FFT " + document.getDocumentId()
				+ ", local " + document.getLocalDocumentId());

		DocumentUpdater updater = DependencyInjectionDelegate
				.getDataAccessComponent().documentUpdater();
		updater.prepare(document.getLocalDocumentId());
		updater.setLastReturnedOn(new Date());
		updateDocument(updater);
		removeFromOutbox(document);
		addToSent(document);

		// indicate there's a change
		returnedDocumentList.add(Pair.create(document.getLocalDocumentId(), JobWorkflowState.SIGNED));
		broadcastJobReturned();
	}

	/**
	 * Same steps as postReturnDocumentSent, reporting REJECTED.
	 */
	@Override
	public void postReturnDocumentRejected(Document document) {
		logger.info("Job Rejected in FFT " + document.getDocumentId()
				+ ", local " + document.getLocalDocumentId());

		DocumentUpdater updater = DependencyInjectionDelegate
				.getDataAccessComponent().documentUpdater();
		updater.prepare(document.getLocalDocumentId());
		updater.setLastReturnedOn(new Date());
		updateDocument(updater);
		removeFromOutbox(document);
		addToSent(document);

		// indicate there's a change
		returnedDocumentList.add(Pair.create(document.getLocalDocumentId(), JobWorkflowState.REJECTED));
		broadcastJobReturned();

	}

	/**
	 * Cancels both scheduled tasks first so no new pass starts against maps being cleared, then
	 * empties the in-memory state.
	 */
	@Override
	public void clearDocumentsListOnLogout() {
		cancelBackgroundTasks();
		resetDocumentList();
	}

	/**
	 * cancel(false) lets a pass already running finish; the handles stay set, so cancelling them
	 * again on a later call has no further effect.
	 */
	private void cancelBackgroundTasks() {
		if (documentListScheduledFuture != null) {
			documentListScheduledFuture.cancel(false);
		}
		if (pendingSignatureScheduledFuture != null) {
			pendingSignatureScheduledFuture.cancel(false);
		}
	}

	/**
	 * Must run after the login manager has a current user: resets the store when a different user
	 * logs in, applies the retention setting, merges the persisted maps into memory, and restarts
	 * both background tasks.
	 */
	@Override
	public void loadDocumentListOnLogin() {

		User currentLoggedInUser = DependencyInjectionDelegate
				.getDataAccessComponent().loginManager().getCurrentUser();

		// Nullify the elements stored for another user
		if (!currentLoggedInUser.getUsername().equalsIgnoreCase(currentUser)) {
			resetDocumentList();
			currentUser = currentLoggedInUser.getUsername();
		}
		
		// check user preferences to see if the text and audio data is to be
		// cleared after the retention period
		UserSetting setting = currentLoggedInUser.getSettings()
				.get("TextAudioCachePeriod");
		// The setting value is read as minutes; a value that is not an integer makes
		// Integer.valueOf throw NumberFormatException out of this method.
		if (setting != null) {
			sentCacheRetentionTime = Integer.valueOf(setting.getValue());
		}

		// Retrieve the data objects from the data store
		DocumentLocalStorage documentStorage = InternalDependencyInjectionDelegate
				.getInternalDataAccessComponent().documentLocalStorage();
		Map<String, Document> documentMapLocal = documentStorage
				.getDocumentMap(documentMapType);
		Map<String, String> outboxMapLocal = documentStorage
				.getOutboxMap(outboxMapType);
		Map<String, String> sentMapLocal = documentStorage
				.getSentMap(sentMapType);
		Map<String, String> needDetailsMapLocal = documentStorage
				.getNeedDetailsMap(needDetailsMapType);

		// Update the local data objects to reflect the retrieved data elements
		documentListLock.writeLock().lock();
		try {
			if (documentMapLocal != null) {
				// Only documents that are not historical and whose worktype and worktype number
				// are both present are loaded into memory; the others are not placed in
				// documentMap.
				documentMap.putAll(Maps.filterEntries(documentMapLocal,
						new Predicate<Map.Entry<String, Document>>() {

							@Override
							public boolean apply(
									final Map.Entry<String, Document> entry) {
								final Document document = entry.getValue();
								return document.getIsHistoricalDocument() != true
										&& document.getWorktype() != null
										&& (document.getWorktype() == null || document
												.getWorktype()
												.getWorktypeNumber() != null);
							}
						}));
			}
			if (outboxMapLocal != null) {
				outboxMap.putAll(outboxMapLocal);
			}
			if (sentMapLocal != null) {
				sentMap.putAll(sentMapLocal);
			}
			if (needDetailsMapLocal != null) {
				needDetailsMap.putAll(needDetailsMapLocal);
			}

			// Cancelling before scheduling keeps repeated logins from leaving two copies of each
			// task running on the shared scheduler.
			cancelBackgroundTasks();
			// start a background thread to delete text and audio files from
			// sdcard
			documentListScheduledFuture = scheduledExecutorService
					.scheduleAtFixedRate(documentListBackgroundTasks, 1, 10,
							TimeUnit.SECONDS);

			pendingSignatureScheduledFuture = scheduledExecutorService
					.scheduleAtFixedRate(pendingSignatureListBackgroundTasks,
							1, 60, TimeUnit.SECONDS);
		} finally {
			documentListLock.writeLock().unlock();

		}

	}

	/**
	 * The public form always persists the whole document map after the update.
	 */
	@Override
	public Document updateDocument(DocumentUpdater updater) {
		return updateDocument(updater, true);
	}

	/**
	 * Clears the refreshed flag and every map, so the next list request contacts the server; the
	 * pending set is emptied but the object is kept, while the returned-document queue and
	 * currentUser are not touched.
	 */
	private static void resetDocumentList() {
		documentListLock.writeLock().lock();
		try {
			inboxListRefreshedAfterLogin.set(false);
			documentMap.clear();
			outboxMap.clear();
			sentMap.clear();
			needDetailsMap.clear();

			if (pendingSignatureFromServerMap != null) {
				pendingSignatureFromServerMap.clear();
			}
			documentsBeingUpdatedMap.clear();
		} finally {
			documentListLock.writeLock().unlock();
		}
	}

	/**
	 * The updater builds the new Document under the write lock, and the result replaces the map
	 * entry only when its local id is still present, so an update to a document removed meanwhile
	 * does not bring it back. doSave false lets batch callers persist once at the end.
	 */
	private Document updateDocument(DocumentUpdater updater, boolean doSave) {
		Document document = null;
		documentListLock.writeLock().lock();
		try {
			document = updater.updateDocument();
			if (document != null
					&& documentMap.containsKey(document.getLocalDocumentId())) {
				documentMap.put(document.getLocalDocumentId(), document);
			}
		} finally {
			documentListLock.writeLock().unlock();
		}
		if (doSave) {
			saveDocumentMapToCache();
		}
		return document;
	}

	/**
	 * Bulk insert used by getInboxList for newly seen server jobs; an existing entry with the same
	 * local id is replaced. The map is persisted afterwards.
	 */
	private void addToDocumentMap(Map<String, Document> addToCache) {
		documentListLock.writeLock().lock();
		try {
			documentMap.putAll(addToCache);
		} finally {
			documentListLock.writeLock().unlock();
		}
		saveDocumentMapToCache();

	}

	/**
	 * Single insert keyed by local id, replacing any entry with that id, then persisted.
	 */
	private void addToDocumentMap(Document document) {
		documentListLock.writeLock().lock();
		try {
			documentMap.put(document.getLocalDocumentId(), document);
		} finally {
			documentListLock.writeLock().unlock();
		}
		saveDocumentMapToCache();
	}

	private void removeFromDocumentMap(Document document) {
		documentListLock.writeLock().lock();
		try {
			documentMap.remove(document.getLocalDocumentId());
		} finally {
			documentListLock.writeLock().unlock();
		}
		saveDocumentMapToCache();
	}

	/**
	 * Copies the map under the read lock and writes the copy outside it, so the storage write does
	 * not block other threads waiting for documentListLock; the other save methods follow the same
	 * pattern.
	 */
	private void saveDocumentMapToCache() {
		Map<String, Document> documentMapCopy;
		documentListLock.readLock().lock();
		try {
			documentMapCopy = new HashMap<>(documentMap);
		} finally {
			documentListLock.readLock().unlock();
		}

		DocumentLocalStorage documentStorage = InternalDependencyInjectionDelegate
				.getInternalDataAccessComponent().documentLocalStorage();
		documentStorage.saveDocumentMap(documentMapCopy, documentMapType);
	}

	/**
	 * The value is the empty string and only the key matters; the map is persisted straight away
	 * so loadDocumentListOnLogin can restore the outbox.
	 */
	private void addToOutbox(Document document) {
		logger.info("Job added to outbox " + document.getDocumentId()
				+ ", local " + document.getLocalDocumentId());

		documentListLock.writeLock().lock();
		try {
			outboxMap.put(document.getLocalDocumentId(), "");
		} finally {
			documentListLock.writeLock().unlock();
		}

		saveOutboxMapToCache();
	}

	/**
	 * Called from every postReturn callback and from unsignDocument; removing an id that is absent
	 * changes nothing but still persists the map.
	 */
	private void removeFromOutbox(Document document) {
		logger.info("Job removed from outbox " + document.getDocumentId()
				+ ", local " + document.getLocalDocumentId());

		documentListLock.writeLock().lock();
		try {
			outboxMap.remove(document.getLocalDocumentId());
		} finally {
			documentListLock.writeLock().unlock();
		}

		saveOutboxMapToCache();
	}

	private void saveOutboxMapToCache() {
		Map<String, String> outboxMapCopy;
		documentListLock.readLock().lock();
		try {
			outboxMapCopy = new HashMap<String, String>(outboxMap);
		} finally {
			documentListLock.readLock().unlock();
		}

		DocumentLocalStorage documentStorage = InternalDependencyInjectionDelegate
				.getInternalDataAccessComponent().documentLocalStorage();

		documentStorage.saveOutboxMap(outboxMapCopy, outboxMapType);
	}

	private void addToSent(Document document) {
		logger.info("Job added to sent " + document.getDocumentId()
				+ ", local " + document.getLocalDocumentId());

		documentListLock.writeLock().lock();
		try {
			sentMap.put(document.getLocalDocumentId(), "");
		} finally {
			documentListLock.writeLock().unlock();
		}
		saveSentMapToCache();
	}

	/**
	 * Also called from getInboxList while it holds the write lock; the write lock is reentrant and
	 * the read lock in saveSentMapToCache is allowed for the thread holding the write lock.
	 */
	private void removeFromSent(Document document) {
		logger.info("Job removed from sent " + document.getDocumentId()
				+ ", local " + document.getLocalDocumentId());

		documentListLock.writeLock().lock();
		try {
			sentMap.remove(document.getLocalDocumentId());
		} finally {
			documentListLock.writeLock().unlock();
		}

		saveSentMapToCache();
	}

	private void saveSentMapToCache() {
		Map<String, String> sentMapCopy;
		documentListLock.readLock().lock();
		try {
			sentMapCopy = new HashMap<String, String>(sentMap);
		} finally {
			documentListLock.readLock().unlock();
		}
		DocumentLocalStorage documentStorage = InternalDependencyInjectionDelegate
				.getInternalDataAccessComponent().documentLocalStorage();

		documentStorage.saveSentMap(sentMapCopy, sentMapType);

	}

	/**
	 * Example: local version 3 and server version 4 gives true; equal versions give true only when
	 * the document has no ADT data items yet, which the details download fills in.
	 */
	private boolean needsToBeUpdated(Document localDoc, JobSummary jobSummary) {

		boolean NeedsToBeUpdated = false;
		if (localDoc.getJobVersion() < jobSummary.getJobVersion()) {
			NeedsToBeUpdated = true;
		} else if (localDoc.getAdtDataItems() == null
				|| localDoc.getAdtDataItems().size() == 0) {
			NeedsToBeUpdated = true;
		}

		return NeedsToBeUpdated;
	}

	/**
	 * Fetches server job summaries for the requested workflow states and merges them into
	 * documentMap. Known jobs are updated in place, unknown ones become new local documents, and
	 * documents needing more data go into needDetailsMap for updateDocumentDetails to download in
	 * the background. A forced fetch that includes pending-signature states also replaces the
	 * contents of pendingSignatureFromServerMap.
	 */
	private void getInboxList(Boolean forceRefresh, ArrayList<String> requiredWorkflowStates) {

		Set<String> tempPendingSignMap = new ArraySet<String>();
		boolean pendingSignListFetched = false;
		if (documentListScheduledFuture != null) {
			logger.debug("is schduler cancelled:"
					+ documentListScheduledFuture.isCancelled());
		}
		// Fetch the data from the server
		inboxFetchExclusivityLock.lock();
		try {
			// set once the inbox was fetched or documents were marked for a details download
			boolean detailsUpdateNeeded = false;
			// Without forceRefresh the server is contacted only until a fetch returns jobs; later
			// calls just re-check version conflicts and dispatch pending downloads.
			if (forceRefresh || !inboxListRefreshedAfterLogin.get()) {

				List<JobSummary> jobSummaryList = InternalDependencyInjectionDelegate
						.getInternalDataAccessComponent().getInboxService()
						.invokeGetInboxForWorkflowStates(requiredWorkflowStates);

				// The pending set counts as complete only when the server returned a list and
				// pending-signature states were requested; a null list is merged as empty but does
				// not count.
				pendingSignListFetched = jobSummaryList != null && (requiredWorkflowStates.contains(JobWorkflowState.AWAITING_SIGNATURE.toString()) || requiredWorkflowStates.contains(JobWorkflowState.BACKFROMRECOG.toString()));
				if(jobSummaryList == null){
					jobSummaryList = new ArrayList<JobSummary>();
				}

				// delegated jobs are part of the pending signature inbox
				if(requiredWorkflowStates.contains(JobWorkflowState.AWAITING_SIGNATURE.toString()) || requiredWorkflowStates.contains(JobWorkflowState.BACKFROMRECOG.toString())){
					// Delegated jobs are added only when pending-signature states were requested. A failed
					// delegate fetch (null) adds none and leaves the pending list incomplete, so unpruned.
					List<JobSummary> delegatedJobs = InternalDependencyInjectionDelegate
							.getInternalDataAccessComponent().getDelegateInboxService().invokeGetDelegateInbox();
					if (delegatedJobs != null) {
						jobSummaryList.addAll(delegatedJobs);
					} else {
						pendingSignListFetched = false;
					}
				}

				Map<String, Document> addToCache = new HashMap<>();
				for (JobSummary responseContent : jobSummaryList) {
					// Only DRAFT, AWAITING_SIGNATURE and BACKFROMRECOG summaries are merged;
					// summaries in other states are ignored.
					if (responseContent.getJobWorkflowState() == JobWorkflowState.DRAFT
							|| responseContent.getJobWorkflowState() == JobWorkflowState.AWAITING_SIGNATURE
							|| responseContent.getJobWorkflowState() == JobWorkflowState.BACKFROMRECOG) {
						if (responseContent.getJobWorkflowState() == JobWorkflowState.AWAITING_SIGNATURE
								|| responseContent.getJobWorkflowState() == JobWorkflowState.BACKFROMRECOG) {
							logger.info("adding to pending signature map:"
									+ responseContent.getJobId());
							tempPendingSignMap.add(responseContent.getJobId());
						}
						// Prefers the locally cached worktype for the job's facility and worktype
						// id, and falls back to the worktype carried in the summary.
						Worktype worktype = DependencyInjectionDelegate
								.getDataAccessComponent().worktypeManager()
								.getWorktype(
										responseContent.getClientFacility()
												.getClientFacilityId(),
										responseContent.getWorktype()
												.getWorktypeId());
						if (worktype == null) {
							worktype = responseContent.getWorktype();
						}
						// The write lock is held across the lookup and update of this job; the
						// nested read lock in getDocumentWithFFTId and write lock in
						// updateDocument are reentrant for this thread.
						documentListLock.writeLock().lock();
						try {
							Document document = getDocumentWithFFTId(responseContent.getJobId());
							if (document != null) {

								if (needsToBeUpdated(document, responseContent)) {
									needDetailsMap.put(
											document.getLocalDocumentId(),
											document.getDocumentId());
								}

								// sent to tex and delegate entry removing it from
								// sent box
								if (responseContent.getJobWorkflowState() == JobWorkflowState.AWAITING_SIGNATURE
										|| responseContent.getJobWorkflowState() == JobWorkflowState.BACKFROMRECOG) {

									// A returned document that the server lists as pending
									// signature again leaves the sent map, so the cleanup task
									// will not delete it.
									if (document.getJobWorkflowState() == JobWorkflowState.SENTTOTX
											|| document.getJobWorkflowState() == JobWorkflowState.SENTTOHIM
											|| document.getJobWorkflowState() == JobWorkflowState.SENTTORECOG) {
										removeFromSent(document);
									}


								}

								DocumentUpdater documentUpdater = DependencyInjectionDelegate
										.getDataAccessComponent()
										.documentUpdater();
								documentUpdater.prepare(document
										.getLocalDocumentId());

								logger.debug("dictator for job:"
										+ responseContent.getJobId() + ","
										+ responseContent.getDictator());

								documentUpdater
										.setDictator(responseContent.getDictator());
								documentUpdater.setAttending(responseContent
										.getAttending());
								documentUpdater.setJobVersion(responseContent
										.getJobVersion());
								// The server state is copied unless the server says DRAFT or the
								// local document is REJECTED, so a local rejection is not
								// overwritten by the inbox.
								if (!(responseContent.getJobWorkflowState() == JobWorkflowState.DRAFT)
										&& !(document.getJobWorkflowState() == JobWorkflowState.REJECTED)) {
									documentUpdater
											.setJobWorkflowState(responseContent
													.getJobWorkflowState());
								}
								if (responseContent.getPatient() != null) {
									documentUpdater.setPatient(responseContent.getPatient());
								}
								if (responseContent.getVisit() != null) {
									documentUpdater.setVisit(responseContent
											.getVisit());
								}
								// The stat and delegated flags are only ever set to true here; the
								// inbox never clears them.
								if (responseContent.getStat()) {
									documentUpdater.setStat(true);
								}
								if (responseContent.getIsDelegated()) {
									documentUpdater
											.setDelegatedDocument(responseContent
													.getIsDelegated());
								}
								if (responseContent.getSignatories() != null) {
									documentUpdater
											.setSignatories(responseContent
													.getSignatories());
								}
								documentUpdater.setWorktype(worktype);
								updateDocument(documentUpdater, false);
							} else {
								Document newDoc = null;

								ClientFacility clientFacility = DependencyInjectionDelegate
										.getDataAccessComponent()
										.clientFacilityManager()
										.getClientFacilityWithId(
												responseContent
														.getClientFacility()
														.getClientFacilityId());

								if (clientFacility == null) {
									clientFacility = responseContent
											.getClientFacility();
								}

								Visit cpdVisit = null;
								// The patient's first visit becomes the document visit; there is
								// none when the summary has no patient or the patient has no
								// visits.
								if (responseContent.getPatient() != null
										&& responseContent.getPatient()
												.getVisits().size() > 0) {
									cpdVisit = responseContent.getPatient()
											.getVisits().get(0);
								}

								// Server signatories arrive through the last parameter, while the
								// signatory, ADT and HL7 arguments are null until the details
								// download fills the document in.
								newDoc = createLocalDocument(
										responseContent.getJobId(),
										responseContent.getAttending(),
										clientFacility,
										responseContent.getDictator(),
										worktype,
										responseContent.getPatient(),
										responseContent.getStat(), null, null,
										null, cpdVisit,
										responseContent.getAuthorTimestamp(),
										responseContent.getJobWorkflowState(),
										responseContent.getJobVersion(), false,
										responseContent.getSignatories());

								addToCache.put(newDoc.getLocalDocumentId(),
										newDoc);

								// A job seen for the first time always needs its details
								// downloaded, so it stays hidden from the lists until then.
								needDetailsMap.put(newDoc.getLocalDocumentId(),
										newDoc.getDocumentId());

								// sent to tex and delegate entry removing it from
								// sent box
								if (responseContent.getJobWorkflowState() == JobWorkflowState.AWAITING_SIGNATURE
										|| responseContent.getJobWorkflowState() == JobWorkflowState.BACKFROMRECOG) {

									// The new document's fresh local id cannot be in sentMap, so
									// this call only persists the sent map.
									removeFromSent(newDoc);

								}

							}

						} finally {
							documentListLock.writeLock().unlock();

						}
					}
				}
				// The badge gets the number of pending jobs in this fetch, and only when new
				// documents were added; either branch persists the document map once for the whole
				// batch.
				if (addToCache.size() > 0) {
					// Update the badge count with the size of the pending signature
					// list
					Integer badgeCount = tempPendingSignMap.size();
					BadgeManager.notifyCountChange(badgeCount, DependencyInjectionDelegate
							.getDataAccessComponent().applicationContext());

					addToDocumentMap(addToCache);
				} else {

					saveDocumentMapToCache();
				}
				saveNeedDetailsMapToCache();
				// Marked refreshed only when the server returned at least one job, so an empty or
				// failed fetch is repeated on the next call; the details dispatch is requested
				// after every fetch.
				if ((jobSummaryList.size()) > 0) {
					inboxListRefreshedAfterLogin.set(true);

				}
				detailsUpdateNeeded = true;
			}

			// documents with a newer version on the server need their details downloaded again
			List<Document> docsToMarkForUpdate = new ArrayList<Document>();            
			// Documents flagged with a version conflict whose local version is below the conflict
			// version get a details download unless one is already queued. Example: jobVersion 2
			// and conflictVersion 3 is marked; 3 and 3 is not.
			documentListLock.readLock().lock();                           
			try {                            
				Collection<Document> docs = documentMap.values();
				for (Document document : docs) {

					if (document.getJobWorkflowState() == JobWorkflowState.DRAFT
							|| document.getJobWorkflowState() == JobWorkflowState.AWAITING_SIGNATURE
							|| document.getJobWorkflowState() == JobWorkflowState.BACKFROMRECOG) {
						if (document.getVersionConflict()) {                                
								if ((document.getJobVersion() < document.getConflictVersion()) && !needDetailsMap.containsKey(document.getLocalDocumentId())){
									docsToMarkForUpdate.add(document);                                
								}                            
						}                    
					}        
				}          
			} finally {                 
				documentListLock.readLock().unlock();            
			}                        
			if (docsToMarkForUpdate.size() > 0) {                
				documentListLock.writeLock().lock();                
				try {                    
					for (Document doc : docsToMarkForUpdate) {                        
						needDetailsMap.put(doc.getLocalDocumentId(), doc.getDocumentId());        
					}    
				} finally {                
					documentListLock.writeLock().unlock();            
				}                        
				detailsUpdateNeeded = true;            
			}

			// Dispatched while inboxFetchExclusivityLock is still held, so two callers never
			// dispatch the same entries at the same time.
			if (detailsUpdateNeeded) {
				updateDocumentDetails();
			}
		} finally {
			inboxFetchExclusivityLock.unlock();
		}

		
		// Merges and then prunes, so the set ends equal to this fetch's pending ids. Example:
		// stored {A, B, C} and fetched {A, C}: addAll gives {A, B, C}, 2 < 3, and B is removed.
		// With fetched {} and stored {A}, A is removed too.
		if (forceRefresh && pendingSignListFetched) {
			documentListLock.writeLock().lock();
			try {

				if (pendingSignatureFromServerMap == null) {
					pendingSignatureFromServerMap = new ArraySet<String>();
				}

				pendingSignatureFromServerMap.addAll(tempPendingSignMap);

				logger.debug("temp map:" + tempPendingSignMap);

				logger.debug("pending map:" + pendingSignatureFromServerMap);

				Set<String> demosetA = new ArraySet<String>(
						pendingSignatureFromServerMap);

				if (!demosetA.isEmpty()) {
					if (tempPendingSignMap.size() < pendingSignatureFromServerMap
							.size()) {
						for (String jobId : demosetA) {
							if (!tempPendingSignMap.contains(jobId)) {
								pendingSignatureFromServerMap.remove(jobId);
							}
						}
					}
				}

			} finally {
				documentListLock.writeLock().unlock();
			}

		}

	}

	/**
	 * Builds a Document for a server job with a fresh UUID as local id and the job id, version and
	 * workflow state from the summary; most other fields get fixed defaults until the details
	 * download fills them.
	 */
	private Document createLocalDocument(String documentId,
			Physician attending, ClientFacility clientFacility,
			Physician dictator, Worktype worktype, Patient patient, Boolean stat,
			List<Physician> signatories, List<ADTData> adtDataItems,
			List<HL7Physician> hl7Physicians, Visit cpdVisit,
			Date authorTimeStamp, JobWorkflowState jobWorkflowState,
			int jobVersion, Boolean forceRemoteSave, List<Physician> ccList) {

		Document d = new Document(UUID.randomUUID().toString(), documentId,
				attending, authorTimeStamp, clientFacility, dictator,
				jobVersion, jobWorkflowState, patient, stat, worktype, 0, 0,
				"STD",
				null, signatories, adtDataItems, hl7Physicians,
				cpdVisit, authorTimeStamp, null, false,
				null,
				null,
				null,
				false,
				false,
				true,
				false,
				false,
				null,
				null,
				forceRemoteSave,
				ccList, false);

		return d;
	}

	/**
	 * In-process broadcast telling listeners that returns are waiting in the queue read by
	 * getListOfJobReturns.
	 */
	private void broadcastJobReturned() {
		Intent broadcastReset = new Intent(
				DocumentManager.DOCUMENT_RETURNED_ACTION);
		LocalBroadcastManager.getInstance(
				DependencyInjectionDelegate.getDataAccessComponent()
						.applicationContext()).sendBroadcast(broadcastReset);
	}

	/**
	 * Drains the whole queue, so each return is delivered once; entries whose document is no
	 * longer in the map are dropped.
	 */
	@Override
	public List<Pair<Document, JobWorkflowState>> getListOfJobReturns() {
		List<Pair<Document, JobWorkflowState>> response = new ArrayList<>();

		Pair<String, JobWorkflowState> returnedLocalDocId;
		do {
			returnedLocalDocId = returnedDocumentList.poll();
			if (returnedLocalDocId != null) {
				Document d = getDocument(returnedLocalDocId.first);
				if (d != null) {
					response.add(Pair.create(d, returnedLocalDocId.second));
				}
			}
		} while (returnedLocalDocId != null);

		return response;
	}

	/**
	 * Asks the server to unsign; on failure it returns false and changes nothing locally. On
	 * success FESR documents go back to DRAFT while others keep their state, a missing dictator
	 * becomes the logged-in physician, and the document leaves the outbox and sent maps, so the
	 * cleanup task will not delete it.
	 */
	@Override
	public boolean unsignDocument(Document document) {
		// Call the unsign API, and if successful, move the document to draft
		// box
		// on the client
		boolean didUnsignSucceed = InternalDependencyInjectionDelegate
				.getInternalDataAccessComponent().getUnsignDocumentService()
				.invokeUnsignDocument(document);

		logger.debug("unsigning the document");

		if (didUnsignSucceed) {

			DocumentUpdater updater = DependencyInjectionDelegate
					.getDataAccessComponent().documentUpdater();
			updater.prepare(document.getLocalDocumentId());
			if (document.isFesrDocument()) {
				updater.setJobWorkflowState(JobWorkflowState.DRAFT);
			}

			// added the code to set the dictator
			if (document.getDictator() == null) {
				updater.setDictator(DependencyInjectionDelegate
						.getDataAccessComponent().loginManager()
						.getCurrentUser().getLoggedInPhysician());
			}

			updateDocument(updater);

			// remove the job from outbox and sent boxes
			removeFromOutbox(document);
			removeFromSent(document);

			return true;
		} else {

			return false;
		}

	}

	/**
	 * Passes straight through to the historical-document service; nothing is cached here.
	 */
	@Override
	public String getCdaForHistoricalDocument(String fftDocumentId,
			String auditRevisionNumber) {
		return InternalDependencyInjectionDelegate
				.getInternalDataAccessComponent().retrieveHistoricalDocService()
				.invokeGetHistoricalDocument(fftDocumentId, auditRevisionNumber);
	}

	/**
	 * Only documents with a null or empty server id get a CreateDocument request; once the worker
	 * has assigned an id, later calls do nothing. A null document is logged and ignored.
	 */
	private void createJobIfNeeded(Document document) {
		if (document == null) {
			logger.error("Document object being null in createJobIfNeeded");
			return;
		}
		if (!TextUtils.isEmpty(document.getDocumentId())) {
			return;
		}

		logger.info("creating the document:" + document.getDocumentId());

		Intent scheduledIntent = new Intent(DependencyInjectionDelegate
				.getDataAccessComponent().applicationContext(),
				DocumentWorkerScheduler.class);
		// create the intent
		scheduledIntent
				.putExtra(
						"DOCUMENT_SERVICE_REQUEST",
						new DocumentServiceRequest(
								DocumentServiceRequest.RequestType.CreateDocument,
								document.getLocalDocumentId()));

		JobIntentService.enqueueWork(DependencyInjectionDelegate
				.getDataAccessComponent().applicationContext(),
				DocumentWorkerScheduler.class, 1000, scheduledIntent);

	}

	/**
	 * Sent through LocalBroadcastManager, so it stays inside the app; the action string tells
	 * listeners which list to refresh.
	 */
	@Override
	public void broadcastListUpdated(String action) {
		Intent broadcastReset = new Intent(action);
		LocalBroadcastManager.getInstance(
				DependencyInjectionDelegate.getDataAccessComponent()
						.applicationContext()).sendBroadcast(broadcastReset);
	}

	/**
	 * The flag is static, so the value is shared by all instances even though it is written
	 * through this.
	 */
	@Override
	public void setUserConnectionStatus(boolean isNetworkConnected) {
		this.isUserConnected = isNetworkConnected;
	}

	@Override
	public boolean getUserConnectionStatus() {
		return isUserConnected;
	}

	private void saveNeedDetailsMapToCache() {
		Map<String, String> needDetailsMapCopy;
		documentListLock.readLock().lock();
		try {
			needDetailsMapCopy = new HashMap<String, String>(needDetailsMap);
		} finally {
			documentListLock.readLock().unlock();
		}

		DocumentLocalStorage documentStorage = InternalDependencyInjectionDelegate
				.getInternalDataAccessComponent().documentLocalStorage();

		documentStorage.saveNeedDetailsMap(needDetailsMapCopy, needDetailsMapType);
	}

	/**
	 * Returns documents whose local id is in the outbox and whose facility is in the list,
	 * whatever their workflow state.
	 */
	@Override
	public List<Document> getOutboxDocumentList(List<ClientFacility> clientFacilityList) {
		ArrayList<Document> outboxDocumentList = new ArrayList<Document>();
		documentListLock.readLock().lock();

		try {
			for (Document doc : documentMap.values()) {
				if (outboxMap.containsKey(doc.getLocalDocumentId())
						&& clientFacilityList.contains(doc.getClientFacility())) {

					outboxDocumentList.add(doc);

				}

			}

		} finally {
			documentListLock.readLock().unlock();
		}

		return outboxDocumentList;
	}

	@Override
	public List<Document> getOutboxDocumentListForAllClientFacilities() {
		return getOutboxDocumentList(DependencyInjectionDelegate
				.getDataAccessComponent().clientFacilityManager()
				.getClientFacilities(false));
	}

	/**
	 * Requests AWAITING_SIGNATURE and BACKFROMRECOG together, which also pulls in the delegate
	 * inbox, then returns local documents in those states for the given facilities, leaving out
	 * those still waiting for details.
	 */
	@Override
	public List<Document> getPendingSignDocumentList(List<ClientFacility> clientFacilityList, Boolean forceRefresh) {
		List<String> workFlowList = new ArrayList<String>();
		workFlowList.add("AWAITING_SIGNATURE");
		workFlowList.add("BACKFROMRECOG");
	
		getInboxList(forceRefresh,
				(ArrayList<String>) workFlowList);


		// Return the final list of objects
		List<Document> pendingSignatrueDocuments = new ArrayList<Document>();

		// Process the responses
		documentListLock.readLock().lock();
		try {
			for (Document doc : documentMap.values()) {
				if ((doc.getJobWorkflowState() == JobWorkflowState.AWAITING_SIGNATURE
						|| doc.getJobWorkflowState() == JobWorkflowState.BACKFROMRECOG)
						&& clientFacilityList.contains(doc
								.getClientFacility())) {
					if (needDetailsMap.containsKey(doc.getLocalDocumentId())) {
						continue;
					}
					pendingSignatrueDocuments.add(doc);
				}
			}

		} finally {
			documentListLock.readLock().unlock();
		}

		return pendingSignatrueDocuments;

	}

	/**
	 * Cancels the pending-signature task and sets its handle to null, so cancelBackgroundTasks
	 * skips it afterwards.
	 */
	private void clearPendingSignatureFutureSchedule() {
		if (pendingSignatureScheduledFuture != null
				&& !pendingSignatureScheduledFuture.isCancelled()) {
			pendingSignatureScheduledFuture.cancel(false);
			pendingSignatureScheduledFuture = null;
		}

	}

	private void nullifyPendingSignServerList() {
		documentListLock.writeLock().lock();
		try {
			pendingSignatureFromServerMap.clear();
		} finally {
			documentListLock.writeLock().unlock();
		}
	}

	/**
	 * The parameter is looked up as a local document id. Moves the document to SENTTOHIM, creates
	 * the server job if needed, adds it to the outbox and queues SEND_TO_HIM.
	 */
	@Override
	public void sendDocumentToHIM(String mCountersignUrl) {
		Document document = getDocument(mCountersignUrl);
		if (document == null) {
			logger.error("Document " + mCountersignUrl
					+ " not found in the store");
			return;
		}

		logger.info("Sending to FFT " + document);

		DocumentUpdater updater = DependencyInjectionDelegate
				.getDataAccessComponent().documentUpdater();
		updater.prepare(document.getLocalDocumentId());
		updater.setJobWorkflowState(JobWorkflowState.SENTTOHIM);
		updateDocument(updater);
		document = getDocument(mCountersignUrl);

		logger.info("worktype of the document in send document:"
				+ document.getDocumentId() + ":" + document.getWorktype());
		
		createJobIfNeeded(document);

		addToOutbox(document);

		Intent scheduledIntent = new Intent(DependencyInjectionDelegate
				.getDataAccessComponent().applicationContext(),
				DocumentWorkerScheduler.class);
		scheduledIntent
				.putExtra(
						"DOCUMENT_SERVICE_REQUEST",
						new DocumentServiceRequest(
								DocumentServiceRequest.RequestType.ReturnDocument,
								document.getLocalDocumentId(),
								ReturnJobType.SEND_TO_HIM));
		logger.info("sending the job to scheduler:"
				+ document.getLocalDocumentId());
		JobIntentService.enqueueWork(DependencyInjectionDelegate
				.getDataAccessComponent().applicationContext(),
				DocumentWorkerScheduler.class, 1000, scheduledIntent);
		broadcastListUpdated(DocumentManager.DRAFT_LIST_UPDATE_ACTION);

	}

	/**
	 * Marks the document SIGNED with the sign start time and the dictator fallback, adds it to the
	 * outbox and queues SIGN; it does not call createJobIfNeeded and broadcasts the
	 * pending-signature list update instead of the draft one.
	 */
	@Override
	public void signDocument(String localId) {

		Document document = getDocument(localId);
		if (document == null) {
			logger.error("Document " + localId + " not found in the store");
			return;
		}

		logger.info("Sign document " + document);

		DocumentUpdater updater = DependencyInjectionDelegate
				.getDataAccessComponent().documentUpdater();
		updater.prepare(document.getLocalDocumentId());
		updater.setJobWorkflowState(JobWorkflowState.SIGNED);
		updater.setStartSignDelayDate(new Date());
		if (document.getDictator() == null) {
			updater.setDictator(DependencyInjectionDelegate
					.getDataAccessComponent().loginManager().getCurrentUser()
					.getLoggedInPhysician());
		}

		updateDocument(updater);
		document = getDocument(localId);

		logger.info("Changed job status " + document);

		logger.info("worktype of the document in sign document:"
				+ document.getDocumentId() + ":" + document.getWorktype());

		addToOutbox(document);
		// create the intent
		Intent scheduledIntent = new Intent(DependencyInjectionDelegate
				.getDataAccessComponent().applicationContext(),
				DocumentWorkerScheduler.class);

		scheduledIntent
				.putExtra("DOCUMENT_SERVICE_REQUEST",
						new DocumentServiceRequest(
								DocumentServiceRequest.RequestType.ReturnDocument,
								document.getLocalDocumentId(),
								ReturnJobType.SIGN));

		JobIntentService.enqueueWork(DependencyInjectionDelegate
				.getDataAccessComponent().applicationContext(),
				DocumentWorkerScheduler.class, 1000, scheduledIntent);

		broadcastListUpdated(DocumentManager.PENDING_SIGNATURE_LIST_UPDATE_ACTION);

	}

	/**
	 * For each entry in a snapshot of needDetailsMap that is not already in flight, marks it in
	 * documentsBeingUpdatedMap and submits a download task to the pool. Each task fetches the job,
	 * updates the document, and writes body text, formatted document and audio as needed; the
	 * entry leaves needDetailsMap only when every write succeeded, otherwise only the in-flight
	 * mark is removed so the next inbox call tries again.
	 */
	private void updateDocumentDetails() {
		Map<String, String> needDetailsMapCopy = null;
		
		documentListLock.readLock().lock();
		try {
			if (needDetailsMap != null) {
				needDetailsMapCopy = new HashMap<String, String>(needDetailsMap);
			} else {
				needDetailsMapCopy = new HashMap<String, String>();
			}
		} finally {
			documentListLock.readLock().unlock();
		}

		DependencyInjectionDelegate
				.getDataAccessComponent().adtDataManager();
		Set<Map.Entry<String, String>> entries = needDetailsMapCopy.entrySet();
		for (final Map.Entry<String, String> entry : entries) {
			documentListLock.readLock().lock();
			try {
				// The check and the mark are separate lock sections, not one atomic step; calls
				// are serialized because the only caller, getInboxList, holds
				// inboxFetchExclusivityLock.
				if (documentsBeingUpdatedMap.containsKey(entry.getKey())) {
					continue;
				}
			} finally {
				documentListLock.readLock().unlock();
			}
			documentListLock.writeLock().lock();
			try {
				documentsBeingUpdatedMap.put(entry.getKey(), entry.getValue());
			} finally {
				documentListLock.writeLock().unlock();
			}
			//  At this point, we know we only need to download the job
			threadPool.execute(new Runnable() {
				@Override
				public void run() {
					// Looks the job up by server id; a null response only clears the in-flight
					// mark in the last else branch, leaving the entry for a later retry.
					GetJobResponse getJobResponse = InternalDependencyInjectionDelegate
						.getInternalDataAccessComponent().getJobService()
						.invokeGetJob(entry.getValue());
					
					if (getJobResponse != null) {
						Document d = getDocument(entry.getKey());
						// A document removed meanwhile, or one without a patient, is dropped from
						// needDetailsMap, documentMap and the in-flight map, and both maps are
						// persisted without any download.
						if (d == null || d.getPatient() == null) {
							documentListLock.writeLock().lock();
							try {
								needDetailsMap.remove(entry.getKey());
								documentMap.remove(entry.getKey());
								documentsBeingUpdatedMap.remove(entry.getKey());
								
							} finally {
								documentListLock.writeLock().unlock();
							}
							saveNeedDetailsMapToCache();
							saveDocumentMapToCache();
							return;
						}
						DocumentUpdater documentUpdater = DependencyInjectionDelegate
							.getDataAccessComponent().documentUpdater();
						documentUpdater.prepare(entry.getKey());
						documentUpdater.setJobVersion(getJobResponse
							.getJobVersion());
						documentUpdater.setAudioLength(getJobResponse
							.getAudioLength());
						documentUpdater.setAdtDataItem(getJobResponse
							.getAdtDataItem());
						documentUpdater.setAdtPhysician(getJobResponse
							.getAdtPhysician());
						documentUpdater.setCc(getJobResponse.getCc());
						documentUpdater.setNoteText(getJobResponse
							.getNoteText());
						
						documentUpdater
							.setPurchaserDepartment(getJobResponse.getDepartment());
	
						documentUpdater.setPurchaserLocation(getJobResponse
							.getLocation());

						User currentUser = DependencyInjectionDelegate
								.getDataAccessComponent().loginManager()
								.getCurrentUser();

						// The FESR flag is set only for drafts, only when CanUseFESR equals true
						// ignoring case, and only when the server sent body text.
						if (d.getJobWorkflowState() == JobWorkflowState.DRAFT) {
							UserSetting cfesrOptionUserSetting = currentUser
									.getSettings().get("CanUseFESR");
							if (cfesrOptionUserSetting != null
									&& (cfesrOptionUserSetting.getValue().equalsIgnoreCase("true"))) {
								if (getJobResponse.getBodyText().length() > 0) {
									documentUpdater.setFesrDocument(true);
								}
							}
						}
	
						updateDocument(documentUpdater);
						// Re-read after the update; if the document was removed meanwhile only the
						// in-flight mark is cleared and the task ends.
						Document document = getDocument(entry.getKey());
						if (document == null) {
							documentListLock.writeLock().lock();
							try {
								documentsBeingUpdatedMap.remove(entry.getKey());
							} finally {
								documentListLock.writeLock().unlock();
							}
							return;
						}

						// save the body text directly to the downloaded CDA file
						boolean downloadSuccessful = true;
						// Body text is written to the downloaded CDA file as UTF-8 bytes; a null
						// output stream counts as a failed download.
						if (getJobResponse.getBodyText().length() > 0) {
							DocumentDataOutputStream outputStream = DependencyInjectionDelegate
									.getDocumentDataComponent()
									.cdaFileHelper()
									.getCDADataOutputStream(document,
											DocumentDataFileType.Downloaded);
							if (outputStream == null) {
								downloadSuccessful = false;
							} else {
								outputStream.write(getJobResponse.getBodyText().getBytes(Charset.forName("UTF-8")));
								outputStream.flush();
								outputStream.close();
							}
						}

						// Save formatted document in local storage
						if (document.getJobWorkflowState() == JobWorkflowState.AWAITING_SIGNATURE
								|| document.getJobWorkflowState() == JobWorkflowState.BACKFROMRECOG) {
							UserSetting setting = currentUser
									.getSettings().get("AllowViewFormattedDocForEsign");
		
							// The formatted document is fetched only for pending-signature
							// documents when AllowViewFormattedDocForEsign is true; a service
							// exception is logged and leaves the bytes null, which does not count
							// as a failure.
							if (setting != null && Boolean.parseBoolean(setting.getValue())) {
								byte[] formattedBytes = null;
								try {
									formattedBytes = InternalDependencyInjectionDelegate
										.getInternalDataAccessComponent()
										.getFormattedDocumentService()
										.invokeGetFormattedDocument(
												document.getDocumentId());
								} catch (Exception ex) {
									logger.error("Format document exception", ex);
								}

								if (formattedBytes != null) {

									// For formatted document containing only "*"
									if (new String(formattedBytes).equals("*")) {
										formattedBytes = new byte[1];
									}
									DocumentDataOutputStream outputStream = DependencyInjectionDelegate
											.getDocumentDataComponent()
											.pdfFileHelper()
											.getPDFDataOutputStream(document,
													DocumentDataFileType.Downloaded);
									if (outputStream != null) {
										outputStream.write(formattedBytes);
										outputStream.flush();
										outputStream.close();
									} else {
										downloadSuccessful = false;
									}
								}
							}
						}
		
						UserSetting playAudioWhileSingingUserSetting = DependencyInjectionDelegate
								.getDataAccessComponent().loginManager()
								.getCurrentUser().getSettings()
								.get("PlayAudioDuringESign");

						boolean allowPlayBackWhileSigning = false;

						if (playAudioWhileSingingUserSetting != null) {
							logger.info("allowPlayBackWhileSigning initBottomToolBar:"
									+ playAudioWhileSingingUserSetting
											.getValue());
							allowPlayBackWhileSigning = Boolean
									.parseBoolean(playAudioWhileSingingUserSetting
											.getValue());
						}

						// Audio is fetched for drafts, and for pending-signature documents only
						// when PlayAudioDuringESign is true; missing metadata or a file size of 0
						// means no download.
						if (document.getJobWorkflowState() == JobWorkflowState.DRAFT
								|| (allowPlayBackWhileSigning && (document
										.getJobWorkflowState() == JobWorkflowState.AWAITING_SIGNATURE || document
										.getJobWorkflowState() == JobWorkflowState.BACKFROMRECOG))) {

							FileTransferMetadata audioFileTransferMetadata = getJobResponse
									.getAudioFileTransferMetadata();
		
							if (audioFileTransferMetadata != null
									&& audioFileTransferMetadata.getFileSize() > 0) {
								DocumentFile audioFile = new DocumentFile(
										document.getLocalDocumentId(),
										DocumentFile.DocumentFileType.Audio_ES,
										audioFileTransferMetadata, 0L);
		
								DocumentFileDownloader downloader = InternalDependencyInjectionDelegate
										.getInternalDataAccessComponent()
										.getDocumentFileDownloader();
		
								// Save the audio file on the local storage
								DocumentDataOutputStream documentDataOutputStream = DependencyInjectionDelegate
										.getDocumentDataComponent().audioFileHelper()
										.getAudioDataOutputStream(document);
								// Downloads into the audio stream and then validates the transfer;
								// failure at either step keeps the entry in needDetailsMap for
								// another attempt.
								boolean isFileDownloaded = downloader.downloadFile(
										document, audioFile, documentDataOutputStream);
								if (!isFileDownloaded) {
									downloadSuccessful = false;
									logger.error("Audio download failed: "
											+ document.getLocalDocumentId() + ", "
											+ document.getDocumentId());
								} else {
									logger.info("Audio download completed: "
											+ document.getLocalDocumentId() + ", "
											+ document.getDocumentId());
									
									// Validate the audio file
									boolean isFileValidated = InternalDependencyInjectionDelegate
											.getInternalDataAccessComponent()
											.getDocumentFileTransferValidator()
											.validateDocumentFileTransfer(document,
													audioFile, documentDataOutputStream);
									
									if (!isFileValidated) {
										downloadSuccessful = false;
										logger.error("Audio download validation failed: "
												+ document.getLocalDocumentId()
												+ ", "
												+ document.getDocumentId());
									} else {
										logger.info("Audio download validated: "
												+ document.getLocalDocumentId()
												+ ", "
												+ document.getDocumentId());
									}
								}
							}
						}

						// Only full success removes the needDetails entry, persists the map, and
						// broadcasts the update for the list matching the document's state, so the
						// completed document appears there.
						if (downloadSuccessful) {
							documentListLock.writeLock().lock();
							try {
								needDetailsMap.remove(entry.getKey());
								documentsBeingUpdatedMap.remove(entry.getKey());
							} finally {
								documentListLock.writeLock().unlock();
							}
							saveNeedDetailsMapToCache();
							if (document.getJobWorkflowState() == JobWorkflowState.DRAFT) {
								broadcastListUpdated(DocumentManager.DRAFT_LIST_UPDATE_ACTION);
							} else {
								if (document.getJobWorkflowState() == JobWorkflowState.AWAITING_SIGNATURE
										|| document.getJobWorkflowState() == JobWorkflowState.BACKFROMRECOG) {
									broadcastListUpdated(DocumentManager.PENDING_SIGNATURE_LIST_UPDATE_ACTION);
								}
							}
						} else {
							documentListLock.writeLock().lock();
							try {
								documentsBeingUpdatedMap.remove(entry.getKey());
							} finally {
								documentListLock.writeLock().unlock();
							}
						}
					} else {
						documentListLock.writeLock().lock();
						try {
							documentsBeingUpdatedMap.remove(entry.getKey());
						} finally {
							documentListLock.writeLock().unlock();
						}
					}
				}
			});
		}
	}
}
