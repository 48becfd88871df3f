/*
 * Request body holding the new gender value for a profile edit.
 */
package com.common.app.network.body;

public class EditGenderBody {
    public String gender;
}
