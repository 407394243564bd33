/*
 * Runs on the UI thread when the session needed no conclude: it hides the concluding spinner, then
 * runs the caller's success callback directly.
 */
package com.talmezo.fluencyflex.gui.document;

class ConcludeCompleteRunnable implements Runnable {
  final ConcludeSessionCallable concludeSession;

  ConcludeCompleteRunnable(ConcludeSessionCallable concludeSession) {
    this.concludeSession = concludeSession;
  }

  @Override
  public void run() {
    concludeSession.activity.showConcludingSpinner(false);
    concludeSession.successRunnable.run();
  }
}
