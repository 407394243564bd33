package com.atlassian.jconnect.droid.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.talmezo.fluencyflex.LocalApp;
import com.talmezo.fluencyflex.gui.feedback.FeedbackFragment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RemoteFeedbackServiceExtended1Test {

    @Test
    public void createFeedbackPostsASuggestionAndBroadcastsItsTicket() throws Exception {
        try (LocalApp local = new LocalApp()) {
            Application application = RuntimeEnvironment.getApplication();
            final List<String> tickets = new ArrayList<>();
            LocalBroadcastManager.getInstance(application).registerReceiver(new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    tickets.add(intent.getStringExtra("ticket"));
                }
            }, new IntentFilter(FeedbackFragment.FEEDBACK_SUCCESSFUL));
            RemoteFeedbackServiceExtended1 service = Robolectric.setupService(RemoteFeedbackServiceExtended1.class);

            service.createFeedback("The editor froze while I dictated the plan", Collections.<FeedbackAttachment>emptyList());

            String request = local.servers.state.jiraConnectRequests.poll(20, TimeUnit.SECONDS);
            assertTrue(request, request.contains("\"type\":\"Suggestion\""));
            assertTrue(request, request.contains("\"summary\":\"The editor froze while I dictated t...\""));
            // the upload task reports the created issue on the main thread
            for (int i = 0; i < 400 && tickets.isEmpty(); i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
            }
            assertEquals(Collections.singletonList("FC-2"), tickets);
        }
    }
}
