package com.jalmevan.xcalibur.jsapi;

public class Recognizer implements javax.speech.recognition.Recognizer {
}
