package com.galvira.jbl.chs.bean;

import java.util.List;

public class UpgradeBean {
    public String remark;
    public List<AppBean> appList;

    public static class AppBean {
        public String version;
        public String url;
    }
}
