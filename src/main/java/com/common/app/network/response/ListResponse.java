/*
 * Generic list response: rows of element type T, plus an integer total.
 */
package com.common.app.network.response;

import java.util.List;

public class ListResponse<T> {
    public List<T> rows;
    public int total;
}
