package com.ap.mt.m08.util;

import android.content.Context;

import com.galvira.jbl.utils.ToastUtil;

public class ToolsUtil {
    public static void Toast(Context context, String msg) {
        ToastUtil.showToast(context, msg);
    }
}
