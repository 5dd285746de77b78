/*
 * Runs the integration check twice under Robolectric and prints its progress to stdout. The first
 * run goes through MZAdsDebugger as an app would start it. The second builds and starts
 * CheckerService by hand. Each run is bounded by waitFor rather than asserted.
 */
package com.meizu.comm.debug;

import android.app.Application;
import android.content.Intent;
import android.content.pm.Signature;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLog;

import static org.robolectric.Shadows.shadowOf;

/**
 * Example, not a test: the integration check started as an app would, then the check service.
 * The check waits 30 s before it starts, by design.
 */
@RunWith(RobolectricTestRunner.class)
public class CheckerExample {

    @Test
    public void run() throws Exception {
        // Echoes every android.util.Log call to stdout, so the check's log lines show while it
        // runs.
        ShadowLog.stream = System.out;
        Application app = RuntimeEnvironment.getApplication();
        // The host's part: the app is signed.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
                new Signature[]{new Signature("30820122300d06092a864886f70d01010105000382010f00")};

        MZAdsDebugger.initialize(app);
        MZAdsDebugger.startCheck();
        // waitFor also returns at its deadline, so reaching the next line does not mean the check
        // passed.
        waitFor(() -> IntegrationChecker.checkPassed);

        System.out.println("---- CheckerService started ----");
        // checkPassed is static and the first run set it, so clearing it leaves the flag to
        // reflect only the service run.
        IntegrationChecker.checkPassed = false;
        ServiceController<CheckerService> service =
                Robolectric.buildService(CheckerService.class, new Intent(app, CheckerService.class)).create();
        service.startCommand(0, 1);
        // The service is finished once it calls stopSelf, which the shadow records.
        waitFor(() -> shadowOf(service.get()).isStoppedBySelf());
        service.destroy();
    }

    static void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
        // A 90_000 ms deadline polled every 200 ms gives at most about 450 polls.
        long end = System.currentTimeMillis() + 90_000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            Thread.sleep(200);
        }
    }
}
