/*
 * Plays one track at a time through a shared SoundPool, with all state held in static fields. The
 * expected order is: Init stores the activity, do_init_after_policy fills the four-entry table and
 * builds the pool, and g_music_player_load_resoure opens each asset and starts asynchronous loads.
 * The load-complete callback marks entries as loaded. Play and stop refuse to act until
 * check_all_music_load_finish sees every entry loaded. Playing a track first stops the one tracked
 * in g_cur_playing_music_type.
 */
package com.welsavio.strategylegion2;

import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.media.AudioAttributes;
import android.media.SoundPool;

import java.io.IOException;

public class ExpMusicPlayer
{
    /**
     * The type constants double as indexes into g_musics, so valid types are 0 to 3.
     */
    public static final int MUSIC_TYPE_STONEWAR_BG = 0;
    public static final int MUSIC_TYPE_KEYCOMING = 1;
    public static final int MUSIC_TYPE_VICTORY = 2;
    public static final int MUSIC_TYPE_LOST = 3;

    public static strategylegion g_game;
    public static SoundPool g_music_player;
    /**
     * Stays 0 until set_all_musics_info fills the table, and every guard treats 0 as not ready.
     */
    public static int g_all_music_info_is_set_done;
    /**
     * Once set it stays true, so later checks return at once without scanning the table.
     */
    public static boolean muisc_load_finish_stat_cache;

    public static ExpMusic g_musics[];

    /**
     * -1 means nothing is playing; any other value is an index into g_musics.
     */
    public static int g_cur_playing_music_type;

    /**
     * Passed as both the left and the right volume, on SoundPool's 0 to 1 scale.
     */
    public static float music_volume_value;

    static {
        music_volume_value = 0.5f;

        g_cur_playing_music_type = -1;
        g_musics = new ExpMusic[4];
    }
    public static void
    Init(strategylegion game)
    {
        g_game = game;
    }

    public static void
    set_all_musics_info()
    {
        g_musics[MUSIC_TYPE_STONEWAR_BG] = new ExpMusic("iphonehd/sound/android/stonewar_bg11_26.ogg", MUSIC_TYPE_STONEWAR_BG, 1/*loop*/);
        g_musics[MUSIC_TYPE_KEYCOMING] = new ExpMusic("iphonehd/sound/android/keycoming11_26.ogg", MUSIC_TYPE_KEYCOMING, 1/*loop*/);
        g_musics[MUSIC_TYPE_VICTORY] = new ExpMusic("iphonehd/sound/android/victory11_26.ogg", MUSIC_TYPE_VICTORY, 0/*loop*/);
        g_musics[MUSIC_TYPE_LOST] = new ExpMusic("iphonehd/sound/android/lost11_26.ogg", MUSIC_TYPE_LOST, 0/*loop*/);

        g_all_music_info_is_set_done = 1;
    }

