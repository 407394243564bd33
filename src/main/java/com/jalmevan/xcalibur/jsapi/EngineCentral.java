package com.jalmevan.xcalibur.jsapi;

public class EngineCentral implements javax.speech.EngineCentral {
}
