// Stand-in for the Philips SpeechAir device SDK's SwitchLed (a device interface that no registry serves):
// a device without the green recording LED has nothing to switch.
package com.sps.switchled;

public class SwitchLed {

    public static void turnOnGreenLED() {
    }

    public static void turnOffGreenLED() {
    }
}
