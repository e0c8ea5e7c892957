/*
 * Looks up contacts by phone number through the contacts provider, and picks an avatar border
 * colour. getContactThumbByNumber first resolves the number to a contact id with a PhoneLookup
 * query, then reads that contact's photo blob and decodes it, returning null at any step that
 * finds nothing. getContactName uses the same lookup for the display name.
 */
package com.galnetra.callrecorder.utils;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.ContactsContract;
import android.text.TextUtils;

import com.galnetra.callrecorder.R;

public class ContactUtil {

    /**
     * 通过电话返回手机联系人的联系人名
     */
    public synchronized static String getContactName(Context context, String phoneNum) {
        String contactName = null;

        ContentResolver cr = context.getContentResolver();
        Uri uri = Uri.withAppendedPath(
                ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
                Uri.encode(phoneNum));
        // With no projection, all PhoneLookup columns come back. Only the first matching row is
        // read, so a number shared by several contacts yields just one name, and no match leaves
        // null.
        Cursor pCur = cr.query(uri, null, null, null, null);
        if (pCur != null) {
            if (pCur.moveToFirst()) {
                contactName = pCur.getString(pCur
                        .getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME));
            }

            if(!pCur.isClosed()){
                pCur.close();
            }
        }

        return contactName;
    }

    /**
     * 从号码查联系人id
     *
     * @param ctx
     * @param number
     * @return
     */
    private static long getContactIdByNumber(Context ctx, String number) {
        // 获得和该号码匹配的联系人ID
        long personId = -1;// 无效的联系人ID
        // A null number skips the query and returns the -1 marker, which getContactThumbByNumber
        // treats as no contact.
        if (number != null) {
            Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));
            Cursor cFetch = ctx.getContentResolver().query(uri,     // Uri
                    new String[]{ContactsContract.PhoneLookup.DISPLAY_NAME, ContactsContract.PhoneLookup._ID},// 查询的字段
                    null, null, null);
            if (cFetch != null) {
                if (cFetch.moveToFirst()) {
                    personId = cFetch.getLong(cFetch.getColumnIndex(ContactsContract.PhoneLookup._ID));
                }
                cFetch.close();
            }
        }
        return personId;
    }

    /**
     * 从联系人id取图片
     *
     * @param id
     * @return
     */
    private static Bitmap getContactThumbById(Context ctx, long id) {
        Bitmap photoBmp = null;
        // 联系人头像
        Uri uri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, id);
        // The photo sub-directory of the contact's row holds its thumbnail in the PHOTO column,
        // read below as column 0.
        Uri photoUri = Uri.withAppendedPath(uri, ContactsContract.Contacts.Photo.CONTENT_DIRECTORY);
        @SuppressWarnings("deprecation")
        Cursor cursor = ctx.getContentResolver().query(photoUri,
                new String[]{ContactsContract.Contacts.Photo.PHOTO}, null, null, null);
        if (cursor == null) {
            return null;
        }
        try {
            if (cursor.moveToFirst()) {
                byte[] data = cursor.getBlob(0);
                // A contact without a photo gives a null blob, and the method then returns null.
                if (data != null)
                    photoBmp = BitmapFactory.decodeByteArray(data, 0, data.length);
            }
        } finally {
            cursor.close();
        }
        return photoBmp;
    }

    /**
     * 从号码查该 联系人头像
     *
     * @param ctx
     * @param num
     * @return
     */
    public static Bitmap getContactThumbByNumber(Context ctx, String num) {
        Bitmap photoBmp = null;
        long personId = getContactIdByNumber(ctx, num);
        if (personId != -1) {
            //有id
            photoBmp = getContactThumbById(ctx, personId);

        }
        return photoBmp;
    }

    /**
     * Nineteen colour resource ids. getBorderColor returns one of these ids, not a resolved colour
     * value.
     */
    private static final int[] BORDER_COLOR_ID = {
            R.color.m_red_200,
            R.color.m_pink_200,
            R.color.m_purple_200,
            R.color.m_deep_purple_200,
            R.color.m_indigo_200,
            R.color.m_blue_200,
            R.color.m_light_blue_200,
            R.color.m_cyan_200,
            R.color.m_teal_200,
            R.color.m_green_200,
            R.color.m_light_green_200,
            R.color.m_lime_200,
            R.color.m_yellow_200,
            R.color.m_amber_200,
            R.color.m_orange_200,
            R.color.m_deep_orange_200,
            R.color.m_brown_200,
            R.color.m_grey_200,
            R.color.m_blue_grey_200
    };
    public static int getBorderColor(String number){
        // Null or empty numbers all share the fixed border1 colour.
        if(TextUtils.isEmpty(number)){
            return  R.color.border1;
        }else{
            int hashcode=number.hashCode();
            // The remainder is taken before Math.abs, so it lies in -18..18 and the index in
            // 0..18, even for Integer.MIN_VALUE. The same number always gets the same colour.
            // Example: "1" hashes to 49, and 49 % 19 = 11, giving m_lime_200.
            return BORDER_COLOR_ID[Math.abs(hashcode%BORDER_COLOR_ID.length)];
        }
    }
}
