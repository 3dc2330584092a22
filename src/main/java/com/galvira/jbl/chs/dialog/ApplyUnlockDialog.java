package com.galvira.jbl.chs.dialog;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;

import com.galvira.jbl.R;

import java.io.InputStream;
import java.net.URL;

/** shows the QR image of the unlock application */
public class ApplyUnlockDialog extends SerialDialog {

    private String qr_url;

    public void setQr_url(String qr_url) {
        this.qr_url = qr_url;
    }

    @Override
    void setUp(View view) {
        txtMsg.setText(R.string.Serial_QR);
        ivQr.setVisibility(View.VISIBLE);
        button(view, R.id.btn_pos, v -> dismiss());
        new Thread(() -> {
            try (InputStream in = new URL(qr_url).openStream()) {
                Bitmap bitmap = BitmapFactory.decodeStream(in);
                ivQr.post(() -> ivQr.setImageBitmap(bitmap));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }).start();
    }
}
