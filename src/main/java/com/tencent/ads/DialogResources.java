/*
 * Supplies the names of the dialog drawables, layouts and style, plus two view ids. Most names are
 * passed through SdkHelper.scramble on every call and nothing is cached.
 */
package com.tencent.ads;

import com.tencent.util.SdkHelper;

public class DialogResources {

    public static String getBgDialog() {
        return SdkHelper.scramble("bg_dialog");
    }

    public static String getTopSelector() {
        return SdkHelper.scramble("dialog_selector_top");
    }

    public static String getBottomSelector() {
        return SdkHelper.scramble("dialog_selector_bottom");
    }

    public static String getDialogSelector() {
        return SdkHelper.scramble("dialog_selector");
    }

    /**
     * Unlike the drawable, layout and style getters, the two view ids are returned without passing
     * through scramble.
     */
    public static String getDialogListId() {
        return "dialog_lv";
    }

    public static String getDialogTextId() {
        return "tv_dialog";
    }

    public static String getPhotoPagerLayout() {
        return SdkHelper.scramble("dialog_photo_pager");
    }

    public static String getItemDialogLayout() {
        return SdkHelper.scramble("item_dialog");
    }

    public static String getAlertDialogStyle() {

        return SdkHelper.scramble("edit_AlertDialog_style");
    }

}
