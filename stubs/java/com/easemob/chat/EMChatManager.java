// Stand-in for the Easemob chat SDK's chat manager. There is no chat server: login accepts any
// account whose name and password are not empty, conversations and unread counts are kept in
// memory for the signed-in account, and a message handed to receiveMessage (by a test, standing in
// for the server) is announced by the ordered new-message broadcast, extras "msgid", "from" and
// "type", that the app's chat service listens for. Callbacks come on the main thread.
package com.easemob.chat;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.easemob.EMCallBack;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class EMChatManager {

    private static final EMChatManager instance = new EMChatManager();

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Map<String, EMConversation> conversations = new LinkedHashMap<String, EMConversation>();
    private String currentUser;

    public static EMChatManager getInstance() {
        return instance;
    }

    public void login(final String userName, final String password, final EMCallBack callback) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (userName == null || userName.isEmpty() || password == null || password.isEmpty()) {
                    callback.onError(-1005, "invalid user or password");
                    return;
                }
                if (!userName.equals(currentUser)) {
                    conversations.clear();
                }
                currentUser = userName;
                callback.onSuccess();
            }
        });
    }

    public void logout(final EMCallBack callback) {
        currentUser = null;
        conversations.clear();
        if (callback != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onSuccess();
                }
            });
        }
    }

    /** The signed-in chat user, or null. */
    public String getCurrentUser() {
        return currentUser;
    }

    public String getNewMessageBroadcastAction() {
        Context context = EMChat.getInstance().getAppContext();
        return "easemob.newmsg." + (context != null ? context.getPackageName() : "");
    }

    public EMConversation getConversation(String userName) {
        EMConversation c = conversations.get(userName);
        if (c == null) {
            c = new EMConversation(userName);
            conversations.put(userName, c);
        }
        return c;
    }

    public List<EMConversation> getAllConversations() {
        return new ArrayList<EMConversation>(conversations.values());
    }

    public EMMessage getMessage(String msgId) {
        for (EMConversation c : conversations.values()) {
            EMMessage m = c.getMessage(msgId);
            if (m != null) {
                return m;
            }
        }
        return null;
    }

    public int getUnreadMsgsCount() {
        int count = 0;
        for (EMConversation c : conversations.values()) {
            count += c.getUnreadMsgCount();
        }
        return count;
    }

    /** Sends a message: it joins the conversation with its receiver. */
    public void sendMessage(EMMessage message, final EMCallBack callback) {
        if (currentUser == null) {
            if (callback != null) {
                callback.onError(-1001, "not logged in");
            }
            return;
        }
        getConversation(message.getTo()).addMessage(message, false);
        if (callback != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onSuccess();
                }
            });
        }
    }

    /**
     * A message arrives from the chat server (stand-in entry for tests): it joins the conversation
     * with its sender as unread, and the new-message broadcast goes out. Ignored when nobody is
     * signed in.
     */
    public void receiveMessage(EMMessage message) {
        Context context = EMChat.getInstance().getAppContext();
        if (currentUser == null || context == null) {
            return;
        }
        getConversation(message.getFrom()).addMessage(message, true);
        Intent intent = new Intent(getNewMessageBroadcastAction());
        intent.setPackage(context.getPackageName());
        intent.putExtra("msgid", message.getMsgId());
        intent.putExtra("from", message.getFrom());
        intent.putExtra("type", message.getType().ordinal());
        context.sendOrderedBroadcast(intent, null);
    }
}
