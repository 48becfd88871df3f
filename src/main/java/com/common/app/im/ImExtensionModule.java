/*
 * Builds the chat input's plugin list for every conversation type. The default modules are kept
 * except the file plugin, and the address plugin is added at the end.
 */
package com.common.app.im;

import io.rong.imkit.DefaultExtensionModule;
import io.rong.imkit.plugin.IPluginModule;
import io.rong.imkit.widget.provider.FilePlugin;
import io.rong.imlib.model.Conversation;

import java.util.List;
import java.util.ListIterator;

public class ImExtensionModule extends DefaultExtensionModule {

    @Override
    public List<IPluginModule> getPluginModules(Conversation.ConversationType conversationType) {
        List<IPluginModule> pluginModules = super.getPluginModules(conversationType);
        // Removing through the ListIterator avoids ConcurrentModificationException. Every
        // FilePlugin instance is dropped, not just the first one.
        for (ListIterator<IPluginModule> it = pluginModules.listIterator();it.hasNext();){
            if (it.next() instanceof FilePlugin) {
                it.remove();
            }
        }

        pluginModules.add(new ImAddressPlugin());
        return pluginModules;
    }
}
