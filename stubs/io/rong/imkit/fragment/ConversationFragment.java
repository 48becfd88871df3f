// Stands in for RongCloud's IM SDK (IMKit io.rong.imkit.fragment.ConversationFragment): the
// conversation screen, placed by the app's activity that takes rong://<package>/conversation/<type>?targetId=.
// It lists the conversation's latest messages, each drawn by the template registered for its content
// (RongIM.registerMessageTemplate; a tap calls its onItemClick), plain text as text, the other user's
// at the start side and one's own at the end; it reloads when a message of the conversation is sent
// or arrives. Below: a text box that sends a text message, and the RongExtension bar with its plugins.
package io.rong.imkit.fragment;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import io.rong.imkit.RongExtension;
import io.rong.imkit.RongIM;
import io.rong.imkit.model.UIMessage;
import io.rong.imkit.widget.provider.IContainerItemProvider;
import io.rong.imlib.IRongCallback;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.message.TextMessage;

import java.util.List;
import java.util.Locale;

public class ConversationFragment extends Fragment {

    private Conversation.ConversationType type;
    private String targetId;
    private LinearLayout messageList;
    private final RongIMClient.OnReceiveMessageListener listener = (message, left) -> {
        if (targetId.equals(message.getTargetId())) {
            load();
        }
        return false;
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Uri uri = requireActivity().getIntent().getData();
        type = Conversation.ConversationType.valueOf(uri.getLastPathSegment().toUpperCase(Locale.ROOT));
        targetId = uri.getQueryParameter("targetId");
        Context context = inflater.getContext();

        messageList = new LinearLayout(context);
        messageList.setOrientation(LinearLayout.VERTICAL);
        ScrollView scroll = new ScrollView(context);
        scroll.addView(messageList);

        EditText input = new EditText(context);
        Button send = new Button(context);
        send.setText("发送");
        send.setOnClickListener(v -> send(input));
        LinearLayout inputBar = new LinearLayout(context);
        inputBar.addView(input, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        inputBar.addView(send);

        RongExtension extension = new RongExtension(context, null);
        extension.setFragment(this);
        extension.setConversation(type, targetId);

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.addView(scroll, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        root.addView(inputBar);
        root.addView(extension);
        RongIM.addConversationListener(listener);
        load();
        return root;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        RongIM.removeConversationListener(listener);
    }

    private void send(EditText input) {
        String text = input.getText().toString();
        if (text.trim().isEmpty()) {
            return;
        }
        Message message = Message.obtain(targetId, type, TextMessage.obtain(text));
        RongIM.getInstance().sendMessage(message, text, null, new IRongCallback.ISendMessageCallback() {
            @Override
            public void onAttached(Message message) {
            }

            @Override
            public void onSuccess(Message message) {
                input.setText(null);
            }

            @Override
            public void onError(Message message, RongIMClient.ErrorCode errorCode) {
            }
        });
    }

    private void load() {
        // Only the latest 50 messages are fetched, and each load rebuilds the whole list, unlike
        // IMKit's fragment, which pages back through older history as the user scrolls.
        RongIMClient.getInstance().getLatestMessages(type, targetId, 50, new RongIMClient.ResultCallback<List<Message>>() {
            @Override
            public void onSuccess(List<Message> messages) {
                show(messages);
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
            }
        });
    }

    /** The messages, given newest first, from the oldest down. */
    private void show(List<Message> messages) {
        if (getContext() == null) {
            return;
        }
        messageList.removeAllViews();
        for (int i = messages.size() - 1; i >= 0; i--) {
            Message message = messages.get(i);
            View row = row(message.getContent(), messages.size() - 1 - i);
            if (row != null) {
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                params.gravity = targetId.equals(message.getSenderUserId()) ? Gravity.START : Gravity.END;
                messageList.addView(row, params);
            }
        }
    }

    @SuppressWarnings("unchecked")
    private View row(MessageContent content, int position) {
        IContainerItemProvider.MessageProvider<MessageContent> provider =
                content == null ? null : RongIM.getMessageTemplate(content.getClass());
        if (provider != null) {
            View view = provider.newView(getContext(), messageList);
            // Templates get an empty UIMessage here, unlike IMKit, whose UIMessage wraps the
            // message being bound.
            UIMessage uiMessage = new UIMessage();
            provider.bindView(view, position, content, uiMessage);
            view.setOnClickListener(v -> provider.onItemClick(v, position, content, uiMessage));
            return view;
        }
        if (content instanceof TextMessage) {
            TextView text = new TextView(getContext());
            text.setText(((TextMessage) content).getContent());
            return text;
        }
        return null;
    }
}
