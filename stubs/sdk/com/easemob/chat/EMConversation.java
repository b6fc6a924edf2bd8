/* Stand-in for the Easemob (Huanxin) chat SDK, which no registry serves: a chat service kept in memory. */
package com.easemob.chat;

import java.util.LinkedHashMap;
import java.util.Map;

public class EMConversation {
    public enum EMConversationType {
        Chat
    }

    final String username;
    final EMConversationType type;
    final Map<String, EMMessage> messages = new LinkedHashMap<>();

    EMConversation(String username, EMConversationType type) {
        this.username = username;
        this.type = type;
    }

    public synchronized EMMessage getMessage(String msgId) {
        return messages.get(msgId);
    }
}
