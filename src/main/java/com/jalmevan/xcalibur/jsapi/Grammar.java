package com.jalmevan.xcalibur.jsapi;

public class Grammar implements javax.speech.recognition.Grammar, javax.speech.recognition.ResultListener {
}
