/*
 * Response that holds a single integer star value.
 */
package com.common.app.network.response;

public class LikeResult {
    /**
     * star : 0
     */
    public int star;
}
