/*
 * Static lookups called with a NotificationMessage when the in-app dialog is built. getDialogType
 * always returns NotificationDialog, and the two button texts are the same for every message. Only
 * getTitle varies: it maps each message type to one of four category titles.
 */
package com.dx168.efsmobile.notification;

import com.dx168.efsmobile.notification.dialog.NotificationDialog;
import com.nortevio.notification.NotificationMessage;

/**
 * How the in-app dialog for a pushed message looks: its class and its texts, by message type.
 */
public class NotificationDialogStyle {

    public static Class getDialogType(NotificationMessage message) {
        return NotificationDialog.class;
    }

    public static String getTitle(NotificationMessage message) {
        // A null message or type gets the generic title, the same one the default branch gives to
        // unlisted types, so every message has a title.
        if (message == null || message.type == null) {
            return "消息提醒";
        }
        switch (message.type) {
            // Order, stop profit/loss, condition, delegate, strategy and open reminders share the
            // trade title.
            case BUY_ORDER:
            case SELL_ORDER:
            case STOP_PROFIT_LOSS_REMIND:
            case STOP_PROFIT_LOSS_ORDER:
            case CONDITION_ORDER:
            case DELEGATE_ORDER:
            case STRATEGY:
            case OPEN_REMIND:
                return "交易提醒";
            case WARNING_REMIND:
            case TAI_JI_LINE_WARNING:
            case QKX_WARNING:
            case QUOTE_PUSH:
            case BYJZ_INFOMATION:
                return "行情提醒";
            case EMP_BIND_SUCCESS:
            case EMP_SEND_NEWS:
            case CHAT_MESSAGE:
            case FEEDBACK:
                return "新消息";
            case LIVE_OPEN:
                return "直播提醒";
            default:
                return "消息提醒";
        }
    }

    public static String getCancelText(NotificationMessage message) {
        return "取消";
    }

    public static String getConfirmText(NotificationMessage message) {
        return "查看";
    }
}
