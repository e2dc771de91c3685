/*
 * Replays a finished sound while its loop count lasts: 255 means endless and is never decremented;
 * otherwise a count of 2 replays once and then closes the sound.
 */
package jp.co.telteno.android.bsreader.common;

import android.media.MediaPlayer;

class PlaybackLoopListener implements android.media.MediaPlayer.OnCompletionListener {

	final BSMedia media;

	PlaybackLoopListener(BSMedia media) {
		this.media = media;
	}

	public void onCompletion(MediaPlayer mp) {
		// ループ数をデクリメントする。ループ数が無限ならデクリメントしない。
		if (media.m_nPlayloop != 255) {
			--media.m_nPlayloop;
		}

		try {
			if (media.m_nPlayloop > 0 && (!media.m_fReleasePlayer)) {
				media.m_player.seekTo(0);
				// An interrupted wait closes the sound instead of replaying it.
				Thread.sleep(20);
				media.startSound();
			} else {
				media.closeSound();
			}
		} catch (InterruptedException e) {
			media.closeSound();
		}
	}
}
