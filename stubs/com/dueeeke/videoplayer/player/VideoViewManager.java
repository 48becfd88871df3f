// Plain stand-in for com.dueeeke.videoplayer.player.VideoViewManager (DKPlayer 3.x). The stand-in
// VideoView always plays through the Aliyun player stand-in and logs nothing, so no setting is kept.
package com.dueeeke.videoplayer.player;

public final class VideoViewManager {

    private VideoViewManager() {
    }

    public static void setConfig(VideoViewConfig config) {
    }
}
