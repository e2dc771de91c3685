/*
 * Keeps the vibration, backlight and sound settings in static fields backed by the default
 * SharedPreferences, and plays one sound buffer at a time through a reused MediaPlayer.
 * reflectSetting loads all four settings, while the constructor reloads only vibration. setupSound
 * stops any current sound, picks a format from the buffer's header words, writes the bytes to an
 * app-private file and prepares the player from that file's path. startSound then applies the
 * configured volume and starts playback. stopSound and closeSound only stop and reset the player,
 * so the same instance is prepared again on the next setup.
 */
package jp.co.telteno.android.bsreader.common;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.Vibrator;
import android.preference.PreferenceManager;

import java.io.OutputStream;

import jp.co.telteno.android.bsreader.bs.AbstractBSCanvas;
import jp.co.telteno.android.bsreader.setting.BSSetting;
import jp.co.ixvano.ebook.util.DebugLog;

/**
 * メディア関連処理クラス
 * 
 * 
 */
public class BSMedia {
	private static final String TAG = BSMedia.class.getSimpleName();

	// 音量テーブル
	private static final int[] SNDVOL_TBL = new int[] {
		0, 20, 50, 100
	};

	// バイブレーション
	private static boolean m_fDisenableVibration = false;
	// バックライト
	private static boolean m_fDisenableBacklight = false;
	// サウンド
	private static int 	  m_nSoundVolume = 0;
	// サウンド再生
	private static boolean m_fSoundEnable;

	private Activity m_parent = null;
	private AbstractBSCanvas m_canvas = null;

	/**
	 * Only these three modes lead to writing a file and playing it; while m_nPlayermode is 0,
	 * startSound, stopSound, closeSound and setSoundVolume do nothing.
	 */
	private static final int MEDIAMODE_WAV = 1;
	private static final int MEDIAMODE_AAC = 3;
	private static final int MEDIAMODE_MP3 = 4;
	private int m_nPlayermode;

	/**
	 * Joined with the package name and the file name in setupSound to read back the file that
	 * openFileOutput wrote.
	 */
	private static final String MEDIAFILE_BASE = "/data/data/";
	private static final String MEDIAFILE_DIR = "/files/";

	/**
	 * Created once on the first successful format check and then reset and reused rather than
	 * recreated.
	 */
	MediaPlayer	m_player = null;
	/**
	 * Set to the requested loop count only after prepare succeeds; closeSound sets it back to 0.
	 */
	int			m_nPlayloop;
	/**
	 * True after a stop or close has reset the player, and false once startSound begins playback.
	 */
	boolean		m_fReleasePlayer = true;

	// 先頭4バイトをBSLib.getIntで読んだ値
	private static final int SMAFBIN_HEAD	= 1145916749;
	/**
	 * Compared with BSLib.getInt at offset 0; a RIFF word there selects wav only when the WAVE
	 * word is also found at offset 8.
	 */
	private static final int MIDIBIN_HEAD	= 1684558925;
	private static final int RIFFBIN_HEAD	= 1179011410;
	private static final int WAVEBIN_HEAD	= 1163280727;

	/**
	 * Kept from the last startVibration so stopVibration can cancel it; it stays null until the
	 * first vibration.
	 */
	private Vibrator m_vibrator = null;

	/**
	 * コンストラクタ
	 */
	public BSMedia(AbstractBSCanvas canvas) {
		super();
		DebugLog.verbose(TAG, "BSMedia constructor");

		m_canvas = canvas;
		// The canvas context must be an Activity, because openFileOutput, getPackageName and
		// getSystemService are called on it.
		m_parent = (Activity) m_canvas.getContext();

		if (m_parent != null) {
			SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(m_parent);

			// The preference holds "enabled" and the field holds the inverse; a missing key
			// defaults to enabled.
			m_fDisenableVibration = !pref.getBoolean("vibration_setting", true);
		}
	}

	/**
	 * 環境設定を反映
	 * @param context
	 */
	public static void reflectSetting(Context context) {
		DebugLog.verbose(TAG, "BSMedia reflectSetting");

		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		String [] values = BSSetting.getSoundSettingValues(context.getResources());
		// The default is the third entry of the sound setting list; the resulting index is later
		// used in SNDVOL_TBL, so it must fall in 0..3.
		String def = values[2];

		m_nSoundVolume = BSSetting.getValueOfList(pref.getString("sound_setting", def), values);

		m_fDisenableVibration = !pref.getBoolean("vibration_setting", true);

		m_fDisenableBacklight = !pref.getBoolean("backlight_setting", true);

		m_fSoundEnable = pref.getBoolean("sound_enable_setting", true);
	}

