package com.galvira.jbl.chs;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class CommonDefine {
    /** 1: TypeActivity loads the online page, 0: the unpacked one */
    public static int current = 0;
    public static int sdasdf = 0;
    /** name of the device that is connected */
    public static String MacType = "";
    public static String ConnectState = "NO";
    /** frames waiting to go to the device, in order */
    public static final List<byte[]> SendbufferList = new CopyOnWriteArrayList<>();
    /** 1: wait for the device's reply after each frame */
    public static int U0RcvFrameFlg = 0;
    /** send a frame again when its reply does not come */
    public static boolean BTS_Again = false;
    /** a batch of frames has gone out */
    public static boolean U0SynDataSucessFlg = false;
    public static byte[] SendLEDBuffer = null;
    /** extra of DeviceListActivity: the names it may show */
    public static final String Matching_Bluetooth = "Matching_Bluetooth";
    /** what the device sent, as hex, and the device it came from */
    public static String BT_AudioData = "";
    public static String BT_AudioData_MachineType = "";
    public static List<String> mListIp = new ArrayList<>();
}
