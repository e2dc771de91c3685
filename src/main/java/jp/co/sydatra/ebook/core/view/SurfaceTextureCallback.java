/*
 * Forwards TextureView surface events to the view's current SurfaceListener. Each call reads the
 * listener afresh, so clearing it silences later events.
 */
package jp.co.sydatra.ebook.core.view;

import android.graphics.SurfaceTexture;
import android.view.TextureView;

class SurfaceTextureCallback implements TextureView.SurfaceTextureListener {
    final ReaderTextureView view;

    SurfaceTextureCallback(ReaderTextureView readerTextureView) {
        this.view = readerTextureView;
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
        if (this.view.listener != null) {
            // An available texture is reported as a creation followed by its first size.
            this.view.listener.onSurfaceCreated();
            this.view.listener.onSurfaceChanged(width, height);
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
        if (this.view.listener != null) {
            this.view.listener.onSurfaceChanged(width, height);
        }
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
        // In TextureView, returning true lets the view release the SurfaceTexture. With no
        // listener, false is returned.
        return this.view.listener != null ? this.view.listener.onSurfaceDestroyed() : false;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
        if (this.view.listener != null) {
            // Every new frame on the texture is reported as onResume.
            this.view.listener.onResume();
        }
    }
}
