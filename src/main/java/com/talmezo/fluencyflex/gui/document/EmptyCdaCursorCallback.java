/*
 * Runs after placeCursorInFirstSection() completes on the load path that inserts no default
 * normal; it logs the call and shows the soft keyboard for the web view.
 */
package com.talmezo.fluencyflex.gui.document;

import android.webkit.ValueCallback;

class EmptyCdaCursorCallback implements ValueCallback<String> {
  final DocumentLoadRunnable loadRunnable;

  EmptyCdaCursorCallback(DocumentLoadRunnable loadRunnable) {
    this.loadRunnable = loadRunnable;
  }

  @Override
  public void onReceiveValue(String result) {
    FESRDictationActivity.logger.info("empty cda placeCursorInFirstSection() called");

    loadRunnable.bridge.activity.showSoftKeyboard(loadRunnable.bridge.activity.webView);
  }
}
