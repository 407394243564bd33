package com.jalmevan.xcalibur.jsapi;

public class AudioClip implements java.applet.AudioClip {
}
