// Plain stand-in for com.aliyun.player.bean.ErrorCode (Aliyun player SDK): the codes the stand-in
// player reports.
package com.aliyun.player.bean;

public enum ErrorCode {

    ERROR_NETWORK_COULD_NOT_CONNECT(0x20030004),
    ERROR_NETWORK_HTTP_404(0x20030006),
    ERROR_NETWORK_HTTP_4XX(0x20030007),
    ERROR_NETWORK_HTTP_5XX(0x20030008),
    ERROR_GENERAL_ENOENT(0x20050002);

    private final int value;

    ErrorCode(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
