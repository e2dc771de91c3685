/*
 * Starts playback as soon as a player reports that it is prepared; MediaManager attaches it to
 * each player it creates.
 */
package jp.co.welrirel.android.xmdf.app;

import android.media.MediaPlayer;

final class PlayOnPreparedListener implements MediaPlayer.OnPreparedListener {
    @Override
    public void onPrepared(final MediaPlayer mplayer) {
        mplayer.start();
    }
}
