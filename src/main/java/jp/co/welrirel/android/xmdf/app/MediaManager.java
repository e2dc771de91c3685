/*
 * Owns two lazily created MediaPlayer instances, one for background music that can loop and one
 * for single sounds, and remembers the file path each one plays. Playing loads the file with a
 * synchronous prepare and leaves the start to the prepared listener. Stopping resets the player
 * and then deletes the file at the remembered path unless a player is still playing it. pause()
 * and restart() are paired through per-player flags, and the playback level is a 0 to 15 value
 * from the book config database (key 17), divided by 15 and forced to zero while the static mute
 * flag is set.
 */
package jp.co.welrirel.android.xmdf.app;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;

import java.io.File;
import java.io.IOException;

import jp.co.welrirel.android.xmdf.app.db.DaoFactory;

/**
 * メディアファイルの管理を行うクラスです。
 */
public class MediaManager {

    /**
     * 処理が正常に終了した場合の状態を示す定数です。
     */
    public static final int RESULT_OK_CODE = 0;

    /**
     * 処理が異常に終了した場合の状態を示す定数です。
     */
    public static final int RESULT_ERROR_CODE = -1;

    /**
     * Scale for keeping the float volume as an integer in the database, for example 12.25f is
     * stored as 1225000.
     */
    private static final int CONVERT_RATE = 100000;

    private MediaPlayer mBgmPlayer = null;
    private MediaPlayer mSoundPlayer = null;
    private String mBgmPath = null;
    private String mSoundPath = null;
    /**
     * Static, so the mute setting is shared by every MediaManager instance and can be read by the
     * static getPlayVolume.
     */
    private static boolean mIsMute = false;
    /**
     * Set by pause() only for a player that was actually playing, and cleared by restart().
     */
    private boolean mIsBgmPaused = false;
    private boolean mIsSoundPaused = false;

    /**
     * 再生ボリューム初期値です。
     */
    public static final float DEFAULT_VOLUME = 15.0f;

    /**
     * ダイアログにおけるボリューム最大値です。
     */
    public static final int MAX_VOLUME_VALUE = 15;

    private Context mContext = null;

    /**
     * コンストラクタです。
     * 
     * @param context コンテキスト
     */
    public MediaManager(final Context context) {
        // Only the application context is kept, and it is used for the volume lookups in the
        // database.
        mContext = context.getApplicationContext();
    }

    /**
     * BGMを再生します。<br>
     * 既に指定されているパス名と異なる場合は再生中のものを停止してメディアを削除し、指定されたパス名の再生を開始します。
     * 
     * @param filePath 再生ファイルパス
     * @param isLoop 繰り返しフラグ
     * @return 処理結果を示す定数
     */
    public int playBgm(final String filePath, final boolean isLoop) {
        // The player is created on first use together with the listener that starts it, and later
        // play calls reuse the same instance.
        if (mBgmPlayer == null) {
            mBgmPlayer = new MediaPlayer();
            setMediaPlayerListener(mBgmPlayer);
        }
        // 再生中のものと異なるファイルが指定された場合
        if ((mBgmPath != null) && !(mBgmPath.equals(filePath))) {
            // Switching to another file deletes the previous file through stopBgm unless the sound
            // player is playing it. Replaying the same path skips this, and the player is still
            // reset inside startMediaPlayer.
            stopBgm();
        }
        mIsBgmPaused = false;
        mBgmPath = filePath;
        // The result only reflects loading the file; playback is started by the prepared listener,
        // not here.
        return startMediaPlayer(mBgmPlayer, filePath, isLoop);
    }

    /**
     * BGMを停止します。
     * 
     * @return 処理結果を示す定数
     */
    public int stopBgm() {
        stopMediaPlayer(mBgmPlayer);
        mIsBgmPaused = false;
        // Stopping also deletes the file at mBgmPath. The result is RESULT_ERROR_CODE when no path
        // is recorded or the delete fails, and the path is kept in that case.
        return deleteMediaFile(mBgmPlayer);
    }

