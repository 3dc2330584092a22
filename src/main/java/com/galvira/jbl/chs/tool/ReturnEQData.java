/*
 * For each frequency in Define.currentFREQ241, adds up the peaking gain of every usable band and
 * subtracts high- and low-pass roll-offs whose order comes from the slope table. It maps frequency
 * to x on a log axis and gain to y on a dB axis centred at half the height. Callers read the
 * results from the shared static arrays afterwards.
 */
package com.galvira.jbl.chs.tool;

import com.galvira.jbl.chs.bean.DataOutput;
import com.galvira.jbl.chs.bean.Data_EQ;
import com.galvira.jbl.chs.bean.EQData;
import com.galvira.jbl.chs.bean.HighTypeArray;
import com.galvira.jbl.chs.bean.beanGson.Define;

/** Computes the EQ response curve into Define.X / Define.Y (pixel coordinates). */
public class ReturnEQData {

    public static void EQDataArray(EQData eqData, int width, int height, int freq) {
        double[] f = Define.currentFREQ241;
        // Only as many points as the shortest of the three arrays are written.
        int n = Math.min(f.length, Math.min(Define.X.length, Define.Y.length));
        // A freq above 20 sets the right end of the axis; otherwise 20000 is used.
        double top = freq > 20 ? freq : 20000;
        double logSpan = Math.log(top / 20.0);
        double half = height / 2.0;
        int eqMax = eqData == null ? 0 : eqData.EQ_MAX;

        DataOutput out = eqData == null ? null : eqData.output;
        HighTypeArray hta = eqData == null ? null : eqData.HighTypeArray;
        int hpOrder = 0, lpOrder = 0;
        if (out != null && hta != null) {
            if (out.h_freq > 0) hpOrder = order(hta, out.h_level);
            if (out.l_freq > 0) lpOrder = order(hta, out.l_level);
        }

        for (int i = 0; i < n; i++) {
            double w = f[i];
            // Log scale from 20 Hz: with width 1000 and top 20000, 632.5 Hz gives
            // ln(31.6)/ln(1000) = 0.5, so x = 500.
            Define.X[i] = (int) Math.round(width * Math.log(w / 20.0) / logSpan);

            double gain = 0;
            if (eqData != null && eqData.EQ != null) {
                for (Data_EQ b : eqData.EQ) {
                    if (b == null || b.q <= 0 || b.freq <= 0) continue;
                    gain += peakingDb(w, b.freq, b.level, b.q);
                }
            }
            if (hpOrder > 0) {
                // At the cut-off this is 10·log10(2), about 3 dB down, and the loss grows by about
                // 6 dB per octave per order beyond it.
                gain -= 10 * Math.log10(1 + Math.pow(out.h_freq / w, 2.0 * hpOrder));
            }
            if (lpOrder > 0) {
                gain -= 10 * Math.log10(1 + Math.pow(w / out.l_freq, 2.0 * lpOrder));
            }

            int y;
            if (eqMax <= 0) {
                y = (int) Math.round(half);
            } else {
                // Screen y grows downward, so a boost lifts the point: height 150, EQ_MAX 12 and
                // gain 6 give 75 - 37.5, rounded to 38.
                y = (int) Math.round(half - gain * half / eqMax);
            }
            Define.Y[i] = Math.max(0, Math.min(height, y));
        }
    }

    /** Butterworth order (slope / 6) for a slope index; 0 when off or out of range. */
    private static int order(HighTypeArray hta, int index) {
        if (hta.slope == null || index < 0 || index >= hta.slope.length) return 0;
        int s = hta.slope[index];
        // A slope of 18 gives order 3.
        return s <= 0 ? 0 : s / 6;
    }

    /** Analog peaking-EQ magnitude in dB. */
    private static double peakingDb(double w, double w0, double level, double q) {
        double a = Math.pow(10, level / 40.0);
        double d = w0 * w0 - w * w;
        d *= d;
        double num = w * w0 * a / q;
        double den = w * w0 / (a * q);
        // At w = w0 the ratio is a^4, giving exactly level dB; far from w0 the d term dominates
        // and the gain tends to 0.
        return 10 * Math.log10((d + num * num) / (d + den * den));
    }
}
