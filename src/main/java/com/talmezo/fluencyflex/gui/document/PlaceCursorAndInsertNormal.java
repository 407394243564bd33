/*
 * Runs on the UI thread to place the cursor in the first section. Through
 * InsertNormalAfterCursorCallback, it inserts the default normal only after that script has
 * returned.
 */
package com.talmezo.fluencyflex.gui.document;

import com.talmezo.fluencyflex.beans.Normal;

class PlaceCursorAndInsertNormal implements Runnable {
  final DocumentLoadRunnable loadRunnable;
  final Normal normal;

  PlaceCursorAndInsertNormal(DocumentLoadRunnable loadRunnable, Normal normal) {
    this.loadRunnable = loadRunnable;
    this.normal = normal;
  }

  @Override
  public void run() {
    loadRunnable.bridge.activity.webView.evaluateJavascript("placeCursorInFirstSection();", new InsertNormalAfterCursorCallback(this));
  }
}
