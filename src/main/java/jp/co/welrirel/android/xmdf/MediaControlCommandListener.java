/*
 * Receives play-movie, play-sound and stop requests with a path and mode; each returns an int.
 */
package jp.co.welrirel.android.xmdf;

/**
 * 音声・動画の制御コマンドを受け取るリスナー
 */
public interface MediaControlCommandListener {

	int playMovie(String path, long start, int mode, MovieControlCommandInfo info);

	int playSound(String path, long start, int mode, SoundControlCommandInfo info);

	int stop(String path, int mode, SoundControlCommandInfo info);
}
