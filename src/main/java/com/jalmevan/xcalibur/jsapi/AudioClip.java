/*
 * Plays a result's utterance through a player from PlayerFactory, either once or repeatedly on a
 * daemon thread, and saves its samples without a header. play, loop and stop guard player_ and
 * loopThread_ with the object's lock, and each start first stops whatever is playing.
 */
package com.jalmevan.xcalibur.jsapi;

import com.jalmevan.xcalibur.audio.AdcUtt;
import com.jalmevan.xcalibur.audio.AdcUtt2SampleStream;
import com.jalmevan.xcalibur.base.FileOutputStream;
import com.jalmevan.xcalibur.base.StreamTools;
import com.talmezo.audio.IPlayer;
import com.talmezo.audio.PlayerFactory;
import com.talmezo.audio.SampleStreamTools;

/**
 * The audio of a result, playable on the default device and savable as headerless samples.
 */
public class AudioClip implements java.applet.AudioClip {
    private final AdcUtt utt_;
    private IPlayer player_ = null;
    private volatile boolean looping_ = false;
    private Thread loopThread_ = null;

    public AudioClip(AdcUtt utt) {
        utt_ = utt;
    }

    public AdcUtt getAdcUtt() {
        return utt_;
    }

    public synchronized void play() {
        stop();
        player_ = PlayerFactory.construct(-1);
        player_.play(new AdcUtt2SampleStream(utt_));
    }

    public synchronized void loop() {
        stop();
        looping_ = true;
        Thread t = new Thread(new Runnable() {
            public void run() {
                while (looping_) {
                    IPlayer player;
                    synchronized (AudioClip.this) {
                        // Each loop() call replaces loopThread_, so a thread left over from an
                        // earlier loop exits here rather than playing alongside the new one.
                        if (!looping_ || loopThread_ != Thread.currentThread()) {
                            break;
                        }
                        player_ = PlayerFactory.construct(-1);
                        player = player_;
                        player.play(new AdcUtt2SampleStream(utt_));
                    }
                    // Waits outside the lock, so stop() can take the lock and cancel this player
                    // in the middle of playback.
                    player.waitUntilFinished();
                }
            }
        });
        t.setDaemon(true);
        loopThread_ = t;
        t.start();
    }

    public synchronized void stop() {
        // Clearing looping_ ends the loop thread once its current playback returns.
        looping_ = false;
        if (player_ != null) {
            player_.cancel();
            player_ = null;
        }
    }

    /**
     * Writes the samples, without a header, to the named file.
     */
    public void saveAdc(String fileName) {
        FileOutputStream out = new FileOutputStream(fileName);
        try {
            StreamTools.feed(SampleStreamTools.toHeaderlessFormat(new AdcUtt2SampleStream(utt_)), out);
        } finally {
            // The file is closed even when feeding the samples fails.
            out.close();
        }
    }
}
