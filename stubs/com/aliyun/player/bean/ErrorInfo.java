// Plain stand-in for com.aliyun.player.bean.ErrorInfo (Aliyun player SDK).
package com.aliyun.player.bean;

/**
 * Holds only the code; the SDK's ErrorInfo also carries a message.
 */
public class ErrorInfo {

    private ErrorCode code;

    public ErrorCode getCode() {
        return code;
    }

    public void setCode(ErrorCode code) {
        this.code = code;
    }
}
