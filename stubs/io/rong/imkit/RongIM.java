// Stands in for RongCloud's IM SDK (IMKit io.rong.imkit.RongIM): the kit's front of the IM service
// (RongIMClient does the work). It keeps the user info cache, asking the UserInfoProvider about
// senders it does not know, the message templates, and the unread count observers, which hear the
// count on registration and after each connect, logout, arrival and opened conversation, and the
// open conversation screens, which hear each message sent through the kit or received.
// startConversation marks the conversation read, as the conversation screen does on opening, and
// opens rong://<package>/conversation/private?targetId=&title= when an activity takes it.
package io.rong.imkit;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import io.rong.imkit.manager.IUnReadMessageObserver;
import io.rong.imkit.model.ProviderTag;
import io.rong.imkit.widget.provider.IContainerItemProvider;
import io.rong.imlib.IRongCallback;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * For an arriving message, init's wrapper works in this order. First the UserInfoProvider is asked
 * about the message's target id, unless that id is cached; its answer is cached only when caching
 * was asked. Next the app listener decides the returned value, which is false when none is set.
 * Then the conversation listeners hear the message, and the unread counts are queried again. When
 * a send succeeds, the conversation listeners are told before the caller's onSuccess. A failed
 * count query reports 0, and an observer removed before the answer arrives hears nothing.
 */
public class RongIM {

    public interface UserInfoProvider {
        UserInfo getUserInfo(String userId);
    }

    private static final RongIM INSTANCE = new RongIM();
    private static final Map<String, UserInfo> USER_CACHE = new HashMap<>();
    private static final Map<Class<? extends MessageContent>, IContainerItemProvider.MessageProvider> TEMPLATES = new HashMap<>();
    private static final Map<IUnReadMessageObserver, Conversation.ConversationType[]> OBSERVERS = new LinkedHashMap<>();
    private static final List<RongIMClient.OnReceiveMessageListener> CONVERSATIONS = new ArrayList<>();
    private static RongIMClient.OnReceiveMessageListener receiveListener;
    private static RongIMClient.ConnectionStatusListener statusListener;
    private static UserInfoProvider userInfoProvider;
    private static boolean cacheUserInfo;

    public static RongIM getInstance() {
        return INSTANCE;
    }

    public static void init(Context context, String appKey) {
        RongIMClient.init(context, appKey);
        RongIMClient.setOnReceiveMessageListener((message, left) -> {
            askUserInfo(message.getTargetId());
            boolean handled = receiveListener != null && receiveListener.onReceived(message, left);
            tellConversations(message);
            INSTANCE.notifyUnreadObservers();
            return handled;
        });
        RongIMClient.setConnectionStatusListener(status -> {
            if (statusListener != null) {
                statusListener.onChanged(status);
            }
            INSTANCE.notifyUnreadObservers();
        });
    }

    public static RongIM connect(String token, RongIMClient.ConnectCallback callback) {
        RongIMClient.connect(token, callback);
        return INSTANCE;
    }

    public static void setOnReceiveMessageListener(RongIMClient.OnReceiveMessageListener listener) {
        receiveListener = listener;
    }

    public static void setConnectionStatusListener(RongIMClient.ConnectionStatusListener listener) {
        statusListener = listener;
    }

    public static void setUserInfoProvider(UserInfoProvider provider, boolean isCacheUserInfo) {
        userInfoProvider = provider;
        cacheUserInfo = isCacheUserInfo;
    }

    public static void registerMessageType(Class<? extends MessageContent> type) {
        RongIMClient.registerMessageType(type);
    }

    public static void registerMessageTemplate(IContainerItemProvider.MessageProvider provider) {
        ProviderTag tag = provider.getClass().getAnnotation(ProviderTag.class);
        if (tag == null) {
            throw new IllegalArgumentException(provider.getClass().getName() + " has no @ProviderTag");
        }
        synchronized (TEMPLATES) {
            TEMPLATES.put(tag.messageContent(), provider);
        }
    }

    public static IContainerItemProvider.MessageProvider getMessageTemplate(Class<? extends MessageContent> type) {
        synchronized (TEMPLATES) {
            return TEMPLATES.get(type);
        }
    }

    /** Stand-in wiring: an open conversation screen hears each message sent or received. */
    public static void addConversationListener(RongIMClient.OnReceiveMessageListener listener) {
        CONVERSATIONS.add(listener);
    }

