// Plain stand-in for com.aliyun.player.bean.InfoBean (Aliyun player SDK).
package com.aliyun.player.bean;

/**
 * Lacks the SDK's extra message.
 */
public class InfoBean {

    private InfoCode code;
    private long extraValue;

    public InfoCode getCode() {
        return code;
    }

    public void setCode(InfoCode code) {
        this.code = code;
    }

    public long getExtraValue() {
        return extraValue;
    }

    public void setExtraValue(long extraValue) {
        this.extraValue = extraValue;
    }
}
