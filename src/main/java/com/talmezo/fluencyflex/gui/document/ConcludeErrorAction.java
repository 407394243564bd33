/*
 * Handles a failed concludeSession observable. It logs the throwable and wakes one thread waiting
 * on concludeFinishedCondition while holding cdsJobLock. It then queues the spinner hide on the UI
 * thread, unlocks the document on the current thread, and queues the caller's error callback on
 * the UI thread.
 */
package com.talmezo.fluencyflex.gui.document;

import rx.functions.Action1;

class ConcludeErrorAction implements Action1<Throwable> {
  final ConcludeSessionCallable concludeSession;

  ConcludeErrorAction(ConcludeSessionCallable concludeSession) {
    this.concludeSession = concludeSession;
  }

  @Override
  public void call(Throwable throwable) {
    FESRDictationActivity.logger.error("Error while concluding the session", throwable);
    concludeSession.activity.cdsJobLock.lock();
    try {
      FESRDictationActivity.logger.debug("Acquired lock in concludeSession to signal in error block");
      concludeSession.activity.concludeFinishedCondition.signal();
    } finally {
      concludeSession.activity.cdsJobLock.unlock();
    }
    concludeSession.activity.runOnUiThread(new ConcludeErrorSpinnerHider(this));
    // The document is unlocked on this thread before the error callback is queued.
    concludeSession.activity.documentManager.unlockDocument(concludeSession.activity.localDocumentId);
    concludeSession.activity.runOnUiThread(concludeSession.errorRunnable);
  }
}
