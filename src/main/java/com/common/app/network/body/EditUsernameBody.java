/*
 * Request body holding the new username for a profile edit.
 */
package com.common.app.network.body;

public class EditUsernameBody {
    public String username;
}
