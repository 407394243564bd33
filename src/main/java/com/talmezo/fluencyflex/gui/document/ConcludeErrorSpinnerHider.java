/*
 * Hides the concluding spinner on the UI thread after a failed conclude, reaching the activity
 * through the error action's session.
 */
package com.talmezo.fluencyflex.gui.document;

class ConcludeErrorSpinnerHider implements Runnable {
  final ConcludeErrorAction errorAction;

  ConcludeErrorSpinnerHider(ConcludeErrorAction errorAction) {
    this.errorAction = errorAction;
  }

  @Override
  public void run() {
    errorAction.concludeSession.activity.showConcludingSpinner(false);
  }
}
