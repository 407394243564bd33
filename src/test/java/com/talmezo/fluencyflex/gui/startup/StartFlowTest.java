/*
 * Launches SplashScreenActivity under Robolectric, waits until it either shows its Sign in button
 * or finishes, and then follows the started intents to the next screen. The first test attaches a
 * logback appender to the root logger, collecting each event as "logger: message", and checks the
 * startup version lines. It then clears the first-time flag in the preference manager, so a second
 * splash goes straight to MhaLoginActivity. The second test pauses and resumes the splash before
 * it chooses, then counts the login intents.
 */
package com.talmezo.fluencyflex.gui.startup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.Button;

import com.talmezo.fluencyflex.DependencyInjectionDelegate;
import com.talmezo.fluencyflex.R;
import com.talmezo.mobile.MMMobile;

import ch.qos.logback.classic.Logger;
import ch.qos.logback.classic.spi.ILoggingEvent;
import ch.qos.logback.core.AppenderBase;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.slf4j.LoggerFactory;

/**
 * The app from its launcher: the splash sets up the speech SDK (the native engine loads for real and its
 * versions are logged, also through the engine's own log); a first run offers Sign in / Register and Sign in
 * goes on to the region choice; a returning user goes straight to the login form.
 */
@RunWith(RobolectricTestRunner.class)
public class StartFlowTest {

    /** Starts the splash and waits for its startup task (2 s on a worker thread) to choose. */
    private SplashScreenActivity startSplash() throws InterruptedException {
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        // Polls up to 100 × 100 ms = 10 s and stops once the Sign in button exists (first run) or
        // the splash is finishing (it moved on). Idling the main looper each round lets results
        // posted by the worker thread run.
        for (int i = 0; i < 100 && splash.findViewById(R.id.splash_login_button) == null && !splash.isFinishing(); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return splash;
    }

    @Test
    public void firstRunSignInOpensRegionChoiceAndReturningUserGetsLoginForm() throws Exception {
        // The list is copy-on-write because the appender may be called from the splash's worker
        // thread while the test thread reads the list.
        List<String> logged = new CopyOnWriteArrayList<>();
        AppenderBase<ILoggingEvent> appender = new AppenderBase<ILoggingEvent>() {
            @Override
            protected void append(ILoggingEvent event) {
                logged.add(event.getLoggerName() + ": " + event.getFormattedMessage());
            }
        };
        // Logback hands events only to started appenders. ROOT receives events from every logger,
        // so the CdsSetup and CaptureLogger lines arrive here.
        appender.start();
        ((Logger) LoggerFactory.getLogger("ROOT")).addAppender(appender);

        SplashScreenActivity splash = startSplash();
        assertTrue(logged.toString(), logged.contains("CdsSetup: AMCC version: 0.1.0 (native stand-in)"));
        assertTrue(logged.toString(), logged.contains("CaptureLogger: XCalibur version: 0.1.0 (native stand-in)"));
        assertTrue(logged.toString(), logged.contains("CaptureLogger: Android-SDK version: " + MMMobile.getVersion()));
        assertNotNull(splash.findViewById(R.id.splash_register_button));
        ((Button) splash.findViewById(R.id.splash_login_button)).performClick();
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(ChooseRegionAndIdentity.class.getName(), next.getComponent().getClassName());
        ChooseRegionAndIdentity region = Robolectric.buildActivity(ChooseRegionAndIdentity.class, next).setup().get();
        assertNotNull(region.findViewById(R.id.searchableSpinner));

        // With the first-time flag cleared, the next splash skips the Sign in / Register choice,
        // and startSplash returns once the splash finishes.
        DependencyInjectionDelegate.getDataAccessComponent().preferenceManager().setIsFirstTimeLogin(false);
        splash = startSplash();
        next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MhaLoginActivity.class.getName(), next.getComponent().getClassName());
        MhaLoginActivity login = Robolectric.buildActivity(MhaLoginActivity.class, next).setup().get();
        assertNotNull(login.findViewById(R.id.mha_login_username));
        assertNotNull(login.findViewById(R.id.mha_login_password));
        assertNotNull(login.findViewById(R.id.mha_login_sign_in_button));
    }

    @Test
    public void returningUserWhoLeavesDuringTheSplashAndComesBackGetsOneLoginForm() throws Exception {
        DependencyInjectionDelegate.getDataAccessComponent().preferenceManager().setIsFirstTimeLogin(false);
        ActivityController<SplashScreenActivity> controller = Robolectric.buildActivity(SplashScreenActivity.class).setup();
        // Leaving and coming back while the splash is still waiting. After the splash finishes,
        // one extra second of waiting lets any late duplicate start arrive before the count.
        controller.pause().stop().restart().resume();
        SplashScreenActivity splash = controller.get();
        for (int i = 0; i < 100 && !splash.isFinishing(); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        Thread.sleep(1000);
        shadowOf(Looper.getMainLooper()).idle();
        int logins = 0;
        // getNextStartedActivity removes each intent it returns, so this loop drains the queue and
        // counts every MhaLoginActivity start.
        for (Intent next; (next = shadowOf(splash).getNextStartedActivity()) != null; ) {
            if (MhaLoginActivity.class.getName().equals(next.getComponent().getClassName())) {
                logins++;
            }
        }
        assertEquals(1, logins);
    }
}
