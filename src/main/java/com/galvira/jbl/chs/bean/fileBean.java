package com.galvira.jbl.chs.bean;

/** a saved effect file, as the page lists it */
public class fileBean {
    public String name;
    public String path;
    public long time;

    public fileBean(String name, String path, long time) {
        this.name = name;
        this.path = path;
        this.time = time;
    }
}
