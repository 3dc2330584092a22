/*
 * Wraps a Dialog built from R.layout.dialog_alert with chained setters. builder() must be called
 * first: it inflates the layout and fills the view fields every other method uses, so a setter or
 * show called before it meets null fields. setGone hides the title and both buttons, and each
 * setter makes its own view visible again.
 */
package com.galvira.jbl.utils;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.galvira.jbl.R;

/** a confirm dialog: title, message and up to two buttons, each shown once it is set */
public class AlertDialog {
    private final Context context;
    private Dialog dialog;
    private TextView txtTitle, txtMsg;
    private Button btnNeg, btnPos;

    public AlertDialog(Context context) {
        this.context = context;
    }

    public AlertDialog builder() {
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_alert, null);
        txtTitle = view.findViewById(R.id.txt_title);
        txtMsg = view.findViewById(R.id.txt_msg);
        btnNeg = view.findViewById(R.id.btn_neg);
        btnPos = view.findViewById(R.id.btn_pos);
        dialog = new Dialog(context, R.style.AlertDialogStyle);
        dialog.setContentView(view);
        return this;
    }

    /** hides the title and the buttons until they are set */
    public AlertDialog setGone() {
        txtTitle.setVisibility(View.GONE);
        btnNeg.setVisibility(View.GONE);
        btnPos.setVisibility(View.GONE);
        return this;
    }

    public AlertDialog setTitle(String title) {
        txtTitle.setText(title);
        txtTitle.setVisibility(View.VISIBLE);
        return this;
    }

    public AlertDialog setMsg(String msg) {
        // The message view's visibility is never changed by this class.
        txtMsg.setText(msg);
        return this;
    }

    public AlertDialog setNegativeButton(String text, View.OnClickListener listener) {
        return setButton(btnNeg, text, listener);
    }

    public AlertDialog setPositiveButton(String text, View.OnClickListener listener) {
        return setButton(btnPos, text, listener);
    }

    private AlertDialog setButton(Button button, String text, View.OnClickListener listener) {
        button.setText(text);
        button.setVisibility(View.VISIBLE);
        // The listener runs first, then the dialog closes; a null listener just closes it.
        button.setOnClickListener(v -> {
            if (listener != null) {
                listener.onClick(v);
            }
            // The dialog field is read at click time, so this is the dialog from the latest
            // builder() call.
            dialog.dismiss();
        });
        return this;
    }

    public void show() {
        dialog.show();
    }
}
