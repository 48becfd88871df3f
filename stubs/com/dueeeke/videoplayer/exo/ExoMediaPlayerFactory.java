// Plain stand-in for com.dueeeke.videoplayer.exo.ExoMediaPlayerFactory (DKPlayer ExoPlayer module):
// a token for VideoViewConfig; the stand-in VideoView does not use it.
package com.dueeeke.videoplayer.exo;

public final class ExoMediaPlayerFactory {

    private ExoMediaPlayerFactory() {
    }

    public static ExoMediaPlayerFactory create() {
        return new ExoMediaPlayerFactory();
    }
}