    public static void removeConversationListener(RongIMClient.OnReceiveMessageListener listener) {
        CONVERSATIONS.remove(listener);
    }

    public void refreshUserInfoCache(UserInfo userInfo) {
        synchronized (USER_CACHE) {
            USER_CACHE.put(userInfo.getUserId(), userInfo);
        }
    }

    public void logout() {
        RongIMClient.getInstance().logout();
    }

    public void sendLocationMessage(Message message, String pushContent, String pushData,
                                    IRongCallback.ISendMessageCallback callback) {
        RongIMClient.getInstance().sendLocationMessage(message, pushContent, pushData, toldToConversations(callback));
    }

    public void sendMessage(Message message, String pushContent, String pushData,
                            IRongCallback.ISendMessageCallback callback) {
        RongIMClient.getInstance().sendMessage(message, pushContent, pushData, toldToConversations(callback));
    }

    /** The callback, and on success the open conversation screens. */
    private static IRongCallback.ISendMessageCallback toldToConversations(IRongCallback.ISendMessageCallback callback) {
        return new IRongCallback.ISendMessageCallback() {
            @Override
            public void onAttached(Message message) {
                callback.onAttached(message);
            }

            @Override
            public void onSuccess(Message message) {
                tellConversations(message);
                callback.onSuccess(message);
            }

            @Override
            public void onError(Message message, RongIMClient.ErrorCode errorCode) {
                callback.onError(message, errorCode);
            }
        };
    }

    private static void tellConversations(Message message) {
        for (RongIMClient.OnReceiveMessageListener listener : new ArrayList<>(CONVERSATIONS)) {
            listener.onReceived(message, 0);
        }
    }

    public void getUnreadCount(RongIMClient.ResultCallback<Integer> callback, Conversation.ConversationType... types) {
        RongIMClient.getInstance().getUnreadCount(callback, types);
    }

    public void addUnReadMessageCountChangedObserver(IUnReadMessageObserver observer, Conversation.ConversationType... types) {
        synchronized (OBSERVERS) {
            OBSERVERS.put(observer, types);
        }
        notifyUnreadObservers();
    }

    public void removeUnReadMessageCountChangedObserver(IUnReadMessageObserver observer) {
        synchronized (OBSERVERS) {
            OBSERVERS.remove(observer);
        }
    }

    public void startConversation(Context context, Conversation.ConversationType type, String targetId, String title) {
        RongIMClient.getInstance().clearMessagesUnreadStatus(type, targetId, new RongIMClient.ResultCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean cleared) {
                notifyUnreadObservers();
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
            }
        });
        Uri uri = Uri.parse("rong://" + context.getPackageName()).buildUpon()
                .appendPath("conversation").appendPath(type.getName())
                .appendQueryParameter("targetId", targetId)
                .appendQueryParameter("title", title)
                .build();
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        if (intent.resolveActivity(context.getPackageManager()) != null) {
            context.startActivity(intent);
        }
    }

    /** A sender the cache does not know: the provider answers now or refreshes the cache later. */
    private static void askUserInfo(String userId) {
        UserInfoProvider provider = userInfoProvider;
        synchronized (USER_CACHE) {
            if (provider == null || USER_CACHE.containsKey(userId)) {
                return;
            }
        }
        UserInfo info = provider.getUserInfo(userId);
        if (info != null && cacheUserInfo) {
            INSTANCE.refreshUserInfoCache(info);
        }
    }

    private void notifyUnreadObservers() {
        Map<IUnReadMessageObserver, Conversation.ConversationType[]> observers;
        synchronized (OBSERVERS) {
            observers = new LinkedHashMap<>(OBSERVERS);
        }
        for (final Map.Entry<IUnReadMessageObserver, Conversation.ConversationType[]> entry : observers.entrySet()) {
            getUnreadCount(new RongIMClient.ResultCallback<Integer>() {
                @Override
                public void onSuccess(Integer count) {
                    tell(entry.getKey(), count);
                }

                @Override
                public void onError(RongIMClient.ErrorCode errorCode) {
                    tell(entry.getKey(), 0);
                }
            }, entry.getValue());
        }
    }

    private static void tell(IUnReadMessageObserver observer, int count) {
        synchronized (OBSERVERS) {
            if (!OBSERVERS.containsKey(observer)) {
                return;
            }
        }
        observer.onCountChanged(count);
    }
}
