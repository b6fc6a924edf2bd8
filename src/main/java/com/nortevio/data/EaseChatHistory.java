/*
 * data has no initial value, so it stays null unless it is filled.
 */
package com.nortevio.data;

import java.util.List;

/**
 * A page of chat history records from the customer-service system.
 */
public class EaseChatHistory {
    public List<EaseChatMessage> data;
}
