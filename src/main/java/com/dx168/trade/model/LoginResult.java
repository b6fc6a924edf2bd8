/*
 * Gson model of the login reply; beyond Result's state and msg it carries four strings, each read
 * unchanged from its upper-case wire key.
 */
package com.dx168.trade.model;

import com.google.gson.annotations.SerializedName;

/**
 * Reply to LOGIN: the trade token, the app token for the user centre, the member code and whether
 * the secure protocol is signed ("N" when not).
 */
public class LoginResult extends Result {
    @SerializedName("TOKEN")
    public String token;

    @SerializedName("TOKENAPP")
    public String tokenApp;

    @SerializedName("MEMBER")
    public String member;

    @SerializedName("CSETPROTOCOL")
    public String csetProtocol;
}