    public static void
    init_player()
    {
        SoundPool.Builder builder;
        AudioAttributes attrs = new AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_MEDIA)
                .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                .build();
        builder = new SoundPool.Builder();
        builder = builder.setMaxStreams(4);
        builder = builder.setAudioAttributes(attrs);
        g_music_player = builder.build();
    }

    public static void
    g_music_player_load_resoure()
    {
        if (g_all_music_info_is_set_done == 0) {
            System.out.println("## Error, g_all_music_info_is_set_done is 0\n");
            return;
        }

        if (g_music_player == null) {
            System.out.println("## Error, g_music_player is null\n");
            return;
        }

        try {
            // The listener is registered before any load starts, because loads finish
            // asynchronously and a completion reported before registration would never mark its
            // entry.
            g_music_player.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener()
            {
                @Override
                public void onLoadComplete(SoundPool soundPool, int sampleId, int status)
                {
                    // Status 0 is success; on a failed load load_stat stays 0, so the player never
                    // reports all loaded.
                    if (status == 0) {
                        for (int i = 0; i < g_musics.length; i++) {
                            if (sampleId == g_musics[i].get_res_id()) {

                                g_musics[i].set_load_stat(1);
                            }
                        }

                        check_all_music_load_finish();
                    }
                }
            });

            AssetManager asset_manager = g_game.getAssets();
            AssetFileDescriptor asset_file_desc;
            int sound_id = -1;
            for (int i = 0; i < g_musics.length; i++) {
                asset_file_desc = asset_manager.openFd(g_musics[i].get_file_path());
                // Priority 1; the returned sample id is what the callback's sampleId is compared
                // with.
                sound_id = g_music_player.load(asset_file_desc.getFileDescriptor(), asset_file_desc.getStartOffset(), asset_file_desc.getLength(), 1);
                // load returns 0 on failure, and such an entry keeps res_id 0.
                if (sound_id != 0) {
                    g_musics[i].set_res_id(sound_id);
                }else {
                    System.out.println("## Error, sound_id is 0\n");
                }

                asset_file_desc.close();
            }

        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    public static void
    do_init_after_policy()
    {
        set_all_musics_info();
        init_player();
    }

    /**
     * Returns 1 only when every entry has a nonzero load_stat, else 0, and remembers success for
     * later calls.
     */
    public static int
    check_all_music_load_finish()
    {
        if (muisc_load_finish_stat_cache) {
            return 1;
        }

        if (g_music_player == null) {
            return 0;
        }
        if (g_all_music_info_is_set_done == 0) {
            return 0;
        }

        for (int i = 0; i < g_musics.length; i++) {
            if (g_musics[i].get_load_stat() == 0) {
                return 0;
            }
        }

        muisc_load_finish_stat_cache = true;

        return 1;
    }

    public static boolean
    check_music_type_in_list(int music_type)
    {
        if ((music_type < 0) || (music_type >= g_musics.length)) {
            return false;
        }

        return true;
    }

    public static void
    exp_music_player_do_play(int music_type)
    {
        if (g_music_player == null) {
            System.out.println("## Error, g_music_player is null\n");
            return;
        }

        if (g_all_music_info_is_set_done == 0) {
            System.out.println("## Error, g_all_music_info_is_set_done is 0\n");
            return;
        }

        if (check_all_music_load_finish() == 0) {
            System.out.println("## Error, check_all_music_load_finish is 0, just return\n");
            return;
        }

        if (check_music_type_in_list(music_type) == false) {
            System.out.println("## Error, check_music_type_in_list is false, just return\n");
            return;
        }

        // Only one stream id is tracked, so the current track is stopped before a new one starts.
        if (g_cur_playing_music_type != -1) {
            exp_music_player_do_stop();
        }

        g_cur_playing_music_type = music_type;
        int loop;
        // The flag maps to SoundPool's loop count: for example, the background (1) gets -1 and
        // repeats until stopped, while victory (0) gets 0 and plays once.
        if (g_musics[music_type].get_loop() == 1) {
            loop = -1;
        }else {
            loop = 0;
        }

        try {
            // Priority 0 and rate 1.0 (normal speed); the returned stream id is stored so stop can
            // address it.
            int res_id = g_music_player.play(g_musics[music_type].get_res_id(), music_volume_value, music_volume_value, 0, loop, 1);
            g_musics[g_cur_playing_music_type].set_cur_played_id(res_id);

        } catch (Exception ex) {
            System.out.println("## soundpool play error\n");
        }

    }

    public static void
    exp_music_player_do_stop()
    {
        System.out.println("## exp_music_player_do_stop\n");

        if (g_music_player == null) {
            System.out.println("## Error, g_music_player is null\n");
            return;
        }

        if (g_all_music_info_is_set_done == 0) {
            System.out.println("## Error, g_all_music_info_is_set_done is 0\n");
            return;
        }

        if (g_cur_playing_music_type == -1) {
            System.out.println("## do not playing any music, just return\n");
            return;
        }

        if (check_all_music_load_finish() == 0) {
            System.out.println("## Error, check_all_music_load_finish is 0, just return\n");
            return;
        }

        if (check_music_type_in_list(g_cur_playing_music_type) == false) {
            System.out.println("## Error, check_music_type_in_list is false, just return\n");
            return;
        }

        try {
            if (g_musics[g_cur_playing_music_type].get_cur_played_id() != -1) {
                g_music_player.stop(g_musics[g_cur_playing_music_type].get_cur_played_id());
                g_musics[g_cur_playing_music_type].set_cur_played_id(-1);
            }
        } catch (Exception ex) {
            System.out.println("## soundpool stop error\n");
        }

        // Cleared even when stop threw or no stream id was recorded.
        g_cur_playing_music_type = -1;
    }
}
