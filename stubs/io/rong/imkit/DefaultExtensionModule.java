// Stands in for RongCloud's IM SDK (IMKit io.rong.imkit.DefaultExtensionModule): the kit's own module,
// registered from the start. Its plugins, a new list on each call: the file entry.
package io.rong.imkit;

import io.rong.imkit.plugin.IPluginModule;
import io.rong.imkit.widget.provider.FilePlugin;
import io.rong.imlib.model.Conversation;

import java.util.ArrayList;
import java.util.List;

public class DefaultExtensionModule implements IExtensionModule {

    @Override
    public List<IPluginModule> getPluginModules(Conversation.ConversationType conversationType) {
        List<IPluginModule> plugins = new ArrayList<>();
        // Only the file entry here; IMKit's own module also gives an image entry.
        plugins.add(new FilePlugin());
        return plugins;
    }
}
