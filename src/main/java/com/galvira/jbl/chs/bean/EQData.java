package com.galvira.jbl.chs.bean;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** One element of the JSON array the EQ page sends; also the value passed to ReturnEQData. */
public class EQData {
    public DataOutput input;
    public DataOutput output;
    public List<Data_EQ> EQ;
    public int FreqLength;
    public int EQ_MAX;
    public String type;
    public HighTypeArray HighTypeArray;

    public EQData(DataOutput output, Data_EQ[] eq, int EQ_MAX, HighTypeArray highTypeArray) {
        this.output = output;
        this.EQ = eq == null ? new ArrayList<Data_EQ>() : new ArrayList<Data_EQ>(Arrays.asList(eq));
        this.EQ_MAX = EQ_MAX;
        this.HighTypeArray = highTypeArray;
    }
}
