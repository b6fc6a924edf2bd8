/* Stand-in for the Easemob (Huanxin) chat SDK, which no registry serves: a chat service kept in memory. */
package com.easemob.chat;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EMMessage {
    public enum Type {
        TXT, IMAGE
    }

    public enum Direct {
        SEND, RECEIVE
    }

    public Direct direct;
    final Type type;
    final List<MessageBody> bodies = new ArrayList<>();
    final Map<String, Object> attributes = new HashMap<>();
    String msgId;
    String from;
    String to;
    long msgTime;
    boolean unread;

    private EMMessage(Type type, Direct direct) {
        this.type = type;
        this.direct = direct;
    }

    public static EMMessage createSendMessage(Type type) {
        EMMessage message = new EMMessage(type, Direct.SEND);
        message.from = EMChatManager.getInstance().currentUser;
        message.msgTime = System.currentTimeMillis();
        return message;
    }

    public void addBody(MessageBody body) {
        bodies.add(body);
    }

    public void setAttribute(String key, String value) {
        attributes.put(key, value);
    }

    public void setAttribute(String key, int value) {
        attributes.put(key, value);
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public void setTo(String to) {
        this.to = to;
    }

    public void setMsgTime(long msgTime) {
        this.msgTime = msgTime;
    }
}
