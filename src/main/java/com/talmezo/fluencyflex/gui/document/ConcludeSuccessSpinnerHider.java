/*
 * Hides the concluding spinner on the UI thread after a successful conclude, reaching the activity
 * through the success action's session.
 */
package com.talmezo.fluencyflex.gui.document;

class ConcludeSuccessSpinnerHider implements Runnable {
  final ConcludeSuccessAction successAction;

  ConcludeSuccessSpinnerHider(ConcludeSuccessAction successAction) {
    this.successAction = successAction;
  }

  @Override
  public void run() {
    successAction.concludeSession.activity.showConcludingSpinner(false);
  }
}
