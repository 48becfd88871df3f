/*
 * Request body holding the new intro text for a profile edit.
 */
package com.common.app.network.body;

public class EditInfoBody {
    public String intro;
}
