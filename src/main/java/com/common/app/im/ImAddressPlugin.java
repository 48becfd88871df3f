/*
 * Overrides the location plugin's click so that it opens ChooseImAddressActivity for the
 * conversation partner, identified by the extension's target id. ImExtensionModule adds this
 * plugin to the plugin list.
 */
package com.common.app.im;

import androidx.fragment.app.Fragment;

import com.common.app.core.util.ActivityLauncher;
import com.common.app.ui.message.ChooseImAddressActivity;

import com.orhanobut.logger.Logger;

import io.rong.imkit.RongExtension;
import io.rong.imkit.widget.provider.LocationPlugin;

public class ImAddressPlugin extends LocationPlugin {

    @Override
    public void onClick(Fragment currentFragment, RongExtension extension) {
        Logger.d("AddressModule onClick");
        ActivityLauncher.startActivity(currentFragment.getActivity(), ChooseImAddressActivity.createIntent(currentFragment.getActivity(), extension.getTargetId()));
    }
}
