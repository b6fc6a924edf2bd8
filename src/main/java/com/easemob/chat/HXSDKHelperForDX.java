/*
 * Extends the chat SDK's base helper; its one member takes a contact list and ignores it.
 */
package com.easemob.chat;

import com.easemob.applib.controller.HXSDKHelper;
import com.easemob.chat.domain.EaseUser;

import java.util.List;

/**
 * The app's chat helper, created once at the app's start. Nothing reads the chat contacts back,
 * so updateContactList keeps none.
 */
public class HXSDKHelperForDX extends HXSDKHelper {

    public void updateContactList(List<EaseUser> users) {
    }
}
