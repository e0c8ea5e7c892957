/*
 * Holds one phone number with how many recordings it has.
 */
package com.galnetra.callrecorder.model;

/**
 * 按号码分组的录音数
 */
public class Contact {
    public String number;
    public int count;
}
