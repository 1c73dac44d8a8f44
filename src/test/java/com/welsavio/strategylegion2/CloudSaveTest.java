/*
 * Tests cloud saves against a local bucket server and the WeChat login path, driving CloudSave
 * through numbered commands. Before each test, commands 0 to 2 and 5 to 7 set the save directory,
 * save file, zip name, bucket and key pair, and the endpoint is pointed at the local server.
 * Upload (3) and download (4) run in the background and answer with a native call of type 118 or
 * 119. The call is recorded as text such as "118:1:", where 1 means success and 0 failure. The
 * WeChat tests build the intent WeChat would send to WXEntryActivity and check the resulting 117
 * or 100 calls, toasts and session flags.
 */
package com.welsavio.strategylegion2;

import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.opensdk.constants.Build;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.welsavio.strategylegion2.nativecore.BucketServer;
import com.welsavio.strategylegion2.wxapi.WXEntryActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

public class CloudSaveTest extends GameTestBase {
    /**
     * A new local server for each test, closed in stopBucket so the next test can start its own.
     */
    private BucketServer bucket;
    private File saveFile;

    @Before
    public void settings() throws Exception {
        bucket = new BucketServer();
        // OSS_endpoint is static, so it is set again in every test; without it the commands would
        // not reach the local server.
        CloudSave.OSS_endpoint = bucket.url();
        saveFile = new File(game.getFilesDir(), "save.dat");
        // The directory goes in with a trailing slash and matches where saveFile lives, so uploads
        // read, and downloads write, the file the tests touch.
        CloudSave.do_cloudsave_command(0, game.getFilesDir().getPath() + "/");
        CloudSave.do_cloudsave_command(1, "save.dat");
        CloudSave.do_cloudsave_command(2, "save.zip");
        CloudSave.do_cloudsave_command(5, "legion-saves");
        CloudSave.do_cloudsave_command(6, "key-id");
        CloudSave.do_cloudsave_command(7, "key-secret");
        // The WeChat flags are static, so they are cleared here and a login from an earlier test
        // cannot change the answers in this one.
        strategylegion.g_wechat_req_type = 0;
        strategylegion.g_wechat_auth_session_on = 0;
    }

    @After
    public void stopBucket() {
        bucket.close();
    }

    /**
     * Sends the command with an empty argument, then polls for up to 10 seconds until a call of
     * the answer type has been recorded.
     */
    private static void command(int id, int answerType) throws InterruptedException {
        CloudSave.do_cloudsave_command(id, "");
        waitFor(() -> !nativeCallsOf(answerType).isEmpty());
    }

    @Test
    public void uploadThenDownloadRestoresTheSave() throws Exception {
        byte[] saved = "level=7;gold=1200".getBytes(StandardCharsets.UTF_8);
        Files.write(saveFile.toPath(), saved);
        // The upload answers "118:1:": success, with no data.
        command(3, 118);
        assertEquals(Collections.singletonList("118:1:"), nativeCallsOf(118));

        // The local save is overwritten before the download, so the byte check below proves the
        // download restored the uploaded bytes.
        Files.write(saveFile.toPath(), "level=1".getBytes(StandardCharsets.UTF_8));
        command(4, 119);
        assertEquals(Collections.singletonList("119:1:"), nativeCallsOf(119));
        assertArrayEquals(saved, Files.readAllBytes(saveFile.toPath()));
    }

    @Test
    public void uploadFailsWithoutSettingOrSaveFile() throws Exception {
        // A blank bucket name makes both upload and download answer with status 0 rather than
        // throwing.
        CloudSave.do_cloudsave_command(5, "");
        command(3, 118);
        assertEquals(Collections.singletonList("118:0:"), nativeCallsOf(118));
        command(4, 119);
        assertEquals(Collections.singletonList("119:0:"), nativeCallsOf(119));

        CloudSave.do_cloudsave_command(5, "legion-saves");
        // With the settings restored but no save file, the upload must fail as well.
        saveFile.delete();
        CloudSave.OSS_endpoint = bucket.url();
        // The recorded calls are cleared so the next assertion sees only the new answer.
        clearCalls();
        command(3, 118);
        assertEquals(Collections.singletonList("118:0:"), nativeCallsOf(118));
    }

