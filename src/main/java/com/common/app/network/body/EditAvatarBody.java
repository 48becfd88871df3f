/*
 * Request body holding the new avatar value for a profile edit.
 */
package com.common.app.network.body;

public class EditAvatarBody {
    public String avatar;
}
