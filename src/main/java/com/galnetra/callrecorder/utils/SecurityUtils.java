package com.galnetra.callrecorder.utils;

import android.content.Context;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 密码只保存单向编码后的结果
 */
public class SecurityUtils {

    private SecurityUtils() {
        /* cannot be instantiated */
    }

    /**
     * SHA-256 of the UTF-8 text as lower-case hex; the same input always gives the same output.
     */
    public static String encode(String str) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(str.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException | java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * 输入的密码编码后是否与保存的密码一致
     */
    public static boolean isPwdValid(Context context, String pwd) {
        return encode(pwd).equals(new PreferenceHelper(context).getPwd());
    }
}
