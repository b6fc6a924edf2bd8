/*
 * Plain holder of one record. ext is kept as a string, so callers parse it to read the attributes.
 */
package com.nortevio.data;

/**
 * One chat history record; ext holds a JSON document with the message's extra attributes.
 */
public class EaseChatMessage {
    public long id;
    public String from;
    public String content;
    public String type;
    public long sendTimestamp;
    public String ext;
    public String attachmentId;
    public String format;
}
