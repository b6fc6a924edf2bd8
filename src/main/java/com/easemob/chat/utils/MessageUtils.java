/*
 * Rebuilds locally stored chat messages from history records. importMessagesToDB walks a list of
 * EaseChatMessage records, or the built-in sample JSON when given null. For each record it derives
 * an id with getMessageId and skips the record if the conversation already holds that id.
 * Otherwise it builds an EMMessage whose body kind comes from getType, copies selected keys from
 * the record's ext JSON string into message attributes, sets sender, receiver and direction from
 * the UserHelper user and CSR ids, and imports it through EMChatManager. All methods are static
 * and share no state beyond the public sample string.
 */
package com.easemob.chat.utils;

import android.content.Context;

import com.nortevio.data.EaseChatHistory;
import com.nortevio.data.EaseChatMessage;
import com.nortevio.tools.UserHelper;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.chat.EMMessage.Direct;
import com.easemob.chat.EMMessage.Type;
import com.easemob.chat.ImageMessageBody;
import com.easemob.chat.R;
import com.easemob.chat.TextMessageBody;
import com.google.gson.Gson;
import com.networkbench.agent.impl.instrumentation.NBSGsonInstrumentation;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;
import com.belromex.library.provider.PageDomain;
import com.belromex.library.provider.pageConfig.PageDomainType;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageUtils {
    /**
     * Sample history payload in the shape EaseChatHistory is parsed from: paging fields plus a
     * data array of seven records with ids 2167 to 2173. Each record's ext is itself JSON stored
     * as an escaped string, which is why the methods below parse it separately. No sample ext
     * carries easemobMessageId or csrId, and no from value contains crm or CRM, so importing the
     * sample takes the id fallback and the SEND branch. The field is public and non-final, so a
     * caller can replace it before importMessagesToDB falls back to it.
     */
    public static String fakeResult = "{\n" +
            "\"offset\": 0,\n" +
            "\"limit\": 20,\n" +
            "\"total\": 11,\n" +
            "\"data\": [\n" +
            "{\n" +
            "\"id\": 2167,\n" +
            "\"from\": \"DX.WPB-WECHAT.WPB-YG.WECHAT.42342374hghbdcfwej84ru3fre\",\n" +
            "\"to\": \"DX.CRM.WPB-YG.EASEMOB.CRM1\",\n" +
            "\"customerId\": 37160,\n" +
            "\"csrId\": null,\n" +
            "\"content\": null,\n" +
            "\"type\": \"EXTENSION\",\n" +
            "\"status\": null,\n" +
            "\"org\": null,\n" +
            "\"app\": null,\n" +
            "\"biz\": null,\n" +
            "\"channel\": \"WECHAT\",\n" +
            "\"direction\": \"IN\",\n" +
            "\"sendTimestamp\": 1450694512933,\n" +
            "\"ext\": \"{\\n  \\\"timestamp\\\" : 1450694548065,\\n  \\\"_accept_in_timestamp\\\" : null,\\n  \\\"_session\\\" : null,\\n  \\\"_route_in_timestamp\\\" : null,\\n  \\\"attachmentId\\\" : \\\"Wildlife\\\",\\n  \\\"originalTo\\\" : \\\"DX.CRM.WPB-YG.EASEMOB.CRM1\\\",\\n  \\\"_route_out_timestamp\\\" : null,\\n  \\\"_customer\\\" : null,\\n  \\\"format\\\" : \\\"mp3\\\",\\n  \\\"type\\\" : \\\"AUDIO\\\",\\n  \\\"_accept_out_timestamp\\\" : null,\\n  \\\"cusId\\\" : 37160,\\n  \\\"originalFrom\\\" : \\\"DX.WPB-WECHAT.WPB-YG.WECHAT.42342374hghbdcfwej84ru3fre\\\",\\n  \\\"easemobUrl\\\" : \\\"https://a1.easemob.com/example-org/example-app/chatfiles/789f1ab0-a7cf-11e5-8d5b-7375a02e5a2f\\\",\\n  \\\"filename\\\" : \\\"Wildlife.mp3\\\",\\n  \\\"secret\\\" : \\\"SECRET_PLACEHOLDER\\\"\\n}\",\n" +
            "\"attachmentId\": \"Wildlife\",\n" +
            "\"format\": \"mp3\"\n" +
            "},\n" +
            "{\n" +
            "\"id\": 2168,\n" +
            "\"from\": \"DX.WPB-WECHAT.WPB-YG.WECHAT.42342374hghbdcfwej84ru3fre\",\n" +
            "\"to\": \"DX.CRM.WPB-YG.EASEMOB.CRM1\",\n" +
            "\"customerId\": 37160,\n" +
            "\"csrId\": null,\n" +
            "\"content\": null,\n" +
            "\"type\": \"EXTENSION\",\n" +
            "\"status\": null,\n" +
            "\"org\": null,\n" +
            "\"app\": null,\n" +
            "\"biz\": null,\n" +
            "\"channel\": \"WECHAT\",\n" +
            "\"direction\": \"IN\",\n" +
            "\"sendTimestamp\": 1450694612933,\n" +
            "\"ext\": \"{\\n  \\\"timestamp\\\" : 1450694548065,\\n  \\\"_accept_in_timestamp\\\" : null,\\n  \\\"_session\\\" : null,\\n  \\\"_route_in_timestamp\\\" : null,\\n  \\\"attachmentId\\\" : \\\"Wildlife\\\",\\n  \\\"originalTo\\\" : \\\"DX.CRM.WPB-YG.EASEMOB.CRM1\\\",\\n  \\\"_route_out_timestamp\\\" : null,\\n  \\\"_customer\\\" : null,\\n  \\\"format\\\" : \\\"mp3\\\",\\n  \\\"type\\\" : \\\"AUDIO\\\",\\n  \\\"_accept_out_timestamp\\\" : null,\\n  \\\"cusId\\\" : 37160,\\n  \\\"originalFrom\\\" : \\\"DX.WPB-WECHAT.WPB-YG.WECHAT.42342374hghbdcfwej84ru3fre\\\",\\n  \\\"easemobUrl\\\" : \\\"https://a1.easemob.com/example-org/example-app/chatfiles/789f1ab0-a7cf-11e5-8d5b-7375a02e5a2f\\\",\\n  \\\"filename\\\" : \\\"Wildlife.mp3\\\",\\n  \\\"secret\\\" : \\\"SECRET_PLACEHOLDER\\\"\\n}\",\n" +
            "\"attachmentId\": \"Wildlife\",\n" +
            "\"format\": \"mp3\"\n" +
            "},\n" +
            "{\n" +
            "\"id\": 2169,\n" +
            "\"from\": \"DX.WPB-WECHAT.WPB-YG.WECHAT.42342374hghbdcfwej84ru3fre\",\n" +
            "\"to\": \"DX.CRM.WPB-YG.EASEMOB.CRM1\",\n" +
            "\"customerId\": 37160,\n" +
            "\"csrId\": null,\n" +
            "\"content\": null,\n" +
            "\"type\": \"EXTENSION\",\n" +
            "\"status\": null,\n" +
            "\"org\": null,\n" +
            "\"app\": null,\n" +
            "\"biz\": null,\n" +
            "\"channel\": \"WECHAT\",\n" +
            "\"direction\": \"IN\",\n" +
            "\"sendTimestamp\": 1450694712933,\n" +
            "\"ext\": \"{\\n  \\\"timestamp\\\" : 1450694548065,\\n  \\\"_accept_in_timestamp\\\" : null,\\n  \\\"_session\\\" : null,\\n  \\\"_route_in_timestamp\\\" : null,\\n  \\\"attachmentId\\\" : \\\"Wildlife\\\",\\n  \\\"originalTo\\\" : \\\"DX.CRM.WPB-YG.EASEMOB.CRM1\\\",\\n  \\\"_route_out_timestamp\\\" : null,\\n  \\\"_customer\\\" : null,\\n  \\\"format\\\" : \\\"mp3\\\",\\n  \\\"type\\\" : \\\"AUDIO\\\",\\n  \\\"_accept_out_timestamp\\\" : null,\\n  \\\"cusId\\\" : 37160,\\n  \\\"originalFrom\\\" : \\\"DX.WPB-WECHAT.WPB-YG.WECHAT.42342374hghbdcfwej84ru3fre\\\",\\n  \\\"easemobUrl\\\" : \\\"https://a1.easemob.com/example-org/example-app/chatfiles/789f1ab0-a7cf-11e5-8d5b-7375a02e5a2f\\\",\\n  \\\"filename\\\" : \\\"Wildlife.mp3\\\",\\n  \\\"secret\\\" : \\\"SECRET_PLACEHOLDER\\\"\\n}\",\n" +
            "\"attachmentId\": \"Wildlife\",\n" +
            "\"format\": \"mp3\"\n" +
            "},\n" +
            "{\n" +
            "\"id\": 2170,\n" +
            "\"from\": \"DX.WPB-WECHAT.WPB-YG.WECHAT.oExampleOpenId000000000000000\",\n" +
            "\"to\": \"DX.CRM.WPB-YG.EASEMOB.CRM1\",\n" +
            "\"customerId\": 37160,\n" +
            "\"csrId\": null,\n" +
            "\"content\": null,\n" +
            "\"type\": \"EXTENSION\",\n" +
            "\"status\": null,\n" +
            "\"org\": null,\n" +
            "\"app\": null,\n" +
            "\"biz\": null,\n" +
            "\"channel\": \"WECHAT\",\n" +
            "\"direction\": \"IN\",\n" +
            "\"sendTimestamp\": 1450694812933,\n" +
            "\"ext\": \"{\\n  \\\"timestamp\\\" : 1450694548065,\\n  \\\"_accept_in_timestamp\\\" : null,\\n  \\\"_session\\\" : null,\\n  \\\"_route_in_timestamp\\\" : null,\\n  \\\"attachmentId\\\" : \\\"Wildlife\\\",\\n  \\\"originalTo\\\" : \\\"DX.CRM.WPB-YG.EASEMOB.CRM1\\\",\\n  \\\"_route_out_timestamp\\\" : null,\\n  \\\"_customer\\\" : null,\\n  \\\"format\\\" : \\\"mp3\\\",\\n  \\\"type\\\" : \\\"SUBSCRIBE\\\",\\n  \\\"_accept_out_timestamp\\\" : null,\\n  \\\"cusId\\\" : 37160,\\n  \\\"originalFrom\\\" : \\\"DX.WPB-WECHAT.WPB-YG.WECHAT.oExampleOpenId000000000000000\\\",\\n  \\\"easemobUrl\\\" : \\\"https://a1.easemob.com/example-org/example-app/chatfiles/789f1ab0-a7cf-11e5-8d5b-7375a02e5a2f\\\",\\n  \\\"filename\\\" : \\\"Wildlife.mp3\\\",\\n  \\\"secret\\\" : \\\"SECRET_PLACEHOLDER\\\"\\n}\",\n" +
            "\"attachmentId\": \"Wildlife\",\n" +
            "\"format\": \"mp3\"\n" +
            "},\n" +
            "{\n" +
            "\"id\": 2171,\n" +
            "\"from\": \"DX.WPB-WECHAT.WPB-YG.WECHAT.oExampleOpenId000000000000000\",\n" +
            "\"to\": \"DX.CRM.WPB-YG.EASEMOB.CRM1\",\n" +
            "\"customerId\": 37160,\n" +
            "\"csrId\": null,\n" +
            "\"content\": null,\n" +
            "\"type\": \"EXTENSION\",\n" +
            "\"status\": null,\n" +
            "\"org\": null,\n" +
            "\"app\": null,\n" +
            "\"biz\": null,\n" +
            "\"channel\": \"WECHAT\",\n" +
            "\"direction\": \"IN\",\n" +
            "\"sendTimestamp\": 1450694912933,\n" +
            "\"ext\": \"{\\n  \\\"timestamp\\\" : 1450694548065,\\n  \\\"_accept_in_timestamp\\\" : null,\\n  \\\"_session\\\" : null,\\n  \\\"_route_in_timestamp\\\" : null,\\n  \\\"attachmentId\\\" : \\\"Wildlife\\\",\\n  \\\"originalTo\\\" : \\\"DX.CRM.WPB-YG.EASEMOB.CRM1\\\",\\n  \\\"_route_out_timestamp\\\" : null,\\n  \\\"_customer\\\" : null,\\n  \\\"format\\\" : \\\"mp3\\\",\\n  \\\"type\\\" : \\\"SUBSCRIBE\\\",\\n  \\\"_accept_out_timestamp\\\" : null,\\n  \\\"cusId\\\" : 37160,\\n  \\\"originalFrom\\\" : \\\"DX.WPB-WECHAT.WPB-YG.WECHAT.oExampleOpenId000000000000000\\\",\\n  \\\"easemobUrl\\\" : \\\"https://a1.easemob.com/example-org/example-app/chatfiles/789f1ab0-a7cf-11e5-8d5b-7375a02e5a2f\\\",\\n  \\\"filename\\\" : \\\"Wildlife.mp3\\\",\\n  \\\"secret\\\" : \\\"SECRET_PLACEHOLDER\\\"\\n}\",\n" +
            "\"attachmentId\": \"Wildlife\",\n" +
            "\"format\": \"mp3\"\n" +
            "},\n" +
            "{\n" +
            "\"id\": 2172,\n" +
            "\"from\": \"DX.WPB-WECHAT.WPB-YG.WECHAT.oExampleOpenId000000000000000\",\n" +
            "\"to\": \"DX.CRM.WPB-YG.EASEMOB.CRM1\",\n" +
            "\"customerId\": 37160,\n" +
            "\"csrId\": null,\n" +
            "\"content\": null,\n" +
            "\"type\": \"EXTENSION\",\n" +
            "\"status\": null,\n" +
            "\"org\": null,\n" +
            "\"app\": null,\n" +
            "\"biz\": null,\n" +
            "\"channel\": \"WECHAT\",\n" +
            "\"direction\": \"IN\",\n" +
            "\"sendTimestamp\": 1450695012933,\n" +
            "\"ext\": \"{\\n  \\\"timestamp\\\" : 1450694548065,\\n  \\\"_accept_in_timestamp\\\" : null,\\n  \\\"_session\\\" : null,\\n  \\\"_route_in_timestamp\\\" : null,\\n  \\\"attachmentId\\\" : \\\"Wildlife\\\",\\n  \\\"originalTo\\\" : \\\"DX.CRM.WPB-YG.EASEMOB.CRM1\\\",\\n  \\\"_route_out_timestamp\\\" : null,\\n  \\\"_customer\\\" : null,\\n  \\\"format\\\" : \\\"mp3\\\",\\n  \\\"type\\\" : \\\"SUBSCRIBE\\\",\\n  \\\"_accept_out_timestamp\\\" : null,\\n  \\\"cusId\\\" : 37160,\\n  \\\"originalFrom\\\" : \\\"DX.WPB-WECHAT.WPB-YG.WECHAT.oExampleOpenId000000000000000\\\",\\n  \\\"easemobUrl\\\" : \\\"https://a1.easemob.com/example-org/example-app/chatfiles/789f1ab0-a7cf-11e5-8d5b-7375a02e5a2f\\\",\\n  \\\"filename\\\" : \\\"Wildlife.mp3\\\",\\n  \\\"secret\\\" : \\\"SECRET_PLACEHOLDER\\\"\\n}\",\n" +
            "\"attachmentId\": \"Wildlife\",\n" +
            "\"format\": \"mp3\"\n" +
            "},\n" +
            "{\n" +
            "\"id\": 2173,\n" +
            "\"from\": \"DX.WPB-WECHAT.WPB-YG.WECHAT.oExampleOpenId000000000000000\",\n" +
            "\"to\": \"DX.CRM.WPB-YG.EASEMOB.CRM1\",\n" +
            "\"customerId\": 37160,\n" +
            "\"csrId\": null,\n" +
            "\"content\": null,\n" +
            "\"type\": \"EXTENSION\",\n" +
            "\"status\": null,\n" +
            "\"org\": null,\n" +
            "\"app\": null,\n" +
            "\"biz\": null,\n" +
            "\"channel\": \"WECHAT\",\n" +
            "\"direction\": \"IN\",\n" +
            "\"sendTimestamp\": 1450695112933,\n" +
            "\"ext\": \"{\\n  \\\"timestamp\\\" : 1450694548065,\\n  \\\"_accept_in_timestamp\\\" : null,\\n  \\\"_session\\\" : null,\\n  \\\"_route_in_timestamp\\\" : null,\\n  \\\"attachmentId\\\" : \\\"Wildlife\\\",\\n  \\\"originalTo\\\" : \\\"DX.CRM.WPB-YG.EASEMOB.CRM1\\\",\\n  \\\"_route_out_timestamp\\\" : null,\\n  \\\"_customer\\\" : null,\\n  \\\"format\\\" : \\\"mp3\\\",\\n  \\\"type\\\" : \\\"SUBSCRIBE\\\",\\n  \\\"_accept_out_timestamp\\\" : null,\\n  \\\"cusId\\\" : 37160,\\n  \\\"originalFrom\\\" : \\\"DX.WPB-WECHAT.WPB-YG.WECHAT.oExampleOpenId000000000000000\\\",\\n  \\\"easemobUrl\\\" : \\\"https://a1.easemob.com/example-org/example-app/chatfiles/789f1ab0-a7cf-11e5-8d5b-7375a02e5a2f\\\",\\n  \\\"filename\\\" : \\\"Wildlife.mp3\\\",\\n  \\\"secret\\\" : \\\"SECRET_PLACEHOLDER\\\"\\n}\",\n" +
            "\"attachmentId\": \"Wildlife\",\n" +
            "\"format\": \"mp3\"\n" +
            "}\n" +
            "]\n" +
            "}";

    /**
     * Returns the id under which a history record is stored locally; importMessagesToDB uses it
     * both as the duplicate lookup key and as the imported message's id. When ext has
     * easemobMessageId, every occurrence of the hx_app_key string resource followed by an
     * underscore is removed, so a value made of that key, an underscore and 123 becomes 123. A
     * record without that key yields its numeric id as text, for example 2167 for the first sample
     * record.
     */
    public static String getMessageId(Context context, EaseChatMessage chatMessage) {
        String result = null;
        try {
            JSONObject jsonObject = NBSJSONObjectInstrumentation.init(chatMessage.ext);
            // isNull holds when the key is absent or JSON null. In that case the local id of the
            // history record is used instead; a number is taken as its text.
            if(!jsonObject.isNull("easemobMessageId")) {
                result = jsonObject.getString("easemobMessageId");
                result = result.replace(context.getString(R.string.hx_app_key) + "_", "");
            } else {
                result = String.valueOf(chatMessage.id);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Imports each record into the chat conversation for conversationUserId unless a message with
     * the same derived id is already there, so repeated calls with overlapping history add only
     * records not yet stored. An empty list imports nothing; a null list imports the seven sample
     * records.
     */
    public static void importMessagesToDB(Context context, String conversationUserId, List<EaseChatMessage> chatMessages) {
        if (chatMessages == null) {
            // No history given: fall back to the built-in sample data
            Gson gson = new Gson();
            chatMessages = NBSGsonInstrumentation.fromJson(gson, fakeResult, EaseChatHistory.class).data;
        }
        // Looked up once before the loop; every duplicate check below goes against this
        // conversation, while the import itself goes through EMChatManager.
        EMConversation conversation = EMChatManager.getInstance().getConversationByType(conversationUserId, EMConversation.EMConversationType.Chat);
        int limit = chatMessages.size();
        for (int i = 0; i < limit; ++i) {
            // Records are read from the end of the list backwards: with seven records, i = 0 reads
            // index 6 and i = 6 reads index 0, so the sample is imported from id 2173 down to
            // 2167.
            EaseChatMessage chatMessage = chatMessages.get(limit - 1 - i);
            EMMessage message = null;

            String messageId = getMessageId(context, chatMessage);
            message = conversation.getMessage(messageId);

            // Only a record with no stored message is built and imported; an existing message is
            // left as it is, without its body or attributes being refreshed.
            if (message == null) {
                Type type = getType(chatMessage.type);
                // Every message starts as a send message; direction, sender and receiver are
                // overwritten further down from the record's from field.
                message = EMMessage.createSendMessage(type);
                // Only IMAGE and TXT get a body here; any other type returned by getType is
                // imported without one.
                switch (type) {
                    case IMAGE:
                        ImageMessageBody imageMessageBody = new ImageMessageBody();

                        // The thumbnail URL joins the CHAT_IMAGE domain from PageDomain with
                        // attachmentId, a dot and format; the sample fields Wildlife and mp3 would
                        // give that domain followed by Wildlife.mp3.
                        imageMessageBody.setThumbnailUrl(PageDomain.get(PageDomainType.CHAT_IMAGE) + chatMessage.attachmentId + "." + chatMessage.format);
                        message.addBody(imageMessageBody);
                        break;
                    case TXT:
                        // content may be null, as in every sample record, and is handed to
                        // TextMessageBody as it is.
                        String content = chatMessage.content;
                        TextMessageBody body = new TextMessageBody(content);
                        message.addBody(body);
                        break;
                }
                try {
                    JSONObject jsonObject = NBSJSONObjectInstrumentation.init(chatMessage.ext);
                    // A key that is absent or JSON null is skipped; the others are still set.
                    if(!jsonObject.isNull("csrId")) message.setAttribute("csrId", Integer.parseInt(jsonObject.getString("csrId")));
                    // As with csrId, cusId is read as a string and stored as an int attribute; the
                    // sample cusId 37160 becomes the integer 37160. A value that is not a decimal
                    // integer throws NumberFormatException, which the JSONException handler does
                    // not catch, so it leaves importMessagesToDB and later records are not
                    // imported.
                    if(!jsonObject.isNull("cusId")) message.setAttribute("cusId", Integer.parseInt(jsonObject.getString("cusId")));
                    if(!jsonObject.isNull("originalTo")) message.setAttribute("originalTo", jsonObject.getString("originalTo"));
                    if(!jsonObject.isNull("originalFrom")) message.setAttribute("originalFrom", jsonObject.getString("originalFrom"));
                    // timestamp is copied as text even though the sample holds a number, so this
                    // attribute reads back as a string such as 1450694548065; the message time
                    // itself is taken from sendTimestamp instead.
                    if(!jsonObject.isNull("timestamp")) message.setAttribute("timestamp", jsonObject.getString("timestamp"));
                    if(!jsonObject.isNull("type")) message.setAttribute("type", jsonObject.getString("type"));
                    if(!jsonObject.isNull("easemobMessageId")) message.setAttribute("easemobMessageId", jsonObject.getString("easemobMessageId"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                message.setMsgId(messageId);

                // A from value containing crm or CRM marks an agent message; other spellings such
                // as Crm count as the user's own message. Both branches set sender and receiver
                // from the HXIDs of the current CSR and user in UserHelper, not from the raw from
                // and to strings.
                if (chatMessage.from.contains("crm") || chatMessage.from.contains("CRM")) {
                    message.setFrom(UserHelper.getInstance(context).getCsr().getHXID());
                    message.setTo(UserHelper.getInstance(context).getUser().getHXID());
                    message.direct = Direct.RECEIVE;
                    // When the raw from differs from the current CSR's HXID, the conversation with
                    // id crm_agent is deleted; this runs for every such record in the loop, after
                    // the message is built and before it is imported.
                    if(!chatMessage.from.equals(UserHelper.getInstance(context).getCsr().getHXID()))
                        EMChatManager.getInstance().deleteConversation("crm_agent");
                } else {
                    message.setFrom(UserHelper.getInstance(context).getUser().getHXID());
                    message.setTo(UserHelper.getInstance(context).getCsr().getHXID());
                    message.direct = Direct.SEND;
                }
                // sendTimestamp becomes the message time, for example 1450694512933 for sample
                // record 2167.
                message.setMsgTime(chatMessage.sendTimestamp);
                EMChatManager.getInstance().importMessage(message, true);
            }
        }
    }

    /**
     * Maps a type name onto the Type constant whose toString matches it exactly, case included, by
     * scanning all constants in declaration order. A null or unmatched name, such as one differing
     * only in case, falls back to TXT, so importMessagesToDB then builds a text body for that
     * record.
     */
    public static Type getType(String type) {
        Type[] types = Type.values();
        for (Type t : types) {
            if (t.toString().equals(type)) {
                return t;
            }
        }
        return Type.TXT;
    }

}
