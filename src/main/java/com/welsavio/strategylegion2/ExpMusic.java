/*
 * Holds one music track's asset path, type index and loop flag, plus the playback state the player
 * fills in later: the SoundPool sample id from loading, a loaded flag and the stream id of the
 * current play. New objects start with sample id 0, not loaded, and no stream (-1).
 */
package com.welsavio.strategylegion2;

public class ExpMusic
{
    private String file_path;
    private int music_type_id;
    /**
     * 1 makes the player repeat the track until stopped; any other value plays it once.
     */
    private int play_loop;

    private int res_id;
    /**
     * 0 until the load-complete callback reports success for this sample, then 1.
     */
    private int load_stat;
    /**
     * -1 means no stream is recorded; otherwise the stream id returned by SoundPool.play, which
     * stop needs.
     */
    private int cur_played_id;

    public
    ExpMusic(String file_path, int music_type_id, int play_loop)
    {
        this.file_path = file_path;
        this.music_type_id = music_type_id;
        this.play_loop = play_loop;

        this.res_id = 0;
        this.load_stat = 0;
        this.cur_played_id = -1;
    }

    public int
    get_music_type_id()
    {
        return this.music_type_id;
    }

    public String
    get_file_path()
    {
        return this.file_path;
    }

    public int
    get_loop()
    {
        return this.play_loop;
    }

    public int
    get_res_id()
    {
        return this.res_id;
    }

    public void
    set_res_id(int res_id)
    {
        this.res_id = res_id;
    }

    public int
    get_load_stat()
    {
        return this.load_stat;
    }

    public void
    set_load_stat(int load_stat)
    {
        this.load_stat = load_stat;
    }

    public int
    get_cur_played_id()
    {
        return this.cur_played_id;
    }

    public void
    set_cur_played_id(int cur_played_id)
    {
        this.cur_played_id = cur_played_id;
    }

    public void
    dump_info()
    {
        System.out.printf("### music_type=%d, file_path=%s, res_id=%d, load_stat=%d, cur_played_id=%d\n",
                this.music_type_id, this.file_path, this.res_id, this.load_stat, this.cur_played_id);
    }
}
