/*
 * Fills static int fields with resource ids looked up by name in the host app's package at
 * runtime. Each scanned nested class's name serves as the resource type, and each field name,
 * converted, serves as the resource name. init must run before any field is read, since every
 * field starts at 0. state.loadCount records how many lookups found a resource.
 */
package com.cw.platform.util;

import android.content.Context;

import java.lang.reflect.Field;
import java.util.Locale;

/**
 * SDK 资源的 id，由 init 按资源名在宿主应用中查得（字段名转为小写加下划线即资源名）。
 */
public class ResourceIds {

    public static class layout {
        public static int updateDialog, platform_main, pay_center, pay_card, pay_net;
    }

    public static class id {
        public static int progressBar, progressText, tab_host,
                tab_recommend, tab_download, tab_account, tab_about,
                tab_recommend_icon, tab_download_icon, tab_account_icon, tab_about_icon,
                tab_recommend_text, tab_download_text, tab_account_text, tab_about_text,
                download_badge, download_badge_count, close_btn, enter_game_btn,
                title_text, left_button, right_button, back_button, pay_grid, pay_button,
                rate_text, help_link, card_number_input, card_password_input, amount_row2,
                extra_amount_layout, amount_input,
                amount_radio1, amount_radio2, amount_radio3, amount_radio4,
                amount_radio5, amount_radio6, amount_radio7, amount_radio8,
                amount_radio_1, amount_radio_2, amount_radio_3, amount_radio_4,
                amount_radio_5, amount_radio_6, amount_radio_7, amount_radio_8,
                amount_radio_9, amount_radio_10, amount_radio_11, amount_radio_12;
    }

    public static class string {
        public static int authFailed, authFailedReason, qq_login_exit, tab_label,
                accountNameFormat, thirdPartyNameFormat, avatarDialogTitle, pickFromGallery,
                takePhoto, noSdcard, pay_card_confirm, rate_message;
    }

    public static class drawable {
        public static int icon, dialog_icon, tab_icon, tab_bg_normal, tab_bg_selected,
                recommend_normal, recommend_selected, download_normal, download_selected,
                account_normal, account_selected, login_normal, login_selected,
                about_normal, about_selected, enter_game_bg, enter_game_bg_hidden,
                defaultAvatar, iaroundLogo, weiboLogo, qqLogo, changePwdDisabledBg, bindPhoneDisabledBg,
                icon_cmcc, icon_cucc, icon_ctcc, icon_jcard, icon_alipay, icon_tenpay;
    }

    /**
     * init does not scan this class, since it is absent from the class array, so its field is
     * never treated as a resource.
     */
    public static class state {
        /** 已查得的资源数，0 为未加载 */
        public static int loadCount;
    }

    public static void init(Context ctx) {
        int count = 0;
        // Only these four nested classes are scanned; their simple names double as the resource
        // type passed to getIdentifier.
        for (Class<?> type : new Class<?>[]{layout.class, id.class, string.class, drawable.class}) {
            for (Field field : type.getFields()) {
                // Inserts an underscore between a lowercase letter and a following uppercase one,
                // then lowercases: e.g. updateDialog becomes update_dialog, authFailedReason
                // becomes auth_failed_reason, and tab_host is unchanged.
                String name = field.getName().replaceAll("([a-z])([A-Z])", "$1_$2").toLowerCase(Locale.US);
                // getIdentifier returns 0 when the package has no resource of that type and name.
                int resId = ctx.getResources().getIdentifier(name, type.getSimpleName(), ctx.getPackageName());
                try {
                    // A field whose resource is missing is still set, to 0, which replaces any
                    // value from an earlier init.
                    field.setInt(null, resId);
                } catch (IllegalAccessException e) {
                    Logger.e("ResourceIds", e.toString());
                }
                // e.g. if 100 fields are scanned and 97 resources are found, loadCount becomes 97.
                if (resId != 0) {
                    count++;
                }
            }
        }
        // A value of 0 means either init has not run or no resource was found.
        state.loadCount = count;
    }
}
