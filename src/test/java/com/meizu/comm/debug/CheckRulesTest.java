/*
 * Tests the debug checker's rules: AdSourceReport's checks of AdResource entries, the sorting of
 * missing permissions into PermissionCheckResult's static sets, ConfigLoader reading vendor files
 * through a mocked AssetManager, SupportLibraryChecker and DebugLog's splitting of long messages.
 * setUp re-initializes MZAdsDebugger on the Robolectric app and clears the static permission sets
 * and the captured log, since these persist between tests.
 */
package com.meizu.comm.debug;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.AssetManager;
import android.util.Log;

import com.meizu.comm.debug.bean.AdResource;
import com.meizu.comm.debug.bean.CheckConfig;
import com.meizu.comm.debug.bean.Pair;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.mockito.ArgumentMatchers.anyString;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

@RunWith(RobolectricTestRunner.class)
public class CheckRulesTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        MZAdsDebugger.initialize(app);
        PermissionCheckResult.missingRequiredPermissions.clear();
        PermissionCheckResult.missingRecommendedPermissions.clear();
        ShadowLog.clear();
    }

    /** Initializes the checker on the app, with its assets read from assets. */
    static void initializeWith(Application app, AssetManager assets) {
        // The wrapper returns itself as its application context, so the substitute assets are
        // reached whether the checker reads them from the context or from its application context.
        MZAdsDebugger.initialize(new ContextWrapper(app) {
            @Override
            public AssetManager getAssets() {
                return assets;
            }

            @Override
            public Context getApplicationContext() {
                return this;
            }
        });
    }

    private static CheckConfig vendor(String name) {
        // The lookup by vendor("CoreAds") in a later test needs a new instance built this way to
        // match the loader's map key.
        CheckConfig config = new CheckConfig();
        config.setName(name);
        config.setTaskName(name);
        return config;
    }

    private static AdResource pack(String type) {
        AdResource resource = new AdResource();
        resource.setType(type);
        // The package name prefixes resource names in the report, as in the expected
        // R.layout.gone_view entry.
        resource.setPackageName("com.meizu.ads.plugins.mintegral");
        return resource;
    }

    private static String check(AdResource resource) {
        // Checks one resource under a vendor named V and returns the report's log text.
        return new AdSourceReport(vendor("V"), Collections.singletonList(resource)).checkResources().getLog();
    }

    @Test
    public void eachMissingPieceIsReported() {
        AdResource resource = pack(AdResource.TYPE_AAR);
        // Each list mixes entries that exist in the test app with ones that do not; only the
        // absent ones may be reported.
        resource.setClassesList(Arrays.asList("com.meizu.ads.plugins.mintegral.R.class", "com.example.Gone.class"));
        resource.setAssetsList(Arrays.asList("mzdebugsettings/mintegral.json", "gone.txt"));
        resource.setResList(Arrays.asList(new Pair<>("layout", "mintegral_loading_view"), new Pair<>("layout", "gone_view")));
        resource.setServiceList(Arrays.asList("com.meizu.comm.debug.CheckerService", "com.example.GoneService"));
        resource.setActivityList(Collections.singletonList("com.example.GoneActivity"));
        resource.setReceiverList(Collections.singletonList("com.example.GoneReceiver"));
        resource.setProviderList(Collections.singletonList(new Pair<>("com.example.GoneProvider", "auth")));

        String log = check(resource);

        assertTrue(log.contains("广告商（V）检测失败！！"));
        assertTrue(log.contains("缺少以下AndroidManifest声明"));
        for (String missing : Arrays.asList("com.example.GoneActivity", "com.example.GoneService",
                "com.example.GoneReceiver", "com.example.GoneProvider", "com.example.Gone.class", "gone.txt",
                "com.meizu.ads.plugins.mintegral.R.layout.gone_view")) {
            // Each missing entry is expected on its own line, indented by eight spaces.
            assertTrue(missing, log.contains("        " + missing + "\n"));
        }
        // Entries that exist, such as CheckerService and the mintegral_loading_view layout, must
        // not appear anywhere in the log.
        assertFalse(log.contains("CheckerService"));
        assertFalse(log.contains("mintegral_loading_view"));
    }

    @Test
    public void jarPackageSkipsResourcesAndIgnoredClassesDoNotFail() {
        // For a JAR package the missing layout is not checked, and the absent BuildConfig class is
        // ignored, so the check succeeds.
        AdResource resource = pack(AdResource.TYPE_JAR);
        resource.setResList(Collections.singletonList(new Pair<>("layout", "gone_view")));
        resource.setClassesList(Collections.singletonList("com.meizu.ads.plugins.mintegral.BuildConfig.class"));

        assertTrue(check(resource).contains("广告商（V）检测成功！"));
    }

    @Test
    public void missingPermissionsAreSortedButDoNotFail() {
        AdResource resource = pack(AdResource.TYPE_JAR);
        // INTERNET is granted, READ_PHONE_STATE is missing and sorted as required, CAMERA is
        // missing and sorted as recommended; the check still succeeds.
        resource.setPermissionList(Arrays.asList(Manifest.permission.INTERNET,
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.CAMERA));

        assertTrue(check(resource).contains("广告商（V）检测成功！"));
        assertEquals(Collections.singleton(Manifest.permission.READ_PHONE_STATE), PermissionCheckResult.missingRequiredPermissions);
        assertEquals(Collections.singleton(Manifest.permission.CAMERA), PermissionCheckResult.missingRecommendedPermissions);
    }

    @Test
    public void vendorWithAnUnreadablePackageFileLoadsIncomplete() throws Exception {
        final AssetManager real = app.getAssets();
        AssetManager assets = mock(AssetManager.class);
        // The index lists three package files: bad.json is served as truncated JSON, while
        // core_ads.json and gone.json fall through to the real assets, where only the first is
        // expected to load.
        when(assets.open(anyString())).thenAnswer(call -> {
            String path = call.getArgument(0);
            if (path.equals("mzdebugsettings/mz_ads_debug_configs.json")) {
                String json = "{\"data\":[{\"name\":\"CoreAds\",\"configList\":[\"core_ads.json\",\"gone.json\",\"bad.json\"]}]}";
                return new ByteArrayInputStream(json.getBytes(StandardCharsets.UTF_8));
            }
            if (path.equals("mzdebugsettings/bad.json")) {
                return new ByteArrayInputStream("{\"resList\":[".getBytes(StandardCharsets.UTF_8));
            }
            return real.open(path);
        });
        initializeWith(app, assets);

        ConfigLoader loader = new ConfigLoader();
        CheckReport report = loader.loadConfig();

        String log = report.getLog();
        assertTrue(log.contains("资源包（core_ads.json）配置文件加载成功！"));
        assertTrue(log.contains("资源包（gone.json）配置文件加载失败！！"));
        assertTrue(log.contains("资源包（bad.json）配置文件加载失败！！"));
        // The vendor is reported incomplete, yet the one file that loaded is kept and the report
        // still passes.
        assertTrue(log.contains("广告商CoreAds的配置文件加载失败：资源包配置文件加载不完整！"));
        List<AdResource> loaded = loader.getResourceMap().get(vendor("CoreAds"));
        assertEquals(1, loaded.size());
        assertTrue(report.isPassed());
    }

    @Test
    public void supportLibraryCheckFailsWithoutTheLibrary() {
        // In this setup the support library check fails with its failure line.
        CheckReport report = new SupportLibraryChecker().checkSupportLibrary();

        assertFalse(report.isPassed());
        assertTrue(report.getLog().contains("Android Support库接入校验失败！"));
    }

    @Test
    public void longMessagesAreSplitInto4096CharChunks() {
        // 9000 characters split into chunks of 4096, 4096 and 808, each logged at error level
        // under MZ_ADS_DEBUG[n] for chunk n.
        char[] chars = new char[9000];
        Arrays.fill(chars, 'x');
        DebugLog.errorTagged("T", new String(chars));
        DebugLog.errorTagged("T", "short");

        List<ShadowLog.LogItem> logs = ShadowLog.getLogs();
        assertEquals(4, logs.size());
        assertEquals("MZ_ADS_DEBUG[1]", logs.get(0).tag);
        assertEquals(4096, logs.get(0).msg.length());
        assertEquals(4096, logs.get(1).msg.length());
        assertEquals("MZ_ADS_DEBUG[3]", logs.get(2).tag);
        assertEquals(808, logs.get(2).msg.length());
        assertEquals(Log.ERROR, logs.get(2).type);
        // A short message is logged once under its own tag, making four entries in all.
        assertEquals("T", logs.get(3).tag);
    }
}
