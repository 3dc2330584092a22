package com.galvira.jbl.chs.dialog;

import android.view.View;

import com.galvira.jbl.R;

/** the unlock code without a network: it cannot be verified offline, so it is refused */
public class UnlockCodeDialog extends SerialDialog {

    public interface CallBack {
        void onCallBack(boolean entrance);
    }

    private String apply_serial;
    private CallBack callBack;

    public void setApply_serial(String apply_serial) {
        this.apply_serial = apply_serial;
    }

    public void setCallBack(CallBack callBack) {
        this.callBack = callBack;
    }

    @Override
    void setUp(View view) {
        txtTitle.setText(R.string.Serial_Unlock_Code);
        txtMsg.setText(apply_serial);
        etInput.setVisibility(View.VISIBLE);
        View.OnClickListener refuse = v -> {
            dismiss();
            callBack.onCallBack(false);
        };
        button(view, R.id.btn_neg, refuse);
        button(view, R.id.btn_pos, refuse);
    }
}