    /**
     * サウンドを再生します。<br>
     * 既に指定されているパス名と異なる場合は再生中のものを停止してメディアを削除し、指定されたパス名の再生を開始します。
     * 
     * @param filePath 再生ファイルパス
     * @return 処理結果を示す定数
     */
    public int playSound(final String filePath) {
        if (mSoundPlayer == null) {
            mSoundPlayer = new MediaPlayer();
            setMediaPlayerListener(mSoundPlayer);
        }
        // 再生中のものと異なるファイルが指定された場合
        if (((mSoundPath != null) && !(mSoundPath.equals(filePath)))) {
            // Same rule as for BGM: a different path stops the current sound and deletes its file
            // first.
            stopSound();
        }
        mIsSoundPaused = false;
        mSoundPath = filePath;
        return startMediaPlayer(mSoundPlayer, filePath, false);
    }

    /**
     * サウンドを停止します。
     * 
     * @return 処理結果を示す定数
     */
    public int stopSound() {
        stopMediaPlayer(mSoundPlayer);
        mIsSoundPaused = false;
        return deleteMediaFile(mSoundPlayer);
    }

    /**
     * MediaPlayer を pause します。
     */
    public void pause() {
        // The OR keeps a flag that is already set, so a second pause() before restart() still
        // resumes a player that the first call paused, even though it no longer reports playing.
        mIsBgmPaused = mIsBgmPaused || isPlayeing(mBgmPlayer);
        mIsSoundPaused = mIsSoundPaused || isPlayeing(mSoundPlayer);
        // The flags are captured before pausing because isPlaying() turns false once pause() runs.
        pauseMediaPlayer(mBgmPlayer);
        pauseMediaPlayer(mSoundPlayer);
    }

    /**
     * MediaPlayer を 再スタートします。
     */
    public void restart() {
        // start() is called only on players that pause() actually paused.
        if (mIsBgmPaused) {
            reStartMediaPlayer(mBgmPlayer);
        }
        if (mIsSoundPaused) {
            reStartMediaPlayer(mSoundPlayer);
        }
        mIsBgmPaused = false;
        mIsSoundPaused = false;
    }

    /**
     * MediaPlayer を解放します。
     */
    public void release() {
        // Released players are set to null so the next play call builds a new one. Paths and pause
        // flags are left unchanged.
        if (mBgmPlayer != null) {
            mBgmPlayer.release();
            mBgmPlayer = null;
        }
        if (mSoundPlayer != null) {
            mSoundPlayer.release();
            mSoundPlayer = null;
        }
    }

    /**
     * ミュート状態を取得します。
     * 
     * @return true / false <br>
     *         true : ミュートON<br>
     *         false : ミュートOFF
     */
    public boolean isMute() {
        return mIsMute;
    }

    /**
     * ミュートの有効／無効を設定します。<br>
     * falseの場合は、既定のボリュームが適用されます。<br>
     * trueの場合は、ミュート設定になります。
     * 
     * @param enable ミュート設定(true：ミュート／false：ミュートでない)
     */
    public void setMute(final boolean enable) {
        mIsMute = enable;
        // Applies the new mute state at once to both existing players.
        reloadVolume();
    }

    /**
     * ボリュームを指定します。<br>
     * 0.0f が無音に対し、15.0f が最大音量です。<br>
     * 0.0f ～ 15.0f まで指定できます。
     * 
     * @param volume ボリューム
     */
    public void setVolume(final float volume) {
        // The value is clamped and stored first, and then both players pick up the new level from
        // the database.
        setVolumeToDb(mContext, volume);
        reloadVolume();
    }

    /**
     * ボリュームを取得します。
     * 
     * @return ボリューム
     */
    public float getVolume() {
        return getVolumeFromDb(mContext);
    }

    /**
     * ボリュームを再設定します。
     */
    public void reloadVolume() {
        reloadVolume(mContext, mBgmPlayer);
        reloadVolume(mContext, mSoundPlayer);
    }

