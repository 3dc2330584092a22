package com.galvira.jbl;

import android.app.Activity;
import android.os.Bundle;

public abstract class BaseActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(layoutResId());
        initDataAndEvent();
    }

    protected abstract int layoutResId();

    public abstract void initDataAndEvent();

    public void setStatusBarColor(int color) {
        getWindow().setStatusBarColor(color);
    }
}
