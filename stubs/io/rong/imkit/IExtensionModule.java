// Stands in for RongCloud's IM SDK (IMKit io.rong.imkit.IExtensionModule): a module of the chat input
// bar, giving the plugins shown for a conversation type.
package io.rong.imkit;

import io.rong.imkit.plugin.IPluginModule;
import io.rong.imlib.model.Conversation;

import java.util.List;

public interface IExtensionModule {
    List<IPluginModule> getPluginModules(Conversation.ConversationType conversationType);
}
