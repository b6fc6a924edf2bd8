/* Stand-in for the Easemob (Huanxin) chat SDK, which no registry serves: a chat service kept in memory. */
package com.easemob.chat;

public class EMMessage {
    public enum Type {
        TXT, IMAGE
    }

    public enum Direct {
        SEND, RECEIVE
    }

    public Direct direct = Direct.SEND;
    String msgId;
    String from;
    String to;

    public static EMMessage createSendMessage(Type type) {
        EMMessage message = new EMMessage();
        message.from = EMChatManager.getInstance().currentUser;
        return message;
    }

    /**
     * Bodies, attributes and message time are dropped here, whereas Easemob's message keeps them.
     */
    public void addBody(MessageBody body) {
    }

    public void setAttribute(String key, String value) {
    }

    public void setAttribute(String key, int value) {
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
    }
}
