package com.jalmevan.xcalibur.jsapi;

public class RuleGrammar extends Grammar implements javax.speech.recognition.RuleGrammar {
}
