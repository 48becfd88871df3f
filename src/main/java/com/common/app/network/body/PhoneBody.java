/*
 * Request body pairing a phone number with a code, both set by its constructor.
 */
package com.common.app.network.body;

import com.common.app.network.base.BaseBody;

public class PhoneBody extends BaseBody {
    public String phone;
    public String code;

    public PhoneBody(String phone, String code) {
        this.phone = phone;
        this.code = code;
    }
}
