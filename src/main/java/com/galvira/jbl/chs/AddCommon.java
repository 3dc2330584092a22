package com.galvira.jbl.chs;

import java.util.HashMap;

public class AddCommon {
    /** uuid -> app_id of the web UI that is unpacked for that device */
    public static HashMap<String, String> hashMap = new HashMap<>();
}
