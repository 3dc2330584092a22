package com.galvira.jbl.chs.bean;

/** One peaking EQ band. */
public class Data_EQ {
    public int freq;     // Hz
    public double level; // gain dB
    public double q;
}