    /**
     * Works with any context and player; a null player is ignored by setVolume.
     */
    public static void reloadVolume(final Context context, final MediaPlayer player) {
        final float volume = getPlayVolume(context);
        setVolume(player, volume);
    }

    /**
     * 指定されたファイル（メディアファイル）を削除します。
     * 
     * @param path パス
     * @return true / false
     */
    public static boolean deleteFile(final String path) {
        if (path != null) {
            final SecurityManager security = new SecurityManager();
            try {
                // checkDelete throws SecurityException when deletion is refused. That exception,
                // like a failed File.delete(), leads to false.
                security.checkDelete(path);
                if ((new File(path) != null) && (new File(path).delete())) {
                    return true;
                }
            } catch (final SecurityException e) {
            }
        }
        return false;
    }

    /**
     * MediaPlayer により音源を再生します。
     * 
     * @param mediaPlayer メディア再生
     * @param filePath 再生ファイルパス
     * @param isLoop 繰り返しフラグ
     * @return 処理結果を示す定数
     */
    private int startMediaPlayer(final MediaPlayer mediaPlayer, final String filePath,
            final boolean isLoop) {

        if (mediaPlayer != null) {
            try {
                // 前回の再生を停止する。
                stopMediaPlayer(mediaPlayer);
                // 再生ファイル読み込み。
                mediaPlayer.setDataSource(filePath);
                // prepare() blocks until the file is loaded. No start() follows here, so playback
                // depends on the PlayOnPreparedListener that setMediaPlayerListener registered.
                mediaPlayer.prepare();
                // The current level is applied to each new file, for example a stored 12.0 gives
                // 12.0 / 15 = 0.8 on both channels.
                final float volume = getPlayVolume(mContext);
                mediaPlayer.setVolume(volume, volume);

                // ループ設定
                mediaPlayer.setLooping(isLoop);
            } catch (final IllegalStateException e) {
                // Load failures are reported through the return code instead of being thrown.
                return RESULT_ERROR_CODE;
            } catch (final IOException e) {
                return RESULT_ERROR_CODE;
            }
        }
        // A null player is also reported as success.
        return RESULT_OK_CODE;
    }

    /**
     * MediaPlayer を reset します。
     * 
     * @param medeaPlayer メディア再生.
     */
    private static int stopMediaPlayer(final MediaPlayer medeaPlayer) {
        if (medeaPlayer != null) {
            // reset() returns the player to its idle state, which setDataSource requires before a
            // new file can be loaded.
            medeaPlayer.reset();
        }
        return RESULT_OK_CODE;
    }


    /**
     * MediaPlayer を pause します。
     * 
     * @param medeaPlayer メディア再生.
     */
    private static void pauseMediaPlayer(final MediaPlayer medeaPlayer) {
        if ((medeaPlayer != null) && medeaPlayer.isPlaying()) {
            medeaPlayer.pause();
        }
    }

    /**
     * MediaPlayer を再スタートします。
     * 
     * @param medeaPlayer メディア再生.
     */
    private static void reStartMediaPlayer(final MediaPlayer medeaPlayer) {
        if (medeaPlayer != null) {
            // start() is called without checking the player's state, so callers must check whether
            // it was paused.
            medeaPlayer.start();
        }
    }

    /**
     * MediaPlayerのボリュームを設定します。
     * 
     * @param mediaPlayer MediaPlayer
     * @param playVolume 設定するvolume値
     */
    private static void setVolume(final MediaPlayer mediaPlayer, final float playVolume) {
        if (mediaPlayer != null) {
            mediaPlayer.setVolume(playVolume, playVolume);
        }
    }

    /**
     * 実際に再生されるボリューム値（0.0～1.0）を取得します。
     * 
     * @param context コンテキスト
     * @return 再生ボリューム値(ミュート時は0.0)
     */
    private static float getPlayVolume(final Context context) {
        // Mute overrides the stored level. Otherwise the 0 to 15 value is divided by 15, so 3.0
        // gives 0.2 and the default 15.0 gives 1.0.
        return mIsMute ? 0.0f : getVolumeFromDb(context) / MAX_VOLUME_VALUE;
    }

