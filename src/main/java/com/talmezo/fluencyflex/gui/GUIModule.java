/*
 * Supplies the dictation event handler for the GUI layer: a PhilipsDictationEventHandler on one
 * specific device, and null on every other.
 */
package com.talmezo.fluencyflex.gui;

import android.os.Build;

import com.talmezo.fluencyflex.gui.document.DeviceSpecificDictationEventHandler;
import com.talmezo.fluencyflex.gui.document.PhilipsDictationEventHandler;

import dagger.Module;
import dagger.Provides;

@Module
public class GUIModule {

    @Provides
    public DeviceSpecificDictationEventHandler provideDeviceSpecificDictationEventHandler() {

        DeviceSpecificDictationEventHandler handler = null;

        // Both checks are exact, case-sensitive matches, so a brand reported as "philips" or any
        // other device model gets null.
        if (Build.BRAND.equals("Philips") && Build.DEVICE.equals("PSP1100")) {
            handler = new PhilipsDictationEventHandler();
        }

        return handler;
    }

}
