package com.galvira.jbl.chs.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.galvira.jbl.chs.CommonDefine;
import com.galvira.jbl.chs.activity.TypeActivity;

/** ServiceOfCom's progress after each frame, handed to the page */
public class DataBroadcaseReceiver extends BroadcastReceiver {
    /** extra: the frames sent so far in this batch */
    public static final String ServiceOfCom_NUM = "num";

    @Override
    public void onReceive(Context context, Intent intent) {
        TypeActivity.RecToJSData(intent.getIntExtra(ServiceOfCom_NUM, 0));
        if (CommonDefine.SendbufferList.isEmpty() && CommonDefine.U0SynDataSucessFlg) {
            TypeActivity.sendJSU0RcvFrameFlg();
        }
    }
}