	/*************************************************************************
	/* バイブレーション
	/*************************************************************************/
	/**
	 * バイブレーション設定確認
	 * @return
	 */
	public boolean isVibrationEnable() {
		DebugLog.verbose(TAG, "BSMedia isVibrationEnable :" + m_fDisenableVibration);
		return !m_fDisenableVibration;
	}

	/**
	 * バイブレーション設定をセット
	 */
	public void setVibration(Context context, boolean enable) {
		DebugLog.verbose(TAG, "BSMedia setVibration :" + enable);

		m_fDisenableVibration = enable;

		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		// The preference is written as the negation of the field, matching how reflectSetting and
		// the constructor read it back.
		pref.edit().putBoolean("vibration_setting", !this.m_fDisenableVibration).commit();
	}

	/**
	 * 有効状態であればバイブレーションを開始
	 * @param time
	 */
	public void startVibration(int time) {
		// No vibration starts while the setting is off or the canvas is suspending.
		if (m_fDisenableVibration) 	return;

		if (m_canvas.isSuspending()) {
			return;
		}

		m_vibrator = (Vibrator) m_parent.getSystemService(Context.VIBRATOR_SERVICE);
		m_vibrator.vibrate(time);
	}

	/**
	 * 有効状態であればバイブレーションを停止
	 */
	public void stopVibration() {
		if (m_fDisenableVibration) 	return;
		// Guards against a stop call that comes before any startVibration.
		if (m_vibrator == null)		return;
		m_vibrator.cancel();
	}

	/*************************************************************************
	/* サウンド設定
	/*************************************************************************/
	/**
	 * サウンド有効チェック
	 * @return
	 */
	public boolean isSoundEnable() {
		return m_fSoundEnable;
	}

	/**
	 * サウンド有効/無効設定
	 */
	public void setSoundEnable(Context context, boolean enable) {
		m_fSoundEnable = enable;
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);

