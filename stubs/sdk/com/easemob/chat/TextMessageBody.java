/* Stand-in for the Easemob (Huanxin) chat SDK, which no registry serves: a chat service kept in memory. */
package com.easemob.chat;

public class TextMessageBody extends MessageBody {
    /**
     * Text dropped here; Easemob keeps it.
     */
    public TextMessageBody(String message) {
    }
}
