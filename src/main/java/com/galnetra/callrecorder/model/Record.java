/*
 * Holds one call recording's fields as stored.
 */
package com.galnetra.callrecorder.model;

/**
 * 一条录音记录，对应t_record的一行
 */
public class Record {
    public String id;
    public String number;
    /** 0:呼入 1:呼出 */
    public int type;
    public String fileName;
    /** 开始、结束时间，毫秒时间戳的文本 */
    public String startTime;
    public String endTime;
    /** 通话时长，毫秒 */
    public int costTime;
    public String uploadTime;
    /**
     * Holds the favourite flag as an int.
     */
    public int favor;
}
