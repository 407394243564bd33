package com.talmezo.fluencyflex.gui.document;

import static org.junit.Assert.assertEquals;

import com.talmezo.fluencyflex.LocalApp;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * A job whose dictator delegated its signature to the user, rejected from the sign screen, goes
 * back to that dictator. A class of its own: the app keeps its managers in statics, so a job
 * returned by another test in the same JVM could be sent again here.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = SignDocumentTest.ShadowRunningJobScheduler.class)
public class RejectDelegatedDocumentTest {

    @Test
    public void rejectedDelegatedJobGoesBackToItsDictator() throws Exception {
        try (LocalApp local = new LocalApp()) {
            // Dana Duo delegated the signature of Jane Doe's job 1003 to this user, who finds it among the delegated jobs.
            RejectDocumentTest.reject(local.servers, "dr.kildare", "blue-ward", "not my patient");
            assertEquals(List.of("1003 REJECT_TO_ORIGINAL_SIGNER"), local.servers.state.returns);
            assertEquals("REJECTED_TO_ORIG_SIGNER", local.servers.state.job("1003").state);
        }
    }
}
