/*
 * Handles a successful concludeSession, receiving a duration in milliseconds. It adds that
 * duration to the stored audio length and stamps the update time, then blocks until cdaSaveFlag
 * becomes true. After that it signals concludeFinishedCondition under cdsJobLock. Finally it hides
 * the spinner, unlocks the document and queues the success callback on the UI thread.
 */
package com.talmezo.fluencyflex.gui.document;

import com.talmezo.fluencyflex.DependencyInjectionDelegate;
import com.talmezo.fluencyflex.beans.Document;
import com.talmezo.fluencyflex.data_access.DocumentUpdater;

import rx.functions.Action1;

import java.util.Date;

class ConcludeSuccessAction implements Action1<Integer> {
  final ConcludeSessionCallable concludeSession;
  final Document document;

  ConcludeSuccessAction(ConcludeSessionCallable concludeSession, Document document) {
    this.concludeSession = concludeSession;
    this.document = document;
  }

  @Override
  public void call(Integer duration) {
    DocumentUpdater documentUpdater;
    documentUpdater = DependencyInjectionDelegate.getDataAccessComponent().documentUpdater();
    documentUpdater.prepare(concludeSession.activity.localDocumentId);
    // Integer division drops the remainder: 2500 ms adds 2 seconds and 999 ms adds nothing, while
    // zero or negative durations leave the length unchanged.
    if (duration > 0) {
      // audio length should in seconds
      documentUpdater.setAudioLength(document.getAudioLength() + duration / 1000);
    }

    documentUpdater.setLastUpdatedOn(new Date());

    concludeSession.activity.documentManager.updateDocument(documentUpdater);

    FESRDictationActivity.logger.debug("update document done");
    concludeSession.activity.cdaSaveLock.lock();
    try {
      // awaitUninterruptibly ignores interrupts, so this thread stays here until other code sets
      // cdaSaveFlag true and signals cdaSaveCondition.
      while (!concludeSession.activity.cdaSaveFlag) {
        FESRDictationActivity.logger.debug("waiting...");
        concludeSession.activity.cdaSaveCondition.awaitUninterruptibly();
      }
    } finally {
      concludeSession.activity.cdaSaveLock.unlock();
    }

    // Signalled only after the document update and the CDA save wait have both completed.
    concludeSession.activity.cdsJobLock.lock();
    try {
      FESRDictationActivity.logger.debug("Acquired lock in concludeSession to signal");
      concludeSession.activity.concludeFinishedCondition.signal();
    } finally {
      concludeSession.activity.cdsJobLock.unlock();
    }
    concludeSession.activity.runOnUiThread(new ConcludeSuccessSpinnerHider(this));
    concludeSession.activity.documentManager.unlockDocument(concludeSession.activity.localDocumentId);
    concludeSession.activity.runOnUiThread(concludeSession.successRunnable);
  }
}
