/*
 * Declares a single no-argument callback that performs one action when invoked.
 */
package com.common.app.ui.home;

public interface Action {
    void perform();
}
