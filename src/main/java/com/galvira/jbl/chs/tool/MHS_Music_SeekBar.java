package com.galvira.jbl.chs.tool;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;

/** the download progress bar; setProgress(int, boolean) animates when asked */
public class MHS_Music_SeekBar extends SeekBar {

    public MHS_Music_SeekBar(Context context) {
        super(context);
    }

    public MHS_Music_SeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
