/*
 * Prepares the editor once the page has loaded. It hides the loading spinner first. If the
 * document's worktype names a default normal that is present in normalList, it hands off to
 * PlaceCursorAndInsertNormal on the UI thread and stops. Otherwise it sends the worktype's
 * headings to the page as one comma-joined string. It then places the cursor in the first section,
 * calls contextChanged(false) and installs the keyboard-use listener, with each script reporting
 * back through a ValueCallback.
 */
package com.talmezo.fluencyflex.gui.document;

import android.webkit.ValueCallback;

import com.google.common.base.Optional;
import com.talmezo.fluencyflex.beans.Document;
import com.talmezo.fluencyflex.beans.DocumentHeading;
import com.talmezo.fluencyflex.beans.Normal;

import java.util.List;

class DocumentLoadRunnable implements Runnable {
  final FESRDictationActivity.JavascriptBridge bridge;

  DocumentLoadRunnable(FESRDictationActivity.JavascriptBridge bridge) {
    this.bridge = bridge;
  }

  public void run() {
    bridge.activity.showLoadingSpinner(false);

    // auto-select a default normal if documents exists and default normal exists
    Document document = bridge.activity.documentManager.getDocument(bridge.activity.localDocumentId);
    if (document != null) {
      FESRDictationActivity.logger.debug("Found default if => " + document.getWorktype().getDefaultStandardId());
    }

    // A default id of -1 or less skips the search entirely, as does a missing document.
    if (document != null && document.getWorktype().getDefaultStandardId() > -1) {
      for (Normal n : bridge.activity.normalList) {
        if (n.getId().equals(document.getWorktype().getDefaultStandardId())) {
          bridge.activity.runOnUiThread(new PlaceCursorAndInsertNormal(this, n));
          // Returning here skips the headings, the cursor callback that shows the keyboard,
          // contextChanged and the keyboard listener.
          return;
        }
      }
    }

    Optional<List<DocumentHeading>> headingsOpt = document != null ? document.getWorktype().getHeadings() : Optional.<List<DocumentHeading>>absent();
    if (headingsOpt.isPresent()) {
      List<DocumentHeading> headings = headingsOpt.get();
      if (headings.size() > 0) {
        String headingsString = "";
        for (DocumentHeading s : headings) {
          FESRDictationActivity.logger.debug("adding heading:" + s.getText());
          // Every heading gets a trailing comma, so headings A and B give the string A,B, with the
          // final comma kept.
          headingsString += s.getText() + ",";
        }

        // escape for use inside a single-quoted JavaScript string literal
        String escapedHeadings = headingsString.replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n").replace("\r", "\\r");
        // SectionsAddedCallback, which sets webViewLoaded, is attached only when at least one
        // heading exists.
        bridge.activity.webView.evaluateJavascript("addSectionsToNewDocument('" + escapedHeadings + "');", new SectionsAddedCallback(this));
      }
    }

    // Runs whether or not any headings were sent to the page.
    bridge.activity.webView.evaluateJavascript("placeCursorInFirstSection();", new EmptyCdaCursorCallback(this));
    bridge.activity.contextChanged(false);
    bridge.activity.webView.evaluateJavascript("addKeyboardUseListener();", new ValueCallback<String>() {
      @Override
      public void onReceiveValue(String result) {
        FESRDictationActivity.logger.info("addKeyboardUseListener() called");
      }
    });
  }
}
