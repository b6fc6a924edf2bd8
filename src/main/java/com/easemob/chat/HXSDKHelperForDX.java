package com.easemob.chat;

import com.easemob.applib.controller.HXSDKHelper;
import com.easemob.chat.domain.EaseUser;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The app's chat helper. Created once at the app's start; keeps the chat contacts (the user's
 * customer-service representative) by username.
 */
public class HXSDKHelperForDX extends HXSDKHelper {
    private final Map<String, EaseUser> contacts = new HashMap<>();

    public synchronized void updateContactList(List<EaseUser> users) {
        for (EaseUser user : users) {
            contacts.put(user.getUsername(), user);
        }
    }
}
