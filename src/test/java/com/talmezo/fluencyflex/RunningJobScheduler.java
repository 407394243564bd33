/*
 * Makes work enqueued for a JobIntentService run at once instead of waiting for a scheduled job.
 * Each enqueue posts a task to the main looper. That task finds or creates the service for the
 * job's class and passes the work item's intent to its onHandleWork by reflection, while the job
 * still goes on to the parent scheduler's records. The work runs only when the main looper is
 * idled.
 */
package com.talmezo.fluencyflex;

import android.app.Service;
import android.app.job.JobInfo;
import android.app.job.JobWorkItem;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import androidx.core.app.JobIntentService;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowJobScheduler;

/**
 * A job scheduler that hands the work enqueued for a JobIntentService to it at once, on the main
 * thread, one service instance per class.
 */
@Implements(className = "android.app.JobSchedulerImpl", isInAndroidSdk = false)
public class RunningJobScheduler extends ShadowJobScheduler.ShadowJobSchedulerImpl {

    /**
     * Keyed by class name, so later enqueues for the same service reuse the instance set up by the
     * first one.
     */
    private final Map<String, Service> services = new HashMap<>();

    @Implementation
    @Override
    public int enqueue(JobInfo job, JobWorkItem work) {
        new Handler(Looper.getMainLooper()).post(() -> {
            try {
                Class<? extends JobIntentService> type = Class.forName(job.getService().getClassName()).asSubclass(JobIntentService.class);
                Service service = services.get(type.getName());
                if (service == null) {
                    service = Robolectric.setupService(type);
                    services.put(type.getName(), service);
                }
                // getDeclaredMethod looks only at the job's own class, so onHandleWork must be
                // declared there; otherwise the NoSuchMethodException ends up wrapped in an
                // IllegalStateException.
                Method onHandleWork = type.getDeclaredMethod("onHandleWork", Intent.class);
                onHandleWork.setAccessible(true);
                onHandleWork.invoke(service, work.getIntent());
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        });
        return super.enqueue(job, work);
    }
}
