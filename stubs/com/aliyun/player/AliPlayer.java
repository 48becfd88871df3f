// Plain stand-in for com.aliyun.player.AliPlayer (Aliyun player SDK).
package com.aliyun.player;

import com.aliyun.player.source.UrlSource;

public interface AliPlayer extends IPlayer {

    void setDataSource(UrlSource urlSource);
}
