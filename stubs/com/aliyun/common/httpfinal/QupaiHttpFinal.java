// Plain stand-in for com.aliyun.common.httpfinal.QupaiHttpFinal (Aliyun short-video SDK): the SDK's
// HTTP client setup. Nothing here sends requests through it, so there is nothing to set up.
package com.aliyun.common.httpfinal;

public final class QupaiHttpFinal {

    private static final QupaiHttpFinal INSTANCE = new QupaiHttpFinal();

    private QupaiHttpFinal() {
    }

    public static QupaiHttpFinal getInstance() {
        return INSTANCE;
    }

    public void initOkHttpFinal() {
    }
}
