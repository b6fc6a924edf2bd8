/*
 * Carries the login page's ad settings: two strings and a list of background strings. Each field
 * has a plain getter and setter with no checks, so any of them may be null. The empty constructor
 * lets an instance be built bare and filled through the setters.
 */
package com.dx168.efsmobile.config.entity;

import java.util.List;

/**
 * 登录页面广告配置
 */
public class LoginBkgUrl {

    public String efs_login_ad_login;
    public String efs_login_ad_register;
    public List<String> efs_login_ad_bg;

    public LoginBkgUrl() {
    }

    public String getEfs_login_ad_login() {
        return efs_login_ad_login;
    }

    public void setEfs_login_ad_login(String efs_login_ad_login) {
        this.efs_login_ad_login = efs_login_ad_login;
    }

    public String getEfs_login_ad_register() {
        return efs_login_ad_register;
    }

    public void setEfs_login_ad_register(String efs_login_ad_register) {
        this.efs_login_ad_register = efs_login_ad_register;
    }

    public List<String> getEfs_login_ad_bg() {
        return efs_login_ad_bg;
    }

    public void setEfs_login_ad_bg(List<String> efs_login_ad_bg) {
        this.efs_login_ad_bg = efs_login_ad_bg;
    }
}
