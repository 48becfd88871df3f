// Stands in for RongCloud's IM SDK (IMKit io.rong.imkit.widget.provider.FilePlugin): the kit's file
// entry. The kit's file picker is not part of the stand-in, so a tap does nothing.
package io.rong.imkit.widget.provider;

import android.content.Context;

import androidx.fragment.app.Fragment;

import io.rong.imkit.RongExtension;
import io.rong.imkit.plugin.IPluginModule;

public class FilePlugin implements IPluginModule {

    @Override
    public String obtainTitle(Context context) {
        return "文件";
    }

    @Override
    public void onClick(Fragment currentFragment, RongExtension extension) {
    }
}
