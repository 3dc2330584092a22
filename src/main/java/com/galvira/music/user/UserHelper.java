/*
 * Stores the DSP device list and the uuid-to-app_id map with Hawk under fixed keys, so they
 * persist between runs. Each getter returns what its setter last put.
 */
package com.galvira.music.user;

import com.galvira.jbl.chs.bean.TopadBean;
import com.orhanobut.hawk.Hawk;

import java.util.HashMap;
import java.util.List;

/** what the app keeps across runs */
public class UserHelper {
    private static final String DSP_DEVICES = "dsp_devices";
    private static final String OLD_VERSION = "old_version";

    public static List<TopadBean> getDSPDevices() {
        return Hawk.get(DSP_DEVICES);
    }

    public static void setDSPDevices(List<TopadBean> devices) {
        // Replaces the whole stored list.
        Hawk.put(DSP_DEVICES, devices);
    }

    /** uuid -> app_id of the unpacked web UI */
    public static HashMap<String, String> getOldVersion() {
        return Hawk.get(OLD_VERSION);
    }

    public static void setOldVersion(HashMap<String, String> map) {
        Hawk.put(OLD_VERSION, map);
    }
}
