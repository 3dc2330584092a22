package com.galvira.jbl.chs.bean;

/** Slope in dB/octave for each slope index used by DataOutput.h_level / l_level. */
public class HighTypeArray {
    public int[] slope;
}
