package com.jalmevan.xcalibur.jsapi;

import javax.speech.recognition.ResultEvent;
import javax.speech.recognition.ResultListener;

/**
 * A grammar of the JSAPI recognizer. An enable request takes effect at the recognizer's next
 * commitChanges(). Results that match the grammar report to it as to any ResultListener.
 */
public class Grammar implements javax.speech.recognition.Grammar, ResultListener {
    private final String name_;
    private boolean enabled_ = false;

    protected Grammar(String name) {
        name_ = name;
    }

    public String getName() {
        return name_;
    }

    public void setEnabled(boolean enabled) {
        enabled_ = enabled;
    }

    public boolean isEnabled() {
        return enabled_;
    }

    public void resultCreated(ResultEvent e) {
    }

    public void resultUpdated(ResultEvent e) {
    }

    public void grammarFinalized(ResultEvent e) {
    }

    public void resultAccepted(ResultEvent e) {
    }

    public void resultRejected(ResultEvent e) {
    }

    public void audioReleased(ResultEvent e) {
    }
}
