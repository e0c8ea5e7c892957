/*
 * Holds one row of an intercept list.
 */
package com.galnetra.callrecorder.model;

/**
 * 拦截名单中的一个号码，interceptType 0:黑名单 1:白名单
 */
public class InterceptItem {
    /**
     * Database id; InterceptListActivity uses it as the adapter item id.
     */
    public int id;
    public String number;
    public int interceptType;

    public InterceptItem(int id, String number, int interceptType) {
        this.id = id;
        this.number = number;
        this.interceptType = interceptType;
    }
}
