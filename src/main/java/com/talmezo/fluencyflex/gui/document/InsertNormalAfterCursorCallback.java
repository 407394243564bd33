/*
 * Runs once placeCursorInFirstSection() has returned, and inserts the chosen default normal
 * through insertNormal with true, so the insertion follows the cursor placement.
 */
package com.talmezo.fluencyflex.gui.document;

import android.webkit.ValueCallback;

class InsertNormalAfterCursorCallback implements ValueCallback<String> {
  final PlaceCursorAndInsertNormal placeCursor;

  InsertNormalAfterCursorCallback(PlaceCursorAndInsertNormal placeCursor) {
    this.placeCursor = placeCursor;
  }

  @Override
  public void onReceiveValue(String result) {
    placeCursor.loadRunnable.bridge.activity.insertNormal(placeCursor.normal, true);
  }
}
