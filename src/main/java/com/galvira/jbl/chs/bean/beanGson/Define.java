package com.galvira.jbl.chs.bean.beanGson;

public class Define {
    public static double[] FREQ20K = logSpaced(20.0, 20000.0, 241);
    public static double[] FREQ40K = logSpaced(20.0, 40000.0, 241);
    public static double[] currentFREQ241 = FREQ20K;
    public static int[] X = new int[241];
    public static int[] Y = new int[241];

    private static double[] logSpaced(double from, double to, int n) {
        double[] r = new double[n];
        double ratio = Math.log(to / from);
        for (int i = 0; i < n; i++) {
            r[i] = from * Math.exp(ratio * i / (n - 1));
        }
        r[0] = from;
        r[n - 1] = to;
        return r;
    }
}
