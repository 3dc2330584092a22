package com.galvira.jbl.chs;

public class NoDoubleClickUtils {
    private static final int SPACE_TIME = 500;
    private static long lastClickTime = -SPACE_TIME;

    public static synchronized boolean isDoubleClick() {
        long time = System.currentTimeMillis();
        boolean isDouble = time - lastClickTime < SPACE_TIME;
        if (!isDouble) {
            lastClickTime = time;
        }
        return isDouble;
    }
}
