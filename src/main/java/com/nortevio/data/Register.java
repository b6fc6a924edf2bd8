/*
 * Request body whose only constructor sets all five fields, so every instance names phone, code,
 * password, channel and type.
 */
package com.nortevio.data;

public class Register {
    public String phone;
    public String code;
    public String password;
    public String channel;
    public String type;

    public Register(String phone, String code, String password, String channel, String type) {
        this.phone = phone;
        this.code = code;
        this.password = password;
        this.channel = channel;
        this.type = type;
    }
}
