// Stands in for RongCloud's IM SDK (IMKit io.rong.imkit.plugin.IPluginModule): an entry of the chat
// input's plugin board, shown with its title; a tap calls onClick.
package io.rong.imkit.plugin;

import android.content.Context;

import androidx.fragment.app.Fragment;

import io.rong.imkit.RongExtension;

public interface IPluginModule {
    String obtainTitle(Context context);

    void onClick(Fragment currentFragment, RongExtension extension);
}
