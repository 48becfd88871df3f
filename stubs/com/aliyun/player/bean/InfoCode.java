// Plain stand-in for com.aliyun.player.bean.InfoCode (Aliyun player SDK): the codes the stand-in
// player reports.
package com.aliyun.player.bean;

public enum InfoCode {
    LoopingStart,
    CurrentPosition,
    AutoPlayStart
}