    @Test
    public void downloadOfAMissingZipOrSaveFailsAndKeepsTheSave() throws Exception {
        // The bucket is still empty, so the download fails.
        command(4, 119);
        assertEquals(Collections.singletonList("119:0:"), nativeCallsOf(119));

        byte[] saved = "level=1".getBytes(StandardCharsets.UTF_8);
        Files.write(saveFile.toPath(), saved);
        // This zip holds only other.dat and no save.dat entry, so the download must fail and leave
        // the local bytes as they were.
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(zip)) {
            out.putNextEntry(new ZipEntry("other.dat"));
            out.write(1);
        }
        bucket.put("/legion-saves/save.zip", zip.toByteArray());
        clearCalls();
        command(4, 119);
        assertEquals(Collections.singletonList("119:0:"), nativeCallsOf(119));
        assertArrayEquals(saved, Files.readAllBytes(saveFile.toPath()));
    }

    @Test
    public void secondCommandWhileOneRunsIsRefused() throws Exception {
        Files.write(saveFile.toPath(), new byte[] {1, 2, 3});
        // Marking an operation as running makes a new command refused silently: no call is
        // recorded, and the flag stays 1 because the refusal does not clear it.
        CloudSave.g_cloud_op_session_on = 1;
        CloudSave.do_cloudsave_command(3, "");
        // A fixed sleep is used instead of waitFor because the expected outcome is that no call
        // ever arrives.
        Thread.sleep(300);
        idle();
        assertTrue(nativeCalls().isEmpty());
        assertEquals(1, CloudSave.g_cloud_op_session_on);
    }

    private static void clearCalls() {
        com.welsavio.strategylegion2.nativecore.ShadowNativeCore.clear();
    }

    // --- WeChat login ---

    @Test
    public void wechatLoginSendsAnAuthRequest() {
        // Command 8 has the same effect as android_wechat_login: both flags are set and an intent
        // is started toward the WeChat package.
        CloudSave.do_cloudsave_command(8, "");
        assertEquals(1, strategylegion.g_wechat_req_type);
        assertEquals(1, strategylegion.g_wechat_auth_session_on);
        // Robolectric records the activity start that sendReq makes, so the request's target and
        // scope can be read from it.
        Intent sent = org.robolectric.Shadows.shadowOf(game.getApplication()).getNextStartedActivity();
        assertEquals("com.tencent.mm", sent.getComponent().getPackageName());
        assertEquals("snsapi_userinfo", sent.getStringExtra("_wxapi_sendauth_req_scope"));
    }

    /** WeChat's answer as the WeChat app hands it to WXEntryActivity. */
    private WXEntryActivity answer(BaseResp resp) {
        // The response is written into the bundle as WeChat would send it, then the sender fields
        // are added around it.
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        Intent intent = new Intent(game, WXEntryActivity.class);
        intent.putExtras(bundle);
        String content = "weixin://sendresp?appid=" + strategylegion.WECHAT_APP_ID;
        String appPackage = "com.tencent.mm";
        intent.putExtra("_wxapi_command_type", resp.getType());
        intent.putExtra("wx_token_key", "com.tencent.mm.openapi.token");
        intent.putExtra("_mmessage_content", content);
        intent.putExtra("_mmessage_sdkVersion", Build.SDK_INT);
        intent.putExtra("_mmessage_appPackage", appPackage);
        // The checksum is built from the content, SDK version and package set just above, so
        // changing any of them means changing it too.
        intent.putExtra("_mmessage_checksum", com.welsavio.strategylegion2.appearance.Util.getMD5(
                (content + Build.SDK_INT + appPackage + "mMcShCsTr").substring(1, 9)).getBytes());
        // Only create() is run, then the looper is idled so the activity's posted work finishes
        // before the checks.
        WXEntryActivity activity = Robolectric.buildActivity(WXEntryActivity.class, intent).create().get();
        idle();
        return activity;
    }

    private static SendAuth.Resp auth(int errCode) {
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = errCode;
        // A fixed code lets the test find it in the token URL that is built from it.
        resp.code = "auth-code-1";
        return resp;
    }

    @Test
    public void authAnswerInSessionAsksForTheUserId() throws Exception {
        strategylegion.android_wechat_login();
        // An OK answer during the session finishes the activity, closes the session and puts the
        // code into the token URL.
        assertTrue(answer(auth(BaseResp.ErrCode.ERR_OK)).isFinishing());
        assertEquals(0, strategylegion.g_wechat_auth_session_on);
        assertTrue(CloudSave.g_wechat_url_str.contains("code=auth-code-1"));
        // the public token host is out of reach here: no reply
        waitFor(() -> !nativeCallsOf(117).isEmpty());
        assertEquals(Collections.singletonList("117:0:"), nativeCallsOf(117));
    }

    @Test
    public void failedOrLateAuthAnswers() throws Exception {
        strategylegion.android_wechat_login();
        // A cancelled authorization answers 117:0 at once and shows a hint toast.
        assertTrue(answer(auth(BaseResp.ErrCode.ERR_USER_CANCEL)).isFinishing());
        assertEquals(Collections.singletonList("117:0:"), nativeCallsOf(117));
        assertEquals("授权失败，可尝试先启动微信再授权", ShadowToast.getTextOfLatestToast());

        // This second OK answer comes after the session has closed: the activity still finishes,
        // but no new 117 call is added.
        assertTrue(answer(auth(BaseResp.ErrCode.ERR_OK)).isFinishing());
        assertEquals(1, nativeCallsOf(117).size());

        // With request type 0 the answer is not treated as a login and gives 100:0.
        strategylegion.g_wechat_req_type = 0;
        answer(auth(BaseResp.ErrCode.ERR_OK));
        assertEquals(Collections.singletonList("100:0:"), nativeCallsOf(100));
    }

    /**
     * Runs the user-id lookup against the local server instead of the WeChat host. Nothing is
     * served when reply is null, and the earlier return string is cleared first so it cannot carry
     * over.
     */
    private void userIdReply(String reply) throws InterruptedException {
        if (reply != null) {
            bucket.put("/sns/oauth2/access_token", reply.getBytes(StandardCharsets.UTF_8));
        }
        CloudSave.g_wechat_url_str = bucket.url() + "/sns/oauth2/access_token";
        CloudSave.g_wechat_ret_str = null;
        new Thread(CloudSave.runnable_get_wechat_userid).start();
        waitFor(() -> !nativeCallsOf(117).isEmpty());
    }

    @Test
    public void userIdFromTheTokenReply() throws Exception {
        userIdReply("{\"access_token\":\"t\",\"openid\":\"o\",\"unionid\":\"union-42\"}");
        // The unionid, not the openid, is what reaches the native side.
        assertEquals(Collections.singletonList("117:1:union-42"), nativeCallsOf(117));
        assertEquals("微信授权成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void noUnionIdOrNoReplyFails() throws Exception {
        // Both an error reply without a unionid and no reply at all must answer 117:0. A new
        // server for each case drops the reply served before.
        for (String reply : Arrays.asList("{\"errcode\":40029}", null)) {
            clearCalls();
            bucket.close();
            bucket = new BucketServer();
            userIdReply(reply);
            assertEquals(Collections.singletonList("117:0:"), nativeCallsOf(117));
        }
        assertNotNull(ShadowToast.getTextOfLatestToast());
    }
}
