// Stands in for RongCloud's IM SDK (IMKit io.rong.imkit.widget.provider.LocationPlugin): the kit's
// location entry. The kit's own location picker is not part of the stand-in, so a tap does nothing;
// the app replaces it with its own picker (ImAddressPlugin).
package io.rong.imkit.widget.provider;

import android.content.Context;

import androidx.fragment.app.Fragment;

import io.rong.imkit.RongExtension;
import io.rong.imkit.plugin.IPluginModule;

public class LocationPlugin implements IPluginModule {

    @Override
    public String obtainTitle(Context context) {
        return "位置";
    }

    @Override
    public void onClick(Fragment currentFragment, RongExtension extension) {
    }
}
