/*
 * Runs after addSectionsToNewDocument() has run. It logs the call and marks the web view as
 * loaded. Only if interactiveAvailable is set does it also enable the toolbar buttons and refresh
 * the mandatory section backgrounds.
 */
package com.talmezo.fluencyflex.gui.document;

import android.webkit.ValueCallback;

class SectionsAddedCallback implements ValueCallback<String> {
  final DocumentLoadRunnable loadRunnable;

  SectionsAddedCallback(DocumentLoadRunnable loadRunnable) {
    this.loadRunnable = loadRunnable;
  }

  @Override
  public void onReceiveValue(String result) {
    FESRDictationActivity.logger.info("addSectionsToNewDocument() called");

    // Set whether or not interactiveAvailable is true.
    loadRunnable.bridge.activity.webViewLoaded = true;
    if (loadRunnable.bridge.activity.interactiveAvailable) {
      loadRunnable.bridge.activity.enableToolbarButtons();
      loadRunnable.bridge.activity.updateMandatorySectionsBackground();
    }
  }
}