		pref.edit().putBoolean("sound_enable_setting", m_fSoundEnable).commit();
	}

	/*************************************************************************
	/* サウンド再生
	/*************************************************************************/
	/**
	 * サウンドセットアップ
	 * 
	 * @param	buf		sound分データ
	 * @param	loop	ループ回数(0の場合はセットアップしない)
	 * @param	isRaw	trueの場合はmp4として扱う
	 * @return	セットアップに成功した場合true
	 */
	public boolean setupSound(byte[] buf, int loop, boolean isRaw) {
		boolean fRet = false;

		// Stopping first halts and resets any current playback before its file is overwritten;
		// this uses the mode from the previous setup.
		stopSound();

		// A loop count of 0 means no setup, but the earlier sound has still been stopped.
		if (loop == 0) 	return fRet;
		if (buf == null) return fRet;

		// Cleared so that a rejected buffer (shorter than 4 bytes, or SMAF) leaves the mode at 0
		// and later start and stop calls do nothing.
		m_nPlayermode = 0;

		String ext;
		if (isRaw) {
			ext = "audio.mp4";
			m_nPlayermode = MEDIAMODE_WAV;
		} else {
			if (buf.length < 4) return fRet;

			int d = BSLib.getInt(buf, 0);
			// A RIFF/WAVE header is written as audio.wav, MIDI as audio.mid, and any other header
			// as "audio" with no extension; the last two both use the AAC mode.
			if ((d == RIFFBIN_HEAD) && (BSLib.getInt(buf, 8) == WAVEBIN_HEAD)) {
				ext = "audio.wav";
				m_nPlayermode = MEDIAMODE_WAV;
			} else if (d == MIDIBIN_HEAD) {
				ext = "audio.mid";
				m_nPlayermode = MEDIAMODE_AAC;
			} else if (d == SMAFBIN_HEAD) {
				return fRet;
			} else {
				ext = "audio";
				m_nPlayermode = MEDIAMODE_AAC;
			}
		}

		switch (m_nPlayermode) {
			case MEDIAMODE_AAC:
			case MEDIAMODE_MP3:
			case MEDIAMODE_WAV:
				boolean fResult = true;

				OutputStream fo = null;
				try {
					// Mode 0 is Context.MODE_PRIVATE, and each call replaces the file with the
					// same name.
					fo = m_parent.openFileOutput(ext, 0);
					fo.write(buf, 0, buf.length);
					fo.close();
				} catch (Exception e) {
					fResult = false;
				} finally {
					// The stream is closed here only on failure, because the success path has
					// already closed it.
					if (!fResult) {
						try {
							if (fo != null) fo.close();
						} catch (Exception e2) {
						}
					}
				}

				if (!fResult) {
					closeSound();
					return fRet;
				}

				try {
					String pkg = m_parent.getPackageName();
					// On later setups the existing player is reset through closeSound so that
					// setDataSource can be called again; this also clears m_nPlayloop before it is
					// set below.
					if (m_player == null) {
						m_player = new MediaPlayer();
					} else {
						closeSound();
					}
					do {
						String cmp = MEDIAFILE_BASE + pkg + MEDIAFILE_DIR;
						m_player.setDataSource(cmp + ext);
						// Prepares synchronously; any failure here or in setDataSource is caught,
						// resets the player and returns false.
						m_player.prepare();
						CompletionListener();
						m_nPlayloop = loop;
						fRet = true;
					} while(false);
				} catch (Exception e) {
					closeSound();
					fRet = false;
				}

				break;
			default:
		}

		return fRet;
	}

	public void startSound() {
		// Playback is not started while the canvas is suspending.
		if (m_canvas.isSuspending()) {
			return;
		}

		switch (m_nPlayermode) {
			case MEDIAMODE_AAC:
			case MEDIAMODE_MP3:
			case MEDIAMODE_WAV:
				do {
					if (m_player == null) break;
					// Volume is applied before every start, so a changed sound setting takes
					// effect on the next start.
					setSoundVolume();
					m_fReleasePlayer = false;
					try {
						m_player.start();
					} catch (Exception e) {
						closeSound();
					}
				} while(false);
				break;
			default:
				break;
		}
	}

	public void stopSound() {
		switch (m_nPlayermode) {
			case MEDIAMODE_AAC:
			case MEDIAMODE_MP3:
			case MEDIAMODE_WAV:
				do {
					if (m_player == null) {
						closeSound();
						break;
					}
					// A playing sound is stopped and reset but keeps m_nPlayloop; an idle player
					// goes through closeSound, which also zeroes the loop count.
					if (m_player.isPlaying()) {
						m_fReleasePlayer = true;
						try {
							m_player.stop();
							m_player.reset();
						} catch (Exception e) {
							closeSound();
						}
						break;
					}
					closeSound();
				} while(false);
				break;
			default:
				break;
		}
	}

	/**
	 * playermodeによるrelease処理を行う
	 */
	final void closeSound() {
		// The loop count is always cleared, but the release flag becomes true only when a player
		// exists.
		m_nPlayloop = 0;
		m_fReleasePlayer = false;
		switch (m_nPlayermode) {
			case MEDIAMODE_AAC:
			case MEDIAMODE_MP3:
			case MEDIAMODE_WAV:
				do {
					if (m_player == null) break;
					m_fReleasePlayer = true;
					try {
						if (m_player.isPlaying()) {
							m_player.stop();
						}
						// Reset returns the player to its idle state so that setupSound can give
						// it a new data source; errors are ignored.
						m_player.reset();
					} catch (Exception e) {
					}
				} while(false);
				break;
			default:
				break;
		}
	}

	private void CompletionListener() {
		// A new listener, given this instance, is attached on every successful setup.
		m_player.setOnCompletionListener(new PlaybackLoopListener(this));
	}

	/**
	 * 音量設定
	 */
	public void setSoundVolume() {
		// The stored setting indexes the volume table; for example, index 2 gives 50, so both
		// channels get 0.5f. Index 0 gives 0, and then setVolume is not called at all.
		float fvol = SNDVOL_TBL[m_nSoundVolume];
		if (fvol != 0) {
			switch (m_nPlayermode) {
				case MEDIAMODE_AAC:
				case MEDIAMODE_MP3:
				case MEDIAMODE_WAV:
					do {
						if (m_player == null) return;
						fvol /= 100;
						try {
							m_player.setVolume(fvol, fvol);
						} catch (Exception e) {
						}
					} while(false);
					break;
				default:
					break;
			}
		}
	}

	/**
	 * Returns the same flag as isReleasePlayer.
	 */
	public boolean isPlayerNull() {
		return m_fReleasePlayer;
	}

	public int getPlayloop() {
		return m_nPlayloop;
	}

	public boolean isReleasePlayer() {
		return m_fReleasePlayer;
	}

	/*************************************************************************
	/* バックライト
	/*************************************************************************/
	/**
	 * バックライト設定確認
	 * @return
	 */
	public boolean isBacklightEnable() {
		return !m_fDisenableBacklight;
	}

	/**
	 * バックライト設定をセット
	 */
	public void setBacklight(Context context, boolean enable) {
		m_fDisenableBacklight = enable;
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		// Written as the negation of the field, matching the way reflectSetting reads it.
		pref.edit().putBoolean("backlight_setting", !this.m_fDisenableBacklight).commit();
	}
}
