/*
 * Reports whether a network is up, treating -1 from NetWork.getNetWorkInfo as none.
 */
package com.galvira.jbl.chs.tool;

import com.galvira.jbl.App;
import com.galvira.jbl.chs.NetWork;

public class JUtils {
    public static boolean isNetworkAvailable() {
        return NetWork.getNetWorkInfo(App.instance) != -1;
    }
}
