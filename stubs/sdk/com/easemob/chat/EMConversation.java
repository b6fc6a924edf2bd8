/* Stand-in for the Easemob (Huanxin) chat SDK, which no registry serves: a chat service kept in memory. */
package com.easemob.chat;

import java.util.LinkedHashMap;
import java.util.Map;

public class EMConversation {
    public enum EMConversationType {
        Chat
    }

    final Map<String, EMMessage> messages = new LinkedHashMap<>();

    public synchronized EMMessage getMessage(String msgId) {
        return messages.get(msgId);
    }
}
