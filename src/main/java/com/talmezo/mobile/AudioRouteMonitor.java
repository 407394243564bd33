/*
 * Reports the current audio output route as one of four strings, and pushes a fresh route to a
 * delegate whenever a wired-headset plug broadcast or a Bluetooth SCO audio-state broadcast
 * arrives. The shared instance is built when the class loads. Its constructor registers one
 * receiver for both broadcasts. Each delivery is reposted to the main thread, where the route is
 * recomputed and passed to the delegate if one is set.
 */
package com.talmezo.mobile;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Looper;

class AudioRouteMonitor {
    /**
     * Created eagerly during class initialization, so MMMobile.context must already be set before
     * this class is first touched; the field below reads it too.
     */
    private static AudioRouteMonitor instance = new AudioRouteMonitor();
    private AudioManager audioManager = (AudioManager) MMMobile.context.getSystemService(Context.AUDIO_SERVICE);
    protected MMAudioDeviceDelegate delegate;

    protected static AudioRouteMonitor getInstance() {
        return instance;
    }

    protected AudioRouteMonitor() {
        BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        // Read once into a local so the null check and the call use the same
                        // delegate even if the field is changed in between.
                        MMAudioDeviceDelegate delegate = AudioRouteMonitor.this.delegate;
                        if (delegate != null) {
                            delegate.routeChanged(AudioRouteMonitor.this.getRoute());
                        }
                    }
                });
            }
        };
        IntentFilter headsetFilter = new IntentFilter(Intent.ACTION_HEADSET_PLUG);
        MMMobile.context.registerReceiver(broadcastReceiver, headsetFilter);
        IntentFilter bluetoothFilter = new IntentFilter(AudioManager.ACTION_SCO_AUDIO_STATE_UPDATED);
        MMMobile.context.registerReceiver(broadcastReceiver, bluetoothFilter);
    }

    /**
     * Checks run in a fixed priority: with A2DP and speakerphone both on the result is
     * "Bluetooth", speakerphone beats a wired headset, and with none on it stays "Default"; every
     * call, including toString, logs the route.
     */
    protected String getRoute() {
        String route = "Default";
        if (this.audioManager.isBluetoothA2dpOn()) {
            route = "Bluetooth";
        } else if (this.audioManager.isSpeakerphoneOn()) {
            route = "Speaker";
        } else if (this.audioManager.isWiredHeadsetOn()) {
            route = "Headset";
        }

        MMMobile.logMessage("Route='" + route + "'");
        return route;
    }

    @Override
    public String toString() {
        return AudioRouteMonitor.class.getName() + "@" + Integer.toHexString(this.hashCode()) + ":  Route=" + this.getRoute();
    }
}
