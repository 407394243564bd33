package com.talmezo.capd.client;

import com.talmezo.utils.Pair;
import com.talmezo.utils.StringUtils;

import java.util.Collections;
import java.util.List;
import java.util.logging.Logger;

/**
 * Decides whether sections differ enough from the last approved set to be worth submitting.
 * lastSections changes only when a submission is approved, so small edits add up against the last
 * sent text until one check fires.
 */
class CapdSectionChangeDetector {
    private static final Logger logger = Logger.getLogger("InternalCapdBackendValidator");

    private List<CapdSection> lastSections = null;

    /**
     * Checks run in order and the first match wins: shorter right-trimmed text, more punctuation,
     * more than 10 added words, or the same trailing 20 characters with different text before
     * them.
     */
    private static boolean isSignificantChange(String currentText, String previousText) {
        // a null current text always counts as a change
        if (currentText == null) {
            return true;
        }

        // remove trailing spaces, right trim
        String currentTrimmed = StringUtils.trimRight(currentText);
        String previousTrimmed = StringUtils.trimRight(previousText);

        // if the new right-trimmed text is less than the original right-trimmed text then it should be submitted to the backend
        if (currentTrimmed.length() < previousTrimmed.length()) {
            logger.fine("New right trimmed text is less text than the old right trimmed text, so we should submit to backend.");
            return true;
        }

        // calculate the number of punctuation characters
        int currentPunctuation = StringUtils.getPunctuationCount(currentText);
        int previousPunctuation = StringUtils.getPunctuationCount(previousText);

        // if currentText punctuation count is greater than previousText punctuation count, then submit
        if (currentPunctuation > previousPunctuation) {
            logger.fine("There is more punctuation in the new text, so we should submit to backend.");
            return true;
        }

        // calculate words
        int currentWords = StringUtils.getWordCount(currentText);
        int previousWords = StringUtils.getWordCount(previousText);

        // Only growth counts here, because shrinking is caught above. For example, 25 to 36 words
        // submits, but 25 to 35 does not.
        if ((currentWords - previousWords) > 10) {
            logger.fine("There is more than a difference of 10 words between the new and old text, so we should submit to backend.");
            return true;
        }

        String currentLast20 = null;
        String currentRemainder = null;
        // Comparing the tail and the rest separately catches edits earlier in the text while the
        // end of the text stays the same.
        Pair<String, String> currentSplit = StringUtils.splitBySecondValueLength(currentTrimmed, 20);
        Pair<String, String> previousSplit = StringUtils.splitBySecondValueLength(previousTrimmed, 20);
        currentLast20 = currentSplit.getSecondValue();
        currentRemainder = currentSplit.getFirstValue();

        String previousRemainder = previousSplit.getFirstValue();
        String previousLast20 = previousSplit.getSecondValue();

        // same last 20 characters but different text before them: an earlier edit
        if (currentLast20.equals(previousLast20)) {
            if (!currentRemainder.equals(previousRemainder)) {
                return true;
            }
        }

        return false; // no significant change detected
    }

    /**
     * Null input is treated as one empty section. The first call, or any change in the number of
     * sections, always submits. Otherwise sections are compared by index, on text only.
     */
    boolean shouldSubmit(List<CapdSection> currentSections) {
        if (currentSections == null) {
            // if we are trying to submit null.
            // then with our change detection algorithm, that's interpreted as an empty string.
            currentSections = Collections.singletonList(new CapdSection("", ""));
        }
        if (this.lastSections == null || this.lastSections.size() != currentSections.size()) {
            // Keeps the caller's list reference. Later comparisons use it as it is then.
            this.lastSections = currentSections;
            return true;
        }
        // loop over all of the elements and see if they indicate significant changes.
        for (int i=0;i<currentSections.size();i++) {
            CapdSection s1 = currentSections.get(i);
            CapdSection s2 = this.lastSections.get(i);
            if (isSignificantChange(s1.getText(), s2.getText())) {
                this.lastSections = currentSections;
                return true;
            }
        }
        return false;
    }

}
