/*
 * Concludes the dictation session at most once per set concludeNeeded flag. It holds cdsJobLock
 * and waits until cdsReady is true, then reads and clears concludeNeeded under that lock. If a
 * conclude is needed, it starts captureHelper.concludeSession on the computation scheduler, with
 * ConcludeSuccessAction and ConcludeErrorAction as handlers. Otherwise it queues
 * ConcludeCompleteRunnable on the UI thread. The returned observable emits a single null at once
 * and does not wait for the conclude to finish.
 */
package com.talmezo.fluencyflex.gui.document;

import com.talmezo.fluencyflex.beans.Document;

import rx.Observable;
import rx.functions.Func0;
import rx.schedulers.Schedulers;

class ConcludeSessionCallable implements Func0<Observable<Void>> {
  final FESRDictationActivity activity;

  final Runnable successRunnable;
  final Runnable errorRunnable;

  ConcludeSessionCallable(FESRDictationActivity activity, Runnable successRunnable, Runnable errorRunnable) {
    this.activity = activity;

    this.successRunnable = successRunnable;
    this.errorRunnable = errorRunnable;
  }

  @Override
  public Observable<Void> call() {
    // Stays true if the wait is interrupted, because the exception skips the read of
    // concludeNeeded, so an interrupted wait still concludes.
    boolean needConclude = true;

    activity.cdsJobLock.lock();
    try {
      FESRDictationActivity.logger.debug("Acquired lock in concludeSession to wait");
      // The loop re-checks cdsReady after every wakeup, and await releases cdsJobLock while
      // blocked.
      while (!activity.cdsReady.get()) {
        activity.cdsReadyCondition.await();
      }
      needConclude = activity.concludeNeeded.get();
      activity.concludeNeeded.set(false);
      FESRDictationActivity.logger.debug("Wait in concludeSession is over");
    } catch (InterruptedException e) {
      FESRDictationActivity.logger.debug("Conclude's wait for cds ready was interrupted", e);
    } finally {
      activity.cdsJobLock.unlock();
    }

    if (needConclude) {
      // Cleared before getCDAFromEditor, so ConcludeSuccessAction blocks until other code sets it
      // true again.
      activity.cdaSaveFlag = false;
      Document document = activity.documentManager.getDocument(activity.localDocumentId);
      activity.getCDAFromEditor();

      activity.captureHelper.concludeSession(document)
          .subscribeOn(Schedulers.computation())
          .subscribe(new ConcludeSuccessAction(this, document), new ConcludeErrorAction(this));
    } else {
      FESRDictationActivity.logger.info("Dictation was already concluded");

      activity.runOnUiThread(new ConcludeCompleteRunnable(this));
    }

    return Observable.just((Void) null);
  }
}
