package com.common.app.network.response;

/**
 * 别人有没有屏蔽自己
 */
public class BlackResult {
    /**
     * blocked : 1 //是否拉黑 1 拉黑
     */
    public int blocked;
}
