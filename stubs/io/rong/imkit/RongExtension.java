// Stands in for RongCloud's IM SDK (IMKit io.rong.imkit.RongExtension): the chat input bar, which
// knows the conversation it writes to. It shows a button for each plugin that the registered
// extension modules give for the conversation type; a tap calls the plugin's onClick.
package io.rong.imkit;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import io.rong.imkit.plugin.IPluginModule;
import io.rong.imlib.model.Conversation;

public class RongExtension extends LinearLayout {

    private String targetId;
    private Fragment fragment;

    public RongExtension(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setFragment(Fragment fragment) {
        this.fragment = fragment;
    }

    public void setConversation(Conversation.ConversationType conversationType, String targetId) {
        this.targetId = targetId;
        removeAllViews();
        for (IExtensionModule module : RongExtensionManager.getInstance().getExtensionModules()) {
            for (IPluginModule plugin : module.getPluginModules(conversationType)) {
                Button button = new Button(getContext());
                button.setText(plugin.obtainTitle(getContext()));
                button.setOnClickListener(v -> plugin.onClick(fragment, this));
                addView(button);
            }
        }
    }

    public String getTargetId() {
        return targetId;
    }
}
