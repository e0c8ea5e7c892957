/*
 * Fake content provider registered under both the contacts and the call log authorities, so every
 * query the app makes there lands in query and is answered from fixed data. query chooses its
 * reply by authority, then by URI path. It returns call log rows, a phone-number lookup, the
 * contact list or one contact's numbers, and an empty photo cursor for any other path. Writes are
 * ignored: insert returns null, while delete and update report zero rows.
 */
package com.galnetra.callrecorder;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.CallLog;
import android.provider.ContactsContract;

import org.robolectric.Robolectric;

/**
 * The phone's contacts and call log, answering the queries the app makes: two contacts,
 * 张三 13800138000 and 李四 13900000000, and a call log of 13700000000 (no name, incoming) and
 * 张三 (outgoing).
 */
public class PhoneData extends ContentProvider {
    /**
     * Each row holds id, display name and phone number; the id links the contacts list to the
     * later phone-number query.
     */
    static final String[][] CONTACTS = {{"1", "张三", "13800138000"}, {"2", "李四", "13900000000"}};

    public static void install() {
        Robolectric.setupContentProvider(PhoneData.class, ContactsContract.AUTHORITY);
        Robolectric.setupContentProvider(PhoneData.class, CallLog.AUTHORITY);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
        String path = uri.getPath();
        if (CallLog.AUTHORITY.equals(uri.getAuthority())) {
            // The caller's projection becomes the columns, so each row assumes five columns in the
            // caller's order; a projection of another length makes addRow throw.
            MatrixCursor c = new MatrixCursor(projection);
            c.addRow(new Object[]{1, null, "13700000000", "1700000000000", CallLog.Calls.INCOMING_TYPE});
            c.addRow(new Object[]{2, "张三", "13800138000", "1700000100000", CallLog.Calls.OUTGOING_TYPE});
            return c;
        }
        if (path.startsWith("/phone_lookup/")) {
            MatrixCursor c = new MatrixCursor(new String[]{ContactsContract.PhoneLookup._ID, ContactsContract.PhoneLookup.DISPLAY_NAME});
            for (String[] contact : CONTACTS) {
                // The number in the last path segment must match exactly, so a number written in
                // another format finds no contact.
                if (contact[2].equals(uri.getLastPathSegment())) c.addRow(new Object[]{contact[0], contact[1]});
            }
            return c;
        }
        if (path.equals("/contacts")) {
            MatrixCursor c = new MatrixCursor(projection);
            for (String[] contact : CONTACTS) c.addRow(new Object[]{contact[0], "key" + contact[0], contact[1], null, contact[1]});
            return c;
        }
        if (path.equals("/data/phones")) {
            MatrixCursor c = new MatrixCursor(new String[]{"data1"});
            for (String[] contact : CONTACTS) {
                // The selection is expected to end in a space and the contact id; for example, one
                // ending in " 2" returns the second contact's number.
                if (selection.endsWith(" " + contact[0])) c.addRow(new Object[]{contact[2]});
            }
            return c;
        }
        // Any other path gets an empty cursor whose only column is the photo column.
        return new MatrixCursor(new String[]{ContactsContract.Contacts.Photo.PHOTO});
    }

    @Override public boolean onCreate() { return true; }
    @Override public String getType(Uri uri) { return null; }
    @Override public Uri insert(Uri uri, ContentValues values) { return null; }
    @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
    @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
}
