package com.galvira.jbl.chs.dialog;

import android.view.View;

import com.galvira.jbl.R;

/** the serial has applied already; true shows the application's code again */
public class HaveAppliedDialog extends SerialDialog {

    public interface CallBack {
        void onCallBack(boolean entrance);
    }

    private CallBack callBack;

    public void setCallBack(CallBack callBack) {
        this.callBack = callBack;
    }

    @Override
    void setUp(View view) {
        txtMsg.setText(R.string.Serial_Have_Applied);
        button(view, R.id.btn_neg, v -> {
            dismiss();
            callBack.onCallBack(false);
        });
        button(view, R.id.btn_pos, v -> {
            dismiss();
            callBack.onCallBack(true);
        });
    }
}
