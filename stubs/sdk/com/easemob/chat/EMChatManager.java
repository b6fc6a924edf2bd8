/* Stand-in for the Easemob (Huanxin) chat SDK, which no registry serves: a chat service kept in memory. */
package com.easemob.chat;

import android.text.TextUtils;

import com.easemob.EMCallBack;
import com.easemob.exceptions.EaseMobException;

import java.util.HashMap;
import java.util.Map;

/**
 * Accounts, the logged-in user and the conversations, kept for the life of the process.
 */
public class EMChatManager {
    private static final EMChatManager INSTANCE = new EMChatManager();
    private final Map<String, String> accounts = new HashMap<>();
    private final Map<String, EMConversation> conversations = new HashMap<>();
    String currentUser;

    public static EMChatManager getInstance() {
        return INSTANCE;
    }

    /**
     * Kept only in this process's memory here, whereas Easemob's createAccountOnServer registers
     * the user on its server over the network.
     */
    public synchronized void createAccountOnServer(String username, String password) throws EaseMobException {
        if (TextUtils.isEmpty(username) || TextUtils.isEmpty(password)) {
            throw new EaseMobException("username and password are required");
        }
        if (accounts.containsKey(username)) {
            throw new EaseMobException("user already exists: " + username);
        }
        accounts.put(username, password);
    }

    /**
     * The callback runs on the caller's thread before login returns, whereas Easemob's login is
     * asynchronous and calls back from another thread.
     */
    public void login(String username, String password, EMCallBack callBack) {
        synchronized (this) {
            if (password == null || !password.equals(accounts.get(username))) {
                callBack.onError(-1, "invalid username or password");
                return;
            }
            currentUser = username;
        }
        callBack.onSuccess();
    }

    public void logout(EMCallBack callBack) {
        synchronized (this) {
            currentUser = null;
        }
        callBack.onSuccess();
    }

    public synchronized EMConversation getConversationByType(String username, EMConversation.EMConversationType type) {
        EMConversation conversation = conversations.get(username);
        if (conversation == null) {
            conversation = new EMConversation();
            conversations.put(username, conversation);
        }
        return conversation;
    }

    public synchronized void deleteConversation(String username) {
        conversations.remove(username);
    }

    /**
     * Stores the message in the conversation with the other party (its sender if received, else
     * its receiver).
     */
    public void importMessage(EMMessage message, boolean unread) {
        String other = message.direct == EMMessage.Direct.RECEIVE ? message.from : message.to;
        EMConversation conversation = getConversationByType(other, EMConversation.EMConversationType.Chat);
        synchronized (conversation) {
            conversation.messages.put(message.msgId, message);
        }
    }
}
