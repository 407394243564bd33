/*
 * Checks whether local speech recognition is allowed on a device model with no benchmark entry,
 * where the outcome rests on the reported architecture and total memory alone.
 */
package com.talmezo.mobile;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class MMLocalSpeechRecognitionSupportCheckerTest {

    private static boolean supported(final String arch, final long memoryMb) {
        Context context = RuntimeEnvironment.getApplication();
        // Overrides the arch, model and memory getters so that each case feeds the checker its own
        // values.
        DeviceInfo device = new DeviceInfo(context) {
            @Override
            String getArch() { return arch; }

            @Override
            String getDeviceModel() { return "Unbenchmarked Phone"; }

            @Override
            long getTotalMemoryMb() { return memoryMb; }
        };
        return new MMLocalSpeechRecognitionSupportChecker(new BenchmarkData(context), device).isLocalSpeechRecognitionSupported();
    }

    @Test
    public void anUnbenchmarked64BitArmDeviceNeedsThreeGigabytes() {
        assertTrue(supported("aarch64", 4000));
        // 2000 MB falls below the limit, and 8000 MB on 32-bit armv7l is still refused, so both
        // conditions must hold.
        assertFalse(supported("aarch64", 2000));
        assertFalse(supported("armv7l", 8000));
    }
}
