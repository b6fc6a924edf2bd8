/*
 * Holds switches read from the online settings; the hidden flag stays as text and reads true only
 * when it equals YES in any letter case, so null gives false.
 */
package com.dx168.efsmobile.config.entity;

/**
 * 线上设置
 */
public class GlobalSetting {
    public static final String YES = "YES";
    public boolean efs_dynamic_enable=false;//动态更新开关 默认关闭
    public boolean efs_enable_analytics=true;//数据统计开关 默认开启
    /**
     * YES/NO
     */
    public String efs_secretary_hidden;

    public boolean getEfs_secretary_hidden() {
        return YES.equalsIgnoreCase(efs_secretary_hidden);
    }
    public boolean getEfs_dynamic_enable(){return efs_dynamic_enable;}
}
