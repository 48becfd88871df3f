// Plain stand-in for com.dueeeke.videoplayer.player.VideoViewConfig (DKPlayer 3.x): its settings have
// no effect here (see VideoViewManager).
package com.dueeeke.videoplayer.player;

import com.dueeeke.videoplayer.exo.ExoMediaPlayerFactory;

public final class VideoViewConfig {

    private VideoViewConfig() {
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder {

        public Builder setPlayerFactory(ExoMediaPlayerFactory playerFactory) {
            return this;
        }

        public Builder setLogEnabled(boolean enableLog) {
            return this;
        }

        public VideoViewConfig build() {
            return new VideoViewConfig();
        }
    }
}
