package com.belromex.library.provider.path;

/**
 * 移动子系统接口
 */
@SuppressWarnings({"SpellCheckingInspection", "WeakerAccess"})
public class MobileServicePathname {
    /**
     * 获取经济日历
     */
    public static final String getFinanceCalendar = "/aggregate/financialcalendar";

    /**
     * 用户头像上传
     */
    public static final String uploadAvatar = "/jry-device/dx/ajax/user/uploadUserImage";
}
