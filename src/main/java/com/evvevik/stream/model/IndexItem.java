package com.evvevik.stream.model;

/**
 * One index of the streamer's index list: the id it is subscribed by, its code, name and detail
 * (its name in the other language).
 */
public class IndexItem {
    private final int id;
    private final String code;
    private final String name;
    private final String detail;

    public IndexItem(int id, String code, String name, String detail) {
        this.id = id;
        this.code = code;
        this.name = name;
        this.detail = detail;
    }

    public int getId() {
        return id;
    }

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    public String getDetail() {
        return detail;
    }
}
