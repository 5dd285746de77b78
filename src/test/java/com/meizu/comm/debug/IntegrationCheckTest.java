/*
 * Tests the integration check end to end under Robolectric, judging each run by the static
 * IntegrationChecker.checkPassed flag and by the Android log lines it writes. One test runs the
 * check through MZAdsDebugger.startCheck. One runs CheckerService by hand. One runs CheckerService
 * with an asset manager whose open always fails. setUp clears the pass flag, the
 * missing-permission list and the captured log so one test's run doesn't show in the next.
 */
package com.meizu.comm.debug;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.res.AssetManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLog;

import java.io.IOException;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.mockito.ArgumentMatchers.anyString;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;
import static org.robolectric.Shadows.shadowOf;

/**
 * The whole check, as an app starts it and as the check service. Each waits the check's
 * 30 s by design.
 */
@RunWith(RobolectricTestRunner.class)
public class IntegrationCheckTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        IntegrationChecker.checkPassed = false;
        PermissionCheckResult.missingRequiredPermissions.clear();
        ShadowLog.clear();
    }

    /**
     * Joins every captured log message, one per line, so tests can search with contains whatever
     * the tag or level.
     */
    static String log() {
        StringBuilder sb = new StringBuilder();
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            sb.append(item.msg).append('\n');
        }
        return sb.toString();
    }

    static void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
        // The deadline is 60 s, polled every 100 ms. On timeout it returns silently, so each test
        // asserts its condition again afterwards.
        long end = System.currentTimeMillis() + 60_000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            Thread.sleep(100);
        }
    }

    @Test
    public void startCheckScansEveryVendorAndPasses() throws Exception {
        MZAdsDebugger.initialize(app);
        MZAdsDebugger.startCheck();
        waitFor(() -> IntegrationChecker.checkPassed);

        String log = log();
        assertTrue(IntegrationChecker.checkPassed);
        // The expected lines are: the app name "Back end", the check config loaded, two vendors
        // checked successfully, the support-library check failing, required permissions reported,
        // and all check tasks done.
        assertTrue(log.contains("应用名称：Back end"));
        assertTrue(log.contains("检测配置加载成功！"));
        assertTrue(log.contains("广告商（CoreAds）检测成功！"));
        assertTrue(log.contains("广告商（Mintegral）检测成功！"));
        // A failed support-library check is expected here, and it still leaves checkPassed set.
        assertTrue(log.contains("Android Support库接入校验失败！"));
        assertTrue(log.contains("必需权限接入成功："));
        assertTrue(log.contains("所有接入检测任务均已完成！"));
    }

    @Test
    public void checkerServiceRunsInForegroundUntilTheCheckPassed() throws Exception {
        // The app declares its label as a literal string, not a string resource.
        ApplicationInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo;
        // With labelRes 0 and nonLocalizedLabel set, the app's loaded label is the literal string,
        // which the log must show as the app name.
        info.labelRes = 0;
        info.nonLocalizedLabel = "Back end";
        MZAdsDebugger.initialize(app);
        ServiceController<CheckerService> controller =
                Robolectric.buildService(CheckerService.class, new Intent(app, CheckerService.class)).create();
        // create alone already puts the service in the foreground with a notification, before any
        // start command.
        assertNotNull(shadowOf(controller.get()).getLastForegroundNotification());

        controller.startCommand(0, 1);
        waitFor(() -> shadowOf(controller.get()).isStoppedBySelf());

        assertTrue(shadowOf(controller.get()).isStoppedBySelf());
        assertTrue(IntegrationChecker.checkPassed);
        assertTrue(log().contains("应用名称：Back end"));
        assertTrue(log().contains("所有接入检测任务均已完成！"));
    }

    @Test
    public void checkerServiceStopsWhenTheCheckConfigIsMissing() throws Exception {
        // open throws IOException for any asset name, so loading the check config fails.
        AssetManager assets = mock(AssetManager.class);
        when(assets.open(anyString())).thenThrow(new IOException("gone"));
        CheckRulesTest.initializeWith(app, assets);
        ServiceController<CheckerService> controller =
                Robolectric.buildService(CheckerService.class, new Intent(app, CheckerService.class)).create();
        controller.startCommand(0, 1);
        waitFor(() -> shadowOf(controller.get()).isStoppedBySelf());

        assertTrue(shadowOf(controller.get()).isStoppedBySelf());
        // The service still stops itself even though the check never passed, and the log carries
        // the config-load-failure line.
        assertFalse(IntegrationChecker.checkPassed);
        assertTrue(log().contains("检测配置加载异常，检测终止！！！"));
    }
}
