/*
 * Response that carries a single url string used for sharing.
 */
package com.common.app.network.response;

public class Share {
    public String url;
}
