package com.galvira.jbl.chs.dialog;

import android.view.View;

import com.galvira.jbl.R;

/** asks for the name to apply for an unlock with */
public class CheckSerialDialog extends SerialDialog {

    public interface CallBack {
        /** entrance true: apply with userName; false: userName is the message to show, or empty */
        void onCallBack(boolean entrance, String userName);
    }

    private int code;
    private CallBack callBack;

    public void setCode(int code) {
        this.code = code;
    }

    public void setCallBack(CallBack callBack) {
        this.callBack = callBack;
    }

    @Override
    void setUp(View view) {
        txtTitle.setText(R.string.Serial_Apply_Title);
        etInput.setVisibility(View.VISIBLE);
        etInput.setHint(R.string.Serial_Apply_Name);
        button(view, R.id.btn_neg, v -> {
            dismiss();
            callBack.onCallBack(false, "");
        });
        button(view, R.id.btn_pos, v -> {
            String name = etInput.getText().toString().trim();
            if (name.isEmpty()) {
                callBack.onCallBack(false, getString(R.string.Serial_Name_Empty));
                return;
            }
            dismiss();
            callBack.onCallBack(true, name);
        });
    }
}
