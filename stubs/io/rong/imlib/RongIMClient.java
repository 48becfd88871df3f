// Stands in for RongCloud's IM SDK (IMLib io.rong.imlib.RongIMClient): a small working IM service
// kept in memory, with the members the app calls. One static store serves all users of the process:
// a message to a user who is not connected waits for them and arrives when they connect.
//
// Wiring: tokens are those the back-end stand-in issued. Whoever starts it sets the resolver, e.g.
//     RongIMClient.setTokenResolver(stubserver.BackendServer::userIdOfImToken);
// With no resolver every token is incorrect. Setting a resolver starts a fresh IM world (messages,
// queues, connection). kick() plays a login of the same user on another device.
// Callbacks and listeners run on the main looper.
package io.rong.imlib;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import io.rong.imlib.RongIMClient.ConnectionStatusListener.ConnectionStatus;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.message.LocationMessage;
import io.rong.message.TextMessage;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class RongIMClient {

    /** Stand-in wiring: maps an IM token to the id of the user it was issued to, or null. */
    public interface TokenResolver {
        String userIdOf(String token);
    }

    public interface OnReceiveMessageListener {
        boolean onReceived(Message message, int left);
    }

    public interface ConnectionStatusListener {

        void onChanged(ConnectionStatus status);

        enum ConnectionStatus {
            NETWORK_UNAVAILABLE, CONNECTED, CONNECTING, UNCONNECTED, KICKED_OFFLINE_BY_OTHER_CLIENT, TOKEN_INCORRECT
        }
    }

    public enum ConnectionErrorCode {
        RC_CONN_TOKEN_INCORRECT, RC_CONN_OTHER_DEVICE_LOGIN, RC_CONN_USER_BLOCKED, RC_DISCONN_KICK
    }

    public enum DatabaseOpenStatus {
        DATABASE_OPEN_SUCCESS
    }

    /** The one error the stand-in gives: no user is connected. */
    public enum ErrorCode {
        RC_NET_CHANNEL_INVALID
    }

    public abstract static class ResultCallback<T> {
        public abstract void onSuccess(T t);

        public abstract void onError(ErrorCode errorCode);
    }

    public abstract static class ConnectCallback {
        public abstract void onSuccess(String userId);

        public abstract void onError(ConnectionErrorCode errorCode);

        public abstract void onDatabaseOpened(DatabaseOpenStatus status);
    }

    /** A message as one user's client keeps it (the sender and the receiver each have their own). */
    private static class Stored {
        String senderId, receiverId, objectName;
        int flag;
        byte[] data;
        boolean read;
    }

    private static final RongIMClient INSTANCE = new RongIMClient();
    private static final Object LOCK = new Object();
    private static final Map<String, Class<? extends MessageContent>> TYPES = new HashMap<>();
    private static final Map<String, List<Stored>> STORES = new HashMap<>();
    private static final Map<String, List<Stored>> PENDING = new HashMap<>();
    private static TokenResolver tokenResolver;
    private static OnReceiveMessageListener receiveListener;
    private static ConnectionStatusListener statusListener;
    private static ConnectionStatus status = ConnectionStatus.UNCONNECTED;
    private static String userId;
    private static int logLevel;

    static {
        registerMessageType(LocationMessage.class);
        registerMessageType(TextMessage.class);
    }

    public static RongIMClient getInstance() {
        return INSTANCE;
    }

    public static void setTokenResolver(TokenResolver resolver) {
        synchronized (LOCK) {
            tokenResolver = resolver;
            STORES.clear();
            PENDING.clear();
            userId = null;
            status = ConnectionStatus.UNCONNECTED;
        }
    }

    /** A process start: no user is connected. */
    public static void init(Context context, String appKey) {
        // The context and app key are ignored here, unlike RongIMClient.init, which uses the app
        // key to choose the app whose users and messages it serves.
        synchronized (LOCK) {
            userId = null;
            status = ConnectionStatus.UNCONNECTED;
        }
    }

    public static void setOnReceiveMessageListener(OnReceiveMessageListener listener) {
        receiveListener = listener;
    }

    public static void setConnectionStatusListener(ConnectionStatusListener listener) {
        statusListener = listener;
    }

    public static void registerMessageType(Class<? extends MessageContent> type) {
        MessageTag tag = tagOf(type);
        synchronized (LOCK) {
            TYPES.put(tag.value(), type);
        }
    }

    public static void connect(String token, ConnectCallback callback) {
        synchronized (LOCK) {
            String id = tokenResolver == null || token == null ? null : tokenResolver.userIdOf(token);
            log("connect " + token + " -> " + id);
            if (id != null && id.equals(userId) && status == ConnectionStatus.CONNECTED) {
                post(() -> callback.onSuccess(id), callback);
                return;
            }
            userId = null;
            setStatus(ConnectionStatus.CONNECTING);
            if (id == null) {
                setStatus(ConnectionStatus.TOKEN_INCORRECT);
                post(() -> callback.onError(ConnectionErrorCode.RC_CONN_TOKEN_INCORRECT), callback);
                return;
            }
            userId = id;
            post(() -> {
                callback.onDatabaseOpened(DatabaseOpenStatus.DATABASE_OPEN_SUCCESS);
                callback.onSuccess(id);
            }, callback);
            setStatus(ConnectionStatus.CONNECTED);
            List<Stored> waiting = PENDING.remove(id);
            for (int i = 0; waiting != null && i < waiting.size(); i++) {
                receive(waiting.get(i), waiting.size() - 1 - i);
            }
        }
    }

    /** Stand-in: the connected user logged in on another device. */
    public static void kick() {
        synchronized (LOCK) {
            if (userId != null) {
                userId = null;
                setStatus(ConnectionStatus.KICKED_OFFLINE_BY_OTHER_CLIENT);
            }
        }
    }

    /** Delivers content from one user to another, as a private message. */
    private static void publish(String fromUserId, String toUserId, MessageContent content) {
        Stored s = stored(fromUserId, toUserId, content);
        synchronized (LOCK) {
            if (toUserId.equals(userId)) {
                receive(s, 0);
            } else if ((s.flag & MessageTag.STATUS) == 0) {
                listOf(PENDING, toUserId).add(s);
            }
        }
    }

    public void setRLogLevel(int level) {
        logLevel = level;
    }

    public void logout() {
        synchronized (LOCK) {
            userId = null;
            if (status != ConnectionStatus.UNCONNECTED) {
                setStatus(ConnectionStatus.UNCONNECTED);
            }
        }
    }

    public void sendLocationMessage(Message message, String pushContent, String pushData,
                                    IRongCallback.ISendMessageCallback callback) {
        if (!(message.getContent() instanceof LocationMessage)) {
            throw new IllegalArgumentException("not a LocationMessage");
        }
        sendMessage(message, pushContent, pushData, callback);
    }

    public void sendMessage(Message message, String pushContent, String pushData,
                            IRongCallback.ISendMessageCallback callback) {
        synchronized (LOCK) {
            if (userId == null) {
                post(() -> callback.onError(message, ErrorCode.RC_NET_CHANNEL_INVALID), callback);
                return;
            }
            Stored own = stored(userId, message.getTargetId(), message.getContent());
            message.setObjectName(own.objectName);
            if (!own.receiverId.equals(userId) && (own.flag & MessageTag.ISPERSISTED) != 0) {
                own.read = true;
                listOf(STORES, userId).add(own);
            }
            post(() -> {
                callback.onAttached(message);
                callback.onSuccess(message);
            }, callback);
            publish(userId, message.getTargetId(), message.getContent());
        }
    }

    public void getUnreadCount(ResultCallback<Integer> callback, Conversation.ConversationType... types) {
        synchronized (LOCK) {
            if (userId == null) {
                post(() -> callback.onError(ErrorCode.RC_NET_CHANNEL_INVALID), callback);
                return;
            }
            int count = 0;
            for (Stored s : listOf(STORES, userId)) {
                if (!s.read && (s.flag & MessageTag.ISCOUNTED) == MessageTag.ISCOUNTED) {
                    count++;
                }
            }
            // Unread messages count only when PRIVATE is among the types asked for, and then all
            // of them count, since every stored message is treated as private; RongIMClient sums
            // the unread messages of the requested conversation types.
            int unread = Arrays.asList(types).contains(Conversation.ConversationType.PRIVATE) ? count : 0;
            post(() -> callback.onSuccess(unread), callback);
        }
    }

    /** The connected user's latest kept messages with targetId, the newest first. */
    public void getLatestMessages(Conversation.ConversationType type, String targetId, int count,
                                  ResultCallback<List<Message>> callback) {
        // The conversation type is not consulted, and every stored message is taken as part of a
        // private conversation, unlike RongIMClient, which looks up history by both type and
        // target.
        synchronized (LOCK) {
            if (userId == null) {
                post(() -> callback.onError(ErrorCode.RC_NET_CHANNEL_INVALID), callback);
                return;
            }
            List<Message> messages = new ArrayList<>();
            List<Stored> stored = listOf(STORES, userId);
            for (int i = stored.size() - 1; i >= 0 && messages.size() < count; i--) {
                Stored s = stored.get(i);
                if (targetId.equals(s.senderId.equals(userId) ? s.receiverId : s.senderId)) {
                    messages.add(message(s, targetId));
                }
            }
            post(() -> callback.onSuccess(messages), callback);
        }
    }

    /** The connected user's conversations, the one with the latest kept message first. */
    public void getConversationList(ResultCallback<List<Conversation>> callback, Conversation.ConversationType... types) {
        synchronized (LOCK) {
            if (userId == null) {
                post(() -> callback.onError(ErrorCode.RC_NET_CHANNEL_INVALID), callback);
                return;
            }
            Map<String, Conversation> byTarget = new LinkedHashMap<>();
            List<Stored> stored = listOf(STORES, userId);
            for (int i = stored.size() - 1; i >= 0; i--) {
                Stored s = stored.get(i);
                String targetId = s.senderId.equals(userId) ? s.receiverId : s.senderId;
                Conversation conversation = byTarget.get(targetId);
                if (conversation == null) {
                    conversation = new Conversation();
                    conversation.setConversationType(Conversation.ConversationType.PRIVATE);
                    conversation.setTargetId(targetId);
                    byTarget.put(targetId, conversation);
                }
                if (!s.read && (s.flag & MessageTag.ISCOUNTED) == MessageTag.ISCOUNTED) {
                    conversation.setUnreadMessageCount(conversation.getUnreadMessageCount() + 1);
                }
            }
            List<Conversation> list = Arrays.asList(types).contains(Conversation.ConversationType.PRIVATE)
                    ? new ArrayList<>(byTarget.values()) : new ArrayList<>();
            post(() -> callback.onSuccess(list), callback);
        }
    }

    public void clearMessagesUnreadStatus(Conversation.ConversationType type, String targetId,
                                          ResultCallback<Boolean> callback) {
        // The type argument is ignored; every kept message from targetId is marked read, whatever
        // conversation type was named.
        synchronized (LOCK) {
            if (userId == null) {
                post(() -> callback.onError(ErrorCode.RC_NET_CHANNEL_INVALID), callback);
                return;
            }
            for (Stored s : listOf(STORES, userId)) {
                if (s.senderId.equals(targetId)) {
                    s.read = true;
                }
            }
            post(() -> callback.onSuccess(true), callback);
        }
    }

    /** The connected user's client gets a message: kept if persisted, handed to the listener. */
    private static void receive(Stored s, int left) {
        if ((s.flag & MessageTag.ISPERSISTED) != 0) {
            listOf(STORES, userId).add(s);
        }
        Message message = message(s, s.senderId);
        OnReceiveMessageListener listener = receiveListener;
        post(() -> listener.onReceived(message, left), listener);
    }

    /** A kept message as a Message of the private conversation with targetId, its content decoded. */
    private static Message message(Stored s, String targetId) {
        MessageContent content = null;
        Class<? extends MessageContent> type = TYPES.get(s.objectName);
        try {
            content = type == null ? null : type.getConstructor(byte[].class).newInstance((Object) s.data);
        } catch (ReflectiveOperationException e) {
            log("cannot decode " + s.objectName + ": " + e);
        }
        Message message = Message.obtain(targetId, Conversation.ConversationType.PRIVATE, content);
        message.setObjectName(s.objectName);
        message.setSenderUserId(s.senderId);
        return message;
    }

    private static void setStatus(ConnectionStatus newStatus) {
        status = newStatus;
        log("status " + newStatus);
        ConnectionStatusListener listener = statusListener;
        post(() -> listener.onChanged(newStatus), listener);
    }

    private static Stored stored(String senderId, String receiverId, MessageContent content) {
        MessageTag tag = tagOf(content.getClass());
        Stored s = new Stored();
        s.senderId = senderId;
        s.receiverId = receiverId;
        s.objectName = tag.value();
        s.flag = tag.flag();
        s.data = content.encode();
        return s;
    }

    private static MessageTag tagOf(Class<?> type) {
        MessageTag tag = type.getAnnotation(MessageTag.class);
        if (tag == null) {
            throw new IllegalArgumentException(type.getName() + " has no @MessageTag");
        }
        return tag;
    }

    private static List<Stored> listOf(Map<String, List<Stored>> map, String id) {
        return map.computeIfAbsent(id, key -> new ArrayList<>());
    }

    /** Runs r on the main looper when there is someone to tell. */
    private static void post(Runnable r, Object receiver) {
        if (receiver != null) {
            new Handler(Looper.getMainLooper()).post(r);
        }
    }

    private static void log(String text) {
        if (logLevel > 0) {
            Log.i("RongIMClient", text);
        }
    }
}
