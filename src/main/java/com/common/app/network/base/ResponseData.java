/*
 * Generic wrapper carrying a single data field of type T.
 */
package com.common.app.network.base;

public class ResponseData<T> {
    public T data;
}
