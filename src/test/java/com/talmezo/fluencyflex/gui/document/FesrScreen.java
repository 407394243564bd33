package com.talmezo.fluencyflex.gui.document;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.gson.Gson;
import com.talmezo.fluencyflex.R;
import com.talmezo.fluencyflex.gui.navigation.NavActivity;
import com.talmezo.fluencyflex.gui.patient.SavedPatientFragment;

import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import rx.plugins.RxJavaHooks;
import rx.schedulers.Schedulers;

/**
 * Live-recognition dictation driven from its screens on the stand-ins: a new document for a
 * patient opens FESRDictationActivity, which connects to the (native stand-in's) speech server;
 * its editor page (assets/index.html with editor.js) runs in the WebView stand-in. Tests using it
 * call RxJavaHooks.reset() after.
 */
public final class FesrScreen {

    private FesrScreen() {
    }

    /**
     * From the signed-in nav screen: the patient found by name gets a new document, which opens
     * in the live-recognition screen once it is connected and has its session.
     */
    public static ActivityController<FESRDictationActivity> openNewDocument(NavActivity nav, String patient) throws InterruptedException {
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            // screens started before this one are not followed
        }
        nav.onNavigationDrawerItemSelected(R.string.title_patients);
        shadowOf(Looper.getMainLooper()).idle();
        ((SavedPatientFragment) nav.getSupportFragmentManager().findFragmentById(R.id.container)).onQueryTextSubmit(patient);
        NewDocumentActivity form = Robolectric.buildActivity(NewDocumentActivity.class, next(nav)).setup().get();
        Intent[] opened = new Intent[1];
        await("the document was not created", () -> {
            shadowOf(form).clickMenuItem(R.id.action_create_a_document);
            opened[0] = shadowOf(form).getNextStartedActivity();
            return opened[0] != null;
        });
        assertEquals(FESRDictationActivity.class.getName(), opened[0].getComponent().getClassName());

        // The screen connects to the speech server when it hears of the network (the system's
        // connectivity broadcast) and meanwhile creates its session; the session work waits for
        // the connection here, as it does when connecting takes no time.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        CountDownLatch connected = new CountDownLatch(1);
        ExecutorService computation = Executors.newCachedThreadPool();
        RxJavaHooks.setOnComputationScheduler(scheduler -> Schedulers.from(task -> computation.execute(() -> {
            try {
                connected.await();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            task.run();
        })));
        ActivityController<FESRDictationActivity> screen = Robolectric.buildActivity(FESRDictationActivity.class, opened[0]).setup();
        FESRDictationActivity fesr = screen.get();
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        await("not connected", () -> "FESR Connection restored".equals(ShadowToast.getTextOfLatestToast()));
        connected.countDown();
        WebView editor = fesr.findViewById(R.id.fesr_web_view);
        awaitPageText(editor, "the editor shows no document", text -> !text.isEmpty());
        await("the session is not ready", () -> fesr.findViewById(R.id.fesr_record_button).isEnabled());
        return screen;
    }

    /** Taps record, waits for the recording to start, and taps it again to pause. */
    public static void dictate(FESRDictationActivity fesr) throws InterruptedException {
        AudioMeterButton record = fesr.findViewById(R.id.fesr_record_button);
        record.performClick();
        // A tap that comes while the session is still settling is dropped: tap again, as a user would.
        for (int i = 0; i < 100 && !(record.isEnabled() && fesr.captureHelper.isRecording()); i++) {
            idle(50);
        }
        if (!fesr.captureHelper.isRecording()) {
            record.performClick();
        }
        await("not recording", () -> record.isEnabled() && fesr.captureHelper.isRecording());
        idle(300);
        record.performClick();
    }

    /** Picks the normal in the normals list shown and inserts it. */
    public static void pickNormal(FESRDictationActivity fesr, String name) throws InterruptedException {
        View[] row = new View[1];
        await("no normals list", () -> {
            for (Fragment fragment : fesr.getSupportFragmentManager().getFragments()) {
                if (fragment instanceof FESRNormalsListDialogFragment && ((FESRNormalsListDialogFragment) fragment).getDialog() != null) {
                    row[0] = find(((FESRNormalsListDialogFragment) fragment).getDialog().getWindow().getDecorView(), name);
                }
            }
            return row[0] != null;
        });
        row[0].performClick();
        idle(100);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
    }

    /** Waits until the editor page's text, as the screen reads it (getCurrentTextInBrowser), meets done. */
    public static String awaitPageText(WebView page, String failure, Predicate<String> done) throws InterruptedException {
        String[] text = {null};
        boolean[] asked = {false};
        for (int i = 0; i < 400 && (text[0] == null || !done.test(text[0])); i++) {
            if (!asked[0]) {
                asked[0] = true;
                page.evaluateJavascript("getCurrentTextInBrowser()", value -> {
                    text[0] = new Gson().fromJson(value, String.class);
                    asked[0] = false;
                });
            }
            idle(50);
        }
        assertTrue(failure + ": " + text[0], text[0] != null && done.test(text[0]));
        return text[0];
    }

    public static View find(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    public static Intent next(Activity activity) throws InterruptedException {
        Intent[] next = new Intent[1];
        await("nothing was opened", () -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    public static void idle(int millis) throws InterruptedException {
        for (int i = 0; i < millis / 50; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    public static void await(String failure, BooleanSupplier done) throws InterruptedException {
        boolean met = done.getAsBoolean();
        for (int i = 0; i < 400 && !met; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            met = done.getAsBoolean();
        }
        assertTrue(failure, met);
    }
}
