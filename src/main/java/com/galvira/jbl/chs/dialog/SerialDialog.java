package com.galvira.jbl.chs.dialog;

import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.galvira.jbl.R;

/** the serial check's dialogs share one layout; each shows the parts it uses */
abstract class SerialDialog extends DialogFragment {
    TextView txtTitle, txtMsg;
    EditText etInput;
    ImageView ivQr;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_alert, container, false);
        txtTitle = view.findViewById(R.id.txt_title);
        txtMsg = view.findViewById(R.id.txt_msg);
        etInput = view.findViewById(R.id.et_input);
        ivQr = view.findViewById(R.id.iv_qr);
        setUp(view);
        return view;
    }

    abstract void setUp(View view);

    void button(View view, int id, View.OnClickListener listener) {
        Button button = view.findViewById(id);
        button.setVisibility(View.VISIBLE);
        button.setOnClickListener(listener);
    }
}
