/*
 * Callback through which an input widget reports whether its current text is valid.
 */
package com.common.app.ui.login.widget;

public interface InputValidityListener {
    void onValidityChanged(boolean valid);
}
