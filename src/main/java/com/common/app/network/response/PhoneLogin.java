/*
 * Phone login result: code, message, request ids, vendor name and carrier failure data.
 */
package com.common.app.network.response;

public class PhoneLogin {

    public String code;
    public String msg;
    public int requestCode;
    public String vendorName;
    public String requestId;
    public String carrierFailedResultData;
}
