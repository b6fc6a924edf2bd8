/* Stand-in for the Easemob (Huanxin) chat SDK, which no registry serves: a chat service kept in memory. */
package com.easemob.chat;

/**
 * What a message carries.
 */
public abstract class MessageBody {
}
