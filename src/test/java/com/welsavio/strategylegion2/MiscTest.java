/*
 * Checks smaller behaviours on a started game: music on the shared SoundPool, toasts, orientation
 * requests, Umeng reporting after consent, showing dialogs only for a live owner, and some
 * helpers. A track is identified by the name the SoundPool shadow records, derived from its
 * asset's offset and length, so the checks look at recorded playbacks rather than at the player's
 * own fields. Several checks idle the looper first, because the effect is posted to the main
 * thread.
 */
package com.welsavio.strategylegion2;

import android.app.AlertDialog;
import android.content.pm.ActivityInfo;
import android.content.res.AssetFileDescriptor;
import android.widget.Toast;

import com.umeng.commonsdk.UMConfigure;
import com.welsavio.strategylegion2.nativecore.ShadowAssetSoundPool;
import com.welsavio.strategylegion2.utils.DialogUtils;
import com.welsavio.strategylegion2.utils.SPUtils;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MiscTest extends GameTestBase {
    private static String sample(int type) throws Exception {
        // try-with-resources closes the asset descriptor once its offset and length have been
        // read.
        try (AssetFileDescriptor asset = AppUtils.getCurActivity().getAssets().openFd(ExpMusicPlayer.g_musics[type].get_file_path())) {
            return ShadowAssetSoundPool.name(asset.getStartOffset(), asset.getLength());
        }
    }

    private static ShadowSoundPool pool() {
        return shadowOf(ExpMusicPlayer.g_music_player);
    }

    @Test
    public void musicPlaysOneTrackAtATimeOnceLoaded() throws Exception {
        // the start's loads, reported once the main looper ran them
        ExpMusicPlayer.exp_music_player_do_play(0);
        // Track 0 plays once, looping without end (-1) at half volume on the left channel.
        List<ShadowSoundPool.Playback> played = pool().getPathPlaybacks(sample(0));
        assertEquals(1, played.size());
        assertEquals(-1, played.get(0).loop);
        assertEquals(0.5f, played.get(0).leftVolume, 0);

        // Playing track 2 stops track 0, whose played id goes back to -1. Track 2 plays a single
        // time (loop 0).
        ExpMusicPlayer.exp_music_player_do_play(2);
        assertEquals(-1, ExpMusicPlayer.g_musics[0].get_cur_played_id());
        assertEquals(0, pool().getPathPlaybacks(sample(2)).get(0).loop);
        assertEquals(2, ExpMusicPlayer.g_cur_playing_music_type);

        // Stop clears both the current type and track 2's played id.
        ExpMusicPlayer.exp_music_player_do_stop();
        assertEquals(-1, ExpMusicPlayer.g_cur_playing_music_type);
        assertEquals(-1, ExpMusicPlayer.g_musics[2].get_cur_played_id());

        pool().clearPlayed();
        // Types 4 and -1 start none of tracks 0 to 3, and the current type stays -1.
        ExpMusicPlayer.exp_music_player_do_play(4);
        ExpMusicPlayer.exp_music_player_do_play(-1);
        ExpMusicPlayer.exp_music_player_do_stop();
        for (int type = 0; type < 4; type++) {
            assertFalse(pool().wasPathPlayed(sample(type)));
        }
        assertEquals(-1, ExpMusicPlayer.g_cur_playing_music_type);
    }

    @Test
    public void musicRefusesUntilItsLoadsAreReported() throws Exception {
        // The flag is cleared and the player re-initialised and reloaded, so the new loads have
        // not been reported yet.
        ExpMusicPlayer.muisc_load_finish_stat_cache = false;
        ExpMusicPlayer.do_init_after_policy();
        ExpMusicPlayer.g_music_player_load_resoure();
        // Before the looper runs, the loads are not reported, so this play is refused.
        ExpMusicPlayer.exp_music_player_do_play(0);
        assertFalse(pool().wasPathPlayed(sample(0)));

        // Idling delivers the load reports, and the same call then plays.
        idle();
        ExpMusicPlayer.exp_music_player_do_play(0);
        assertTrue(pool().wasPathPlayed(sample(0)));
    }

    @Test
    public void toasts() {
        int before = ShadowToast.shownToastCount();
        // Message ids 2 and -1 show no toast; the count is checked only after idling, since toasts
        // are posted.
        ExpToast.send_toast_msg(2);
        ExpToast.send_toast_msg(-1);
        idle();
        assertEquals(before, ShadowToast.shownToastCount());

        ExpToast.send_toast_msg(1);
        idle();
        assertEquals("奖励已获得", ShadowToast.getTextOfLatestToast());
        // Message 1 shows its text as a long toast, while exp_toast with false below gives a short
        // one.
        assertEquals(Toast.LENGTH_LONG, ShadowToast.getLatestToast().getDuration());

        ExpToast.exp_toast("存档已保存", false);
        assertEquals("存档已保存", ShadowToast.getTextOfLatestToast());
        assertEquals(Toast.LENGTH_SHORT, ShadowToast.getLatestToast().getDuration());
    }

    @Test
    public void screenTurnsToSensorLandscape() {
        game.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // With the init flag cleared, message 1 leaves the orientation at portrait.
        UIMsg.uimsg_init_finish = false;
        UIMsg.send_ui_msg(1);
        idle();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, game.getRequestedOrientation());

        // After Init the same message asks for sensor landscape, which appears only once the
        // looper is idled.
        UIMsg.Init(game);
        UIMsg.send_ui_msg(1);
        idle();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, game.getRequestedOrientation());
    }

    @Test
    public void umengReportsOnlyAfterConsent() throws Exception {
        // Umeng starts in the background, so the test waits for its init status before checking
        // that no failure toast was shown.
        waitFor(UMConfigure::getInitStatus);
        assertFalse(String.valueOf(lastToast()).contains("初始化失败"));
        assertTrue(UMConfigure.isInit);
        // Lifecycle calls are seen through what they print, and each must reach MobclickAgent.
        assertTrue(printed(() -> controller.pause()).contains("MobclickAgent.onPause"));
        assertTrue(printed(() -> controller.resume()).contains("MobclickAgent.onResume"));
        assertTrue(printed(() -> Umeng.functions(Umeng.UMENG_EVT_PAUSE, "")).contains("MobclickAgent.onKillProcess"));
        // Starting a level prints nothing even after init.
        assertEquals("", printed(() -> Umeng.functions(Umeng.UMENG_EVT_STARTLV, "1")));

        // With the init flag cleared, none of the lifecycle calls print anything, so reporting
        // depends on that flag.
        Umeng.umeng_init_finish = false;
        assertEquals("", printed(() -> {
            Umeng.onResume();
            Umeng.onPause();
            Umeng.functions(Umeng.UMENG_EVT_PAUSE, "");
        }));
    }

    @Test
    public void dialogShowsOnlyForALiveOwner() {
        // A null dialog and a dialog without an owner are both refused.
        assertFalse(DialogUtils.showSelf(null));
        AlertDialog dialog = new AlertDialog.Builder(game).setTitle("x").create();
        assertFalse(DialogUtils.showSelf(dialog));

        dialog.setOwnerActivity(game);
        // With a live owner the dialog is accepted and is showing once the looper has run.
        assertTrue(DialogUtils.showSelf(dialog));
        idle();
        assertTrue(dialog.isShowing());

        // After finish() the same owner no longer counts, and a new dialog is refused.
        game.finish();
        AlertDialog late = new AlertDialog.Builder(game).create();
        late.setOwnerActivity(game);
        assertFalse(DialogUtils.showSelf(late));
    }

    @Test
    @Config(qualifiers = "440dpi")
    public void helpers() {
        SPUtils.putBoolean(game, SPUtils.KEY_APP_IS_SUPPORT_NOTCH, true);
        assertTrue(SPUtils.getBoolean(game, SPUtils.KEY_APP_IS_SUPPORT_NOTCH, false));
        // At 440dpi the density is 2.75, so 10 dp is 27.5 px; the asserted 28 shows the half is
        // rounded up, not cut off to 27.
        assertEquals(28, com.welsavio.strategylegion2.appearance.Util.dp(10));
        // getMD5 gives lowercase hex, and empty input gives an empty string.
        assertEquals("900150983cd24fb0d6963f7d28e17f72", com.welsavio.strategylegion2.appearance.Util.getMD5("abc"));
        assertEquals("", com.welsavio.strategylegion2.appearance.Util.getMD5(""));
    }
}
