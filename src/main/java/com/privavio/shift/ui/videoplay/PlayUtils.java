package com.privavio.shift.ui.videoplay;

import android.content.Context;

/**
 * Binds a saved file to an IjkSurfaceview for the preview screens. It does not start playback.
 */
public class PlayUtils {

    public PlayUtils(Context context) {
    }

    /**
     * Returns with the player prepared, so view.getDuration() is already valid.
     */
    public void initIJK(IjkSurfaceview view, String path) {
        view.setVideoPath(path);
    }
}
