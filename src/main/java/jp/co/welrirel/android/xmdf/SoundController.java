/*
 * Gets and sets an int sound setting and a separate mute flag.
 */
package jp.co.welrirel.android.xmdf;

/**
 * サウンド出力を設定するコントローラ (XmdfViewer.getSoundController)
 */
public interface SoundController {

	int getSoundInfo();

	void setSoundInfo(int soundInfo);

	boolean getSoundMute();

	void setSoundMute(boolean soundMute);
}
