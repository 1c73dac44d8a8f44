/*
 * Tests Update's version check and APK download against a local BucketServer. checkWithConfig
 * serves a JSON config, points Update at it and runs the check. The tests then compare native
 * calls: the full chain for a complete config, and only the first call when the native side
 * declines or the config is incomplete, empty or absent. download starts a download and waits for
 * its progress dialog to close. The install tests check the cached file, the recorded URL and the
 * install intent, including the path that first asks for permission to install from unknown
 * sources.
 */
package com.welsavio.strategylegion2;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.provider.Settings;

import com.welsavio.strategylegion2.nativecore.BucketServer;
import com.welsavio.strategylegion2.nativecore.ShadowNativeCore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class UpdateTest extends GameTestBase {
    /**
     * Holds all four fields the check reads: min_version 3 is expected as 107:3:, update_force 1
     * as 108:1:, and the two URLs as the 109 and 110 records.
     */
    private static final String CONFIG = "{\"min_version\":3,\"update_force\":1,\"update_web\":\"http://127.0.0.1/w\",\"update_apk\":\"http://127.0.0.1/a.apk\"}";
    /**
     * The bytes only have to arrive intact; nothing parses them as a package.
     */
    private static final byte[] APK = "PK-not-really-an-apk".getBytes(StandardCharsets.UTF_8);
    private BucketServer files;

    @Before
    public void server() throws Exception {
        // A new server for each test always holds the APK, and checkWithConfig adds the config
        // only when one is given.
        files = new BucketServer();
        files.put("/apk/strategylegion.apk", APK);
    }

    @After
    public void stopServer() {
        files.close();
    }

    private void checkWithConfig(String config, boolean updates) throws InterruptedException {
        if (config != null) {
            files.put("/config.json", config.getBytes(StandardCharsets.UTF_8));
        }
        // A null config leaves /config.json unserved, yet Update is still pointed at that path.
        Update.set_oss_url(files.url() + "/config.json");
        Update.check_min_version();
        // The fetch runs off the test thread, so the sleep gives it time before idle runs what it
        // posted. When an update is expected, waitFor then holds until the final 106 record
        // appears.
        Thread.sleep(500);
        idle();
        if (updates) {
            waitFor(() -> !nativeCallsOf(106).isEmpty());
        }
    }

    @Test
    public void updateConfigReachesTheNativeSide() throws Exception {
        checkWithConfig(CONFIG, true);
        assertEquals(Arrays.asList("105:0:", "107:3:", "108:1:", "109:0:http://127.0.0.1/w", "110:0:http://127.0.0.1/a.apk", "106:0:"), nativeCalls());

        ShadowNativeCore.clear();
        // A second check in the same process is expected to make no native calls at all.
        Update.check_min_version();
        assertTrue(nativeCalls().isEmpty());
    }

    @Test
    public void noFetchOrNothingSentForBadConfigs() throws Exception {
        // With call 105 answered 2, the check is expected to stop after that call and fetch
        // nothing.
        ShadowNativeCore.answer(105, 2);
        checkWithConfig(CONFIG, false);
        assertEquals(Arrays.asList("105:0:"), nativeCalls());

        // Each case starts from fresh state and a new empty server, so the previous case's config
        // cannot be served again.
        for (String config : Arrays.asList("{\"min_version\":3,\"update_force\":1,\"update_web\":\"w\"}", "", null)) {
            freshProcess();
            files.close();
            files = new BucketServer();
            checkWithConfig(config, false);
            assertEquals(Arrays.asList("105:0:"), nativeCalls());
        }

        // After the reset no set_oss_url is made, and the check should still produce only the 105
        // record.
        freshProcess();
        Update.check_min_version();
        Thread.sleep(200);
        idle();
        assertEquals(Arrays.asList("105:0:"), nativeCalls());
    }

    private void download(String url) throws InterruptedException {
        Update.downLoadFile(url);
        idle();
        ProgressDialog progress = null;
        // The last ProgressDialog shown is taken as the one this download opened.
        for (android.app.Dialog shown : ShadowDialog.getShownDialogs()) {
            progress = shown instanceof ProgressDialog ? (ProgressDialog) shown : progress;
        }
        assertEquals("下载中…", String.valueOf(shadowOf(progress).getMessage()));
        // This copy is never reassigned, because the lambda passed to waitFor may capture only
        // effectively final locals.
        ProgressDialog shownProgress = progress;
        waitFor(() -> !shownProgress.isShowing());
        assertFalse(shownProgress.isShowing());
    }

    @Test
    public void downloadedUpdateIsInstalled() throws Exception {
        shadowOf(game.getPackageManager()).setCanRequestPackageInstalls(true);
        String url = files.url() + "/apk/strategylegion.apk";
        download(url);
        waitFor(() -> shadowOf(game.getApplication()).peekNextStartedActivity() != null);

        // The cached file should hold the served bytes, and update_read the URL they came from.
        File apk = new File(game.getCacheDir(), "strategylegion_updata.apk");
        assertArrayEquals(APK, Files.readAllBytes(apk.toPath()));
        assertEquals(url, new String(Files.readAllBytes(new File(game.getCacheDir(), "update_read").toPath()), StandardCharsets.UTF_8));
        Intent install = shadowOf(game.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("content", install.getData().getScheme());
        assertEquals("com.welsavio.strategylegion2.fileProvider", install.getData().getAuthority());
        assertEquals("application/vnd.android.package-archive", install.getType());

        // the same URL again installs without downloading
        files.close();
        // With the server closed, this second install can only come from the cached file matched
        // through update_read.
        download(url);
        waitFor(() -> shadowOf(game.getApplication()).peekNextStartedActivity() != null);
        assertNotNull(shadowOf(game.getApplication()).getNextStartedActivity());
    }

    @Test
    public void installWaitsForThePermission() throws Exception {
        // Without install permission the download ends in a dialog instead of an install intent.
        // Its settings button asks for MANAGE_UNKNOWN_APP_SOURCES with INSTALL_PERMISS_CODE, and
        // an OK result after granting starts the install.
        shadowOf(game.getPackageManager()).setCanRequestPackageInstalls(false);
        download(files.url() + "/apk/strategylegion.apk");
        waitFor(() -> dialogTitled("提示") != null);
        assertNull(shadowOf(game.getApplication()).getNextStartedActivity());

        press(dialogTitled("提示"), "设置");
        ShadowActivity.IntentForResult asked = shadowOf(game).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, asked.intent.getAction());
        assertEquals(Update.INSTALL_PERMISS_CODE, asked.requestCode);

        shadowOf(game.getPackageManager()).setCanRequestPackageInstalls(true);
        shadowOf(game).receiveResult(asked.intent, Activity.RESULT_OK, null);
        Intent install = shadowOf(game).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
    }

    @Test
    public void failedDownloadClosesTheProgressAndLeavesNoRecord() throws Exception {
        // A path the server lacks still closes the progress dialog, which download itself asserts,
        // and must not write update_read.
        download(files.url() + "/apk/missing.apk");
        assertFalse(new File(game.getCacheDir(), "update_read").exists());
    }
}
