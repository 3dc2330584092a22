package com.galvira.jbl.chs.bean;

/** Channel filters: high-pass / low-pass frequency (Hz) and slope index into HighTypeArray.slope. 0 means off. */
public class DataOutput {
    public int h_freq;
    public int h_level;
    public int l_freq;
    public int l_level;
}
