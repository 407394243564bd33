/*
 * Keeps one process-wide list of diagnostics upload records, mirrors it to local storage and hands
 * new uploads to a background JobIntentService worker. A request comes from the user or from a
 * server-supplied GUID, which is deduplicated. Each request adds an UploadNotYetStarted record,
 * saves the list, enqueues a PerformTask request under JOBID and sends a local
 * UPLOAD_LIST_UPDATE_ACTION broadcast. The worker reads unfinished records and reports progress
 * back through updateDiagnosticsUploadRequest. On login the list is reset when the user changes
 * and reloaded from storage, pruning entries older than three days. Every access to the static
 * list synchronizes on the list object itself.
 */
package com.talmezo.fluencyflex.data_access;

import android.content.Intent;

import androidx.core.app.JobIntentService;

import com.google.common.base.Predicate;
import com.google.common.collect.Collections2;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.google.gson.reflect.TypeToken;
import com.talmezo.fluencyflex.DependencyInjectionDelegate;
import com.talmezo.fluencyflex.beans.DiagnosticsUpload;
import com.talmezo.fluencyflex.beans.DiagnosticsUploadStage;
import com.talmezo.fluencyflex.beans.User;
import com.talmezo.fluencyflex.data_access.internal.InternalDependencyInjectionDelegate;
import com.talmezo.fluencyflex.data_access.internal.InternalDiagnosticsManager;
import com.talmezo.fluencyflex.data_access.internal.services.diagnostics.DiagnosticsManagerForWorkerService;
import com.talmezo.fluencyflex.data_access.internal.services.diagnostics.DiagnosticsUploadRequest;
import com.talmezo.fluencyflex.data_access.internal.services.diagnostics.DiagnosticsUploadRequestType;
import com.talmezo.fluencyflex.data_access.internal.services.diagnostics.DiagnosticsUploadWorkerService;

