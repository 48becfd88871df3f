/*
 * Response that carries a single string code.
 */
package com.common.app.network.response;

public class Sms {

    public String code;
}