    /**
     * 再生ボリューム値をDBに保存します。
     * 
     * @param context コンテキスト
     * @param volume ボリューム値
     */
    private static void setVolumeToDb(final Context context, final float volume) {
        float modifyVolume = volume;

        // ボリュームの範囲チェック
        if (MAX_VOLUME_VALUE < volume) {
            // Out-of-range input is clamped, so 20.0f is stored as 15 and -1.0f as 0.
            modifyVolume = MAX_VOLUME_VALUE;
        } else if (volume < 0.0f) {
            modifyVolume = 0.0f;
        }

        // CONVERT_RATE倍した整数値で保存
        final DaoFactory dFactory = DaoFactory.getInstance(context);
        // The int cast drops any fraction smaller than one step of 1/100000.
        dFactory.getBookConfig().insert(17, (int) (modifyVolume * CONVERT_RATE));
    }

    /**
     * DBに保存されたボリューム値を返します。
     * 
     * @param context コンテキスト
     * @return 再生ボリューム値
     */
    private static float getVolumeFromDb(final Context context) {
        final DaoFactory dFactory = DaoFactory.getInstance(context);
        final int config = dFactory.getBookConfig().read(17);
        // -1 means nothing has been stored, so the default 15.0f (full volume) is used. For
        // example, a stored 750000 reads back as 7.5f.
        return (config == -1) ? DEFAULT_VOLUME : (float) config / CONVERT_RATE;
    }

    /**
     * メディアファイルを削除します。<br>
     * 指定されているPathのメディアが再生中でなければ削除します。
     * 
     * @param player MediaPlayer
     */
    private int deleteMediaFile(final MediaPlayer player) {
        if (player != null) {
            // The path to delete is chosen by matching the given player against the two fields, so
            // only this manager's own players are handled.
            if (player.equals(mBgmPlayer)) {
                // The file is kept while either player still plays that path. The caller has just
                // reset this player, so only the other player can block the delete.
                if (!(isEnableFilePath(mBgmPath)) && (deleteFile(mBgmPath))) {
                    mBgmPath = null;
                    return RESULT_OK_CODE;
                }
            } else if (player.equals(mSoundPlayer)) {
                if (!(isEnableFilePath(mSoundPath)) && (deleteFile(mSoundPath))) {
                    mSoundPath = null;
                    return RESULT_OK_CODE;
                }
            }
            // Reached when the file is still in use or could not be deleted, and the path field is
            // left unchanged.
            return RESULT_ERROR_CODE;
        }
        // No player means nothing was played, and that counts as success.
        return RESULT_OK_CODE;
    }

    /**
     * 再生中か判定します。
     * 
     * @param filePath 再生ファイルパス
     * @return boolean 再生中：true, 再生中でない：false
     */
    private boolean isEnableFilePath(final String filePath) {
        // Both players are checked, so a file used for both BGM and sound stays protected while
        // either one plays it.
        if (((mBgmPath != null) && (mBgmPath.equals(filePath)) && isPlayeing(mBgmPlayer))
                || ((mSoundPath != null) && (mSoundPath.equals(filePath))
                && isPlayeing(mSoundPlayer))) {
            return true;
        }
        return false;
    }

    /**
     * MediaPlayerが再生中かの状態を返します。
     * 
     * @param player MediaPlayer
     * @return boolean 再生中：true, 再生中でない：false
     */
    private boolean isPlayeing(final MediaPlayer player) {
        return ((player != null) && (player.isPlaying()));
    }

    /**
     * MediaPlayerにリスナーとストリーム種別を設定します。
     * 
     * @param player player
     */
    private static void setMediaPlayerListener(final MediaPlayer player) {
        if (player != null) {
            player.setOnPreparedListener(getOnPreparedListener());
            // Both players output on the music stream.
            player.setAudioStreamType(AudioManager.STREAM_MUSIC);
        }
    }

    private static MediaPlayer.OnPreparedListener getOnPreparedListener() {
        return new PlayOnPreparedListener();
    }
}