import rx.Observable;
import rx.Subscriber;
import rx.schedulers.Schedulers;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DiagnosticsManagerImpl implements DiagnosticsManager, InternalDiagnosticsManager, DiagnosticsManagerForWorkerService {
    private static final Logger logger = LoggerFactory.getLogger(DiagnosticsManagerImpl.class.getSimpleName());

    /**
     * Runtime type of ArrayList<DiagnosticsUpload>, captured through an anonymous TypeToken
     * subclass because generic arguments are erased; it is passed to every storage save and load.
     */
    private static final Type uploadListType = new TypeToken<ArrayList<DiagnosticsUpload>>() {

    }.getType();
    /**
     * Static, so every instance shares one list; the list also serves as the lock for all reads
     * and writes of itself and of currentUser.
     */
    private static final List<DiagnosticsUpload> uploadList = new ArrayList<>();
    /**
     * Username whose uploads the list holds; null until the first login load, which therefore
     * always counts as a user change.
     */
    private static String currentUser = null;

    /**
     * Job id given to every enqueueWork call; JobIntentService expects one id per service class.
     */
    public static int JOBID = 100001;

    /**
     * Copies the list under the lock so storage gets a stable snapshot while other threads keep
     * adding entries; the write itself happens outside this method's lock.
     */
    private void saveListToCache() {
        ArrayList<DiagnosticsUpload> uploadList;
        synchronized (DiagnosticsManagerImpl.uploadList) {
            uploadList = new ArrayList<>(DiagnosticsManagerImpl.uploadList);
        }
        InternalDependencyInjectionDelegate.getInternalDataAccessComponent().diagnosticsLocalStorage()
                .saveDiagnosticsUploadList(uploadList, uploadListType);
    }

    /**
     * Fire-and-forget: the deferred work runs on the computation scheduler and the caller gets
     * nothing back. GUIDs are matched case-insensitively, so if "ABC" is already listed, a request
     * for "abc" only logs and stops.
     */
    @Override
    public void addNewServerTriggeredUploadRequest(final String guid) {
        Observable.defer(new rx.functions.Func0<Observable<Void>>() {
            @Override
            public Observable<Void> call() {
                // Stays null on a duplicate, and that null is what skips the save, the enqueue and
                // the broadcast below.
                DiagnosticsUpload newUpload = null;
                synchronized (uploadList) {
                    if (Iterables.tryFind(DiagnosticsManagerImpl.uploadList, new Predicate<DiagnosticsUpload>() {
                        @Override
                        public boolean apply(DiagnosticsUpload diagnosticsUpload) {
                            return diagnosticsUpload.getRemoteTriggerGUID().isPresent() &&
                                    diagnosticsUpload.getRemoteTriggerGUID().get().equalsIgnoreCase(guid);
                        }
                    }).isPresent()) {
                        logger.info("A diagnostics upload request with guid " + guid + " already exists");
                    } else {
                        // The fourth argument records the server GUID on the new record, so a
                        // repeated request for this GUID finds it in the check above.
                        newUpload = new DiagnosticsUpload(UUID.randomUUID().toString(), new Date(),
                                DiagnosticsUploadStage.UploadNotYetStarted, guid);
                        DiagnosticsManagerImpl.uploadList.add(newUpload);
                    }
                }
                // Saving, enqueueing and broadcasting happen after the lock is released.
                if (newUpload != null) {
                    saveListToCache();
                    Intent intent = new Intent(DependencyInjectionDelegate.getDataAccessComponent().applicationContext(),
                            DiagnosticsUploadWorkerService.class);
                    intent.putExtra("DIAGNOSTICS_UPLOAD_REQUEST", new DiagnosticsUploadRequest(
                            DiagnosticsUploadRequestType.PerformTask, newUpload));
                    JobIntentService.enqueueWork(DependencyInjectionDelegate.getDataAccessComponent().applicationContext(),
                            DiagnosticsUploadWorkerService.class, JOBID, intent);
                    Intent updateBroadcastIntent = new Intent(DiagnosticsManager.UPLOAD_LIST_UPDATE_ACTION);
                    androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(DependencyInjectionDelegate.getDataAccessComponent().applicationContext())
                            .sendBroadcast(updateBroadcastIntent);
                }
                // Emits no items, only completion.
                return Observable.empty();
            }
        })
                .subscribeOn(Schedulers.computation())
                .subscribe();
    }

    /**
     * Cold observable: nothing is added until something subscribes, and every subscription adds
     * one more record. The work runs on the subscribing thread, since no scheduler is set here.
     */
    @Override
    public Observable<Void> addNewUploadRequest() {
        return Observable.create(new Observable.OnSubscribe<Void>() {
            @Override
            public void call(Subscriber<? super Void> subscriber) {
                // Passes null where the server-triggered path passes its GUID.
                DiagnosticsUpload diagnosticsUpload = new DiagnosticsUpload(UUID.randomUUID().toString(), new Date(),
                        DiagnosticsUploadStage.UploadNotYetStarted, null);
                // Only the add is locked; saveListToCache takes its own snapshot under the lock
                // afterwards.
                synchronized (uploadList) {
                    uploadList.add(diagnosticsUpload);
                }
                saveListToCache();
                Intent intent = new Intent(DependencyInjectionDelegate.getDataAccessComponent().applicationContext(),
                        DiagnosticsUploadWorkerService.class);
                intent.putExtra("DIAGNOSTICS_UPLOAD_REQUEST", new DiagnosticsUploadRequest(
                        DiagnosticsUploadRequestType.PerformTask, diagnosticsUpload));
                JobIntentService.enqueueWork(DependencyInjectionDelegate.getDataAccessComponent().applicationContext(),
                        DiagnosticsUploadWorkerService.class, JOBID, intent);
                // Void has no values, so null is the only item that can signal success; the
                // subscriber is completed before the broadcast goes out.
                subscriber.onNext(null);
                subscriber.onCompleted();
                final Intent updateBroadcastIntent = new Intent(DiagnosticsManager.UPLOAD_LIST_UPDATE_ACTION);
                androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(DependencyInjectionDelegate.getDataAccessComponent().applicationContext())
                        .sendBroadcast(updateBroadcastIntent);
            }
        });
    }

    /**
     * Returns every record whose stage is anything other than UploadFinished. Collections2.filter
     * gives a live view of the shared list, so it is copied into a new ArrayList before the lock
     * is released, and the caller can then iterate without locking.
     */
    @Override
    public List<DiagnosticsUpload> getDiagnosticsUploadRequestsToWorkOn() {
        synchronized (uploadList) {
            return Lists.newArrayList(Collections2.filter(uploadList, new Predicate<DiagnosticsUpload>() {
                @Override
                public boolean apply(DiagnosticsUpload diagnosticsUpload) {
                    return diagnosticsUpload.getUploadStage() != DiagnosticsUploadStage.UploadFinished;
                }
            }));
        }
    }

    /**
     * Deferred, so the snapshot is taken at subscription time, not when this method is called;
     * finished uploads are included.
     */
    @Override
    public Observable<List<DiagnosticsUpload>> getUploadRequests() {
        return Observable.defer(new rx.functions.Func0<Observable<List<DiagnosticsUpload>>>() {
            @Override
            public Observable<List<DiagnosticsUpload>> call() {
                ArrayList<DiagnosticsUpload> uploadListCopyForReturn;
                synchronized (DiagnosticsManagerImpl.uploadList) {
                    uploadListCopyForReturn = new ArrayList<>(DiagnosticsManagerImpl.uploadList);
                }
                return Observable.just(uploadListCopyForReturn);
            }
        });
    }

    /**
     * The size is read before the user check, so whether storage is read below depends on the size
     * at entry, not the size after any clear.
     */
    @Override
    public void loadDiagnosticsUploadListOnLogin() {
        logger.info("Loading the list on startup");
        int count;
        synchronized (uploadList) {
            count = uploadList.size();
        }

        User user = DependencyInjectionDelegate.getDataAccessComponent().loginManager().getCurrentUser();
        // Compared case-insensitively; with currentUser still null the comparison is false, so the
        // first call always clears the list and stores the name.
        if (!user.getUsername().equalsIgnoreCase(currentUser)) {
            synchronized (uploadList) {
                uploadList.clear();
                currentUser = user.getUsername();
            }
        }

        // Storage is read only when the list held nothing at entry; a null result from storage
        // leaves the list as it is.
        if (count == 0) {
            List<DiagnosticsUpload> uploadListLoaded = InternalDependencyInjectionDelegate.
                    getInternalDataAccessComponent().diagnosticsLocalStorage().getDiagnosticsUploadList(uploadListType);
            if (uploadListLoaded != null) {
                synchronized (uploadList) {
                    uploadList.clear();
                    for (DiagnosticsUpload currentUpload : uploadListLoaded) {
                        // Entries with no start date are neither kept nor have their files
                        // deleted.
                        if (currentUpload.getStartDate() != null) {
                            // if the file is older than 3 days delete the file and remove the item from the list.
                            long currentTime = (new Date()).getTime();
                            long differentMills = currentTime - currentUpload.getStartDate().getTime();
                            // Integer division truncates to whole days: an entry 3 days 23 hours
                            // old gives 3 and is kept, while one 4 days old gives 4, so its file
                            // is deleted and the entry dropped. The divisor 86,400,000 fits in an
                            // int.
                            long differentDays = differentMills / (1000 * 60 * 60 * 24);
                            if (differentDays > 3) {
                                InternalDependencyInjectionDelegate.
                                        getInternalDataAccessComponent().diagnosticsLocalStorage().deleteDiagnosticsFile(currentUpload);
                            } else {
                                uploadList.add(currentUpload);
                            }
                        }
                    }
                    // Writes the pruned list back while still holding the lock; Java monitors are
                    // reentrant, so the nested synchronized in saveListToCache cannot deadlock.
                    saveListToCache();
                }
            }
        }
    }

    /**
     * Does nothing: the list survives logout, and the username check on the next login clears it
     * if a different user signs in.
     */
    @Override
    public void clearDiagnosticsUploadListOnLogout() {
    }

    /**
     * Upsert: an existing entry found by indexOf, which relies on DiagnosticsUpload.equals, is
     * replaced in place; otherwise the upload is appended. cache=false skips the storage write,
     * but the broadcast is always sent.
     */
    @Override
    public void updateDiagnosticsUploadRequest(DiagnosticsUpload diagnosticsUpload, boolean cache) {
        synchronized (uploadList) {
            int index = uploadList.indexOf(diagnosticsUpload);
            if (index >= 0) {
                uploadList.set(index, diagnosticsUpload);
            } else {
                uploadList.add(diagnosticsUpload);
            }
        }

        if (cache)
            saveListToCache();

        //update the UI and broadcast it to the subscribers
        Intent updateBroadcastIntent = new Intent(DiagnosticsManager.UPLOAD_LIST_UPDATE_ACTION);
        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(DependencyInjectionDelegate.getDataAccessComponent().applicationContext())
                .sendBroadcast(updateBroadcastIntent);
    }

    /**
     * Same flow as the no-argument version, but the record also stores the reason. The reason is
     * logged when this method is called, not when the observable is subscribed.
     */
    @Override
    public Observable<Void> addNewUploadRequest(final String reason) {
        logger.debug("reason for upload:"+reason);
        return Observable.create(new Observable.OnSubscribe<Void>() {
            @Override
            public void call(Subscriber<? super Void> subscriber) {
                DiagnosticsUpload diagnosticsUpload = new DiagnosticsUpload(UUID.randomUUID().toString(), new Date(),
                        DiagnosticsUploadStage.UploadNotYetStarted, null,reason);
                synchronized (uploadList) {
                    uploadList.add(diagnosticsUpload);
                }
                saveListToCache();
                Intent intent = new Intent(DependencyInjectionDelegate.getDataAccessComponent().applicationContext(),
                        DiagnosticsUploadWorkerService.class);
                intent.putExtra("DIAGNOSTICS_UPLOAD_REQUEST", new DiagnosticsUploadRequest(
                        DiagnosticsUploadRequestType.PerformTask, diagnosticsUpload));
                JobIntentService.enqueueWork(DependencyInjectionDelegate.getDataAccessComponent().applicationContext(),
                        DiagnosticsUploadWorkerService.class, JOBID, intent);
                subscriber.onNext(null);
                subscriber.onCompleted();
                final Intent updateBroadcastIntent = new Intent(DiagnosticsManager.UPLOAD_LIST_UPDATE_ACTION);
                androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(DependencyInjectionDelegate.getDataAccessComponent().applicationContext())
                        .sendBroadcast(updateBroadcastIntent);
            }
        });
    }
}
