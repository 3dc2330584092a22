package com.galvira.jbl.chs.bean;

import java.util.List;

public class TopadBean {
    public String mac_name;
    public String uuid;
    public String app_url;
    public String app_id;
    /** 0: two columns, 1: one column */
    public int menuType;
    public boolean connect_state;
    public List<TopadBean> mac_list;
}
