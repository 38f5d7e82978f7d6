package com.telmerex.flocker.common.data;

/**
 * One row of the city table. The city lists know a city's code as its id and its parent code as
 * its parent id.
 */
public final class CityInfo {
    private String name;
    private int code;
    private int parentCode;
    private String sortKey;

    CityInfo(String name, int code, int parentCode, String sortKey) {
        this.name = name;
        this.code = code;
        this.parentCode = parentCode;
        this.sortKey = sortKey;
    }

    public String getName() {
        return name;
    }

    public int getCode() {
        return code;
    }

    public int getId() {
        return code;
    }

    public int getParentCode() {
        return parentCode;
    }

    public int getParentId() {
        return parentCode;
    }

    public String getSortKey() {
        return sortKey;
    }
}
