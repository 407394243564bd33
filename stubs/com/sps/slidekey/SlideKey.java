// Stand-in for the Philips SpeechAir device SDK's SlideKey (a device interface that no registry serves):
// a device without the record slider reports no slider position.
package com.sps.slidekey;

public class SlideKey {

    public static int getSliderState() {
        return 0;
    }
}
