/*
 * Resolves a phone number to a display name and an avatar bitmap, answering from memory when it
 * can and otherwise from a pool of five worker threads. loadContact looks up the name in a fixed
 * table of service numbers, then in a cache of earlier results, and on a miss a worker queries
 * contacts. Once a name is known, the avatar is sought in the shared image cache, the predefined
 * drawables, the contact thumbnail, and finally a generated tile with a short label or a person
 * icon. Results are written into the caller's map under "name" and reported through
 * LoadStateListener on the thread of the shared Handler. The single instance is static, and
 * getInstance must be called before any lookup that needs the context.
 */
package com.galnetra.callrecorder.loader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.galnetra.callrecorder.R;
import com.galnetra.callrecorder.utils.BitmapUtil;
import com.galnetra.callrecorder.utils.ContactUtil;
import com.galnetra.callrecorder.utils.ImageCache;
import com.galnetra.callrecorder.view.textdrawable.DrawableProvider;
import com.galnetra.callrecorder.view.textdrawable.IconDrawable;
import com.galnetra.callrecorder.view.textdrawable.TextDrawable;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Pattern;

public class ContactAsyncLoader {
    /**
     * Names for service and carrier numbers, matched on the exact number string. getNameByNumber
     * consults this table before the cache, so these entries take precedence over any contact
     * name.
     */
    private static final Map<String, String> ZH_NAMES = new HashMap<>();
    private static final Map<String, String> EN_NAMES = new HashMap<>();

    /**
     * Filled both when a table name is used and when a worker finds a contact name, and read as
     * the second step of getNameByNumber.
     */
    private static Map<String, String> names;
    private static Map<String, String> defaultNames;
    /**
     * Drawable resources for the same service numbers. getPhotoByNumber decodes one only after the
     * image cache misses, then caches the bitmap under the number.
     */
    private static Map<String, Integer> defaultThumbs;

    private static ImageCache imageCache;

    private static DrawableProvider mDrawableProvider;

    static {
        ZH_NAMES.put("10086", "中国移动");
        ZH_NAMES.put("10010", "中国联通");
        ZH_NAMES.put("10000", "中国电信");
        ZH_NAMES.put("95500", "太平洋保险");
        ZH_NAMES.put("95501", "深圳发展银行");
        ZH_NAMES.put("95508", "广东发展银行");
        ZH_NAMES.put("95516", "银联");
        ZH_NAMES.put("95518", "中国人保财险");
        ZH_NAMES.put("95519", "中国人寿");
        ZH_NAMES.put("95522", "泰康人寿");
        ZH_NAMES.put("95527", "浙商银行");
        ZH_NAMES.put("95528", "上海浦东发展银行");
        ZH_NAMES.put("95533", "建设银行");
        ZH_NAMES.put("95555", "招商银行");
        ZH_NAMES.put("95558", "中信银行");
        ZH_NAMES.put("95559", "交通银行");
        ZH_NAMES.put("95561", "兴业银行");
        ZH_NAMES.put("95566", "中国银行");
        ZH_NAMES.put("95568", "中国民生银行");
        ZH_NAMES.put("95577", "华夏银行");
        ZH_NAMES.put("95580", "中国邮政");
        ZH_NAMES.put("95588", "工商银行");
        ZH_NAMES.put("95589", "中国太平");
        ZH_NAMES.put("95595", "光大银行");
        ZH_NAMES.put("95599", "农业银行");
        ZH_NAMES.put("4006095554", "圆通速递");
        ZH_NAMES.put("4008111111", "顺丰速运");
        ZH_NAMES.put("4008208388", "UPS快递");
        ZH_NAMES.put("4008891888", "联邦快递");
        ZH_NAMES.put("4008895543", "申通快递");
        ZH_NAMES.put("000000", "未知号码");

        defaultThumbs = new HashMap<>();
        defaultThumbs.put("10000", R.drawable.predefined_10000);
        defaultThumbs.put("10010", R.drawable.predefined_10010);
        defaultThumbs.put("10086", R.drawable.predefined_10086);
        defaultThumbs.put("95500", R.drawable.predefined_95500);
        defaultThumbs.put("95501", R.drawable.predefined_95501);
        defaultThumbs.put("95508", R.drawable.predefined_95508);
        defaultThumbs.put("95516", R.drawable.predefined_95516);
        defaultThumbs.put("95518", R.drawable.predefined_95518);
        defaultThumbs.put("95519", R.drawable.predefined_95519);
        defaultThumbs.put("95522", R.drawable.predefined_95522);
        defaultThumbs.put("95527", R.drawable.predefined_95527);
        defaultThumbs.put("95528", R.drawable.predefined_95528);
        defaultThumbs.put("95533", R.drawable.predefined_95533);
        defaultThumbs.put("95555", R.drawable.predefined_95555);
        defaultThumbs.put("95558", R.drawable.predefined_95558);
        defaultThumbs.put("95559", R.drawable.predefined_95559);
        defaultThumbs.put("95561", R.drawable.predefined_95561);
        defaultThumbs.put("95566", R.drawable.predefined_95566);
        defaultThumbs.put("95568", R.drawable.predefined_95568);
        defaultThumbs.put("95577", R.drawable.predefined_95577);
        defaultThumbs.put("95580", R.drawable.predefined_95580);
        defaultThumbs.put("95588", R.drawable.predefined_95588);
        defaultThumbs.put("95589", R.drawable.predefined_95589);
        defaultThumbs.put("95595", R.drawable.predefined_95595);
        defaultThumbs.put("95599", R.drawable.predefined_95599);
        defaultThumbs.put("4006095554", R.drawable.predefined_4006095554);
        defaultThumbs.put("4008111111", R.drawable.predefined_4008111111);
        defaultThumbs.put("4008208388", R.drawable.predefined_4008208388);
        defaultThumbs.put("4008891888", R.drawable.predefined_4008891888);
        defaultThumbs.put("4008895543", R.drawable.predefined_4008895543);
    }

    /**
     * Replaced on every getInstance call, so the latest context given is the one every later
     * lookup uses, including tasks already queued.
     */
    private static Context mCtx;

    /**
     * Created in the constructor, so it is bound to the looper of the thread that first loads this
     * class. Every listener callback from the workers is posted through it.
     */
    private Handler mHandler;

    private static ContactAsyncLoader instance;

    static {
        instance = new ContactAsyncLoader();
    }

    /**
     * Five fixed threads run the name and image tasks. The task classes extend Thread, but only
     * their run methods are used, and these run on pool threads.
     */
    private ExecutorService executor = Executors.newFixedThreadPool(5);

    private ContactAsyncLoader() {
        // Written from the pool threads as well as the main thread, so access is synchronized.
        names = Collections.synchronizedMap(new HashMap<String, String>());
        mHandler = new Handler();
        imageCache = ImageCache.getInstance();
        defaultNames = ZH_NAMES;
    }

    /**
     * Builds a new DrawableProvider from the given context on every call before returning the
     * shared instance.
     */
    public static ContactAsyncLoader getInstance(Context ctx) {
        mCtx = ctx;
        mDrawableProvider = new DrawableProvider(mCtx);
        return instance;
    }

    /**
     * Returns the table name if there is one, else a cached name, else null. It never queries
     * contacts.
     */
    public static String getNameByNumber(String number) {
        String defName = defaultNames.get(number);
        if (TextUtils.isEmpty(defName)) {
            defName = names.get(number);
        }
        return defName;
    }

    /**
     * Checks the image cache, then decodes a predefined resource for known service numbers. It
     * returns null for any other uncached number and never touches contacts.
     */
    public static Bitmap getPhotoByNumber(String number) {
        Bitmap bitmap = imageCache.getBitmapFromCache(number);
        if (bitmap == null) {
            Integer defId = defaultThumbs.get(number);
            if (defId != null) {
                bitmap = BitmapFactory.decodeResource(mCtx.getResources(), defId);
                if (bitmap != null) {
                    imageCache.addBitmapToCache(number, bitmap);
                }
            }
        }
        return bitmap;
    }

    /**
     * The photo step runs only after a name has been found, so a number with no name gets no
     * photo. An empty or missing "number" entry does nothing.
     */
    public void loadContact(Map<String, Object> map, LoadStateListener listener) {
        loadName(map, listener);
    }

    /**
     * A memory hit with a listener is delivered at once on the caller's thread; every other case
     * queues an ImageLoadThread.
     */
    private void loadPhoto(Map<String, Object> map, LoadStateListener listener) {
        String number = (String) map.get("number");
        if (!TextUtils.isEmpty(number)) {
            Bitmap bitmap = getPhotoByNumber(number);
            if (bitmap != null && listener != null) {
                listener.onPhotoLoad(bitmap);
            } else {
                executor.execute(new ImageLoadThread(map, listener));
            }
        }
    }

    /**
     * On a hit the name goes into the map and cache, the photo step starts, and only then is
     * onNameLoad called. With a photo already in memory, onPhotoLoad therefore arrives before
     * onNameLoad.
     */
    private void loadName(Map<String, Object> map, LoadStateListener listener) {
        String number = (String) map.get("number");
        if (!TextUtils.isEmpty(number)) {
            String name = getNameByNumber(number);
            if (!TextUtils.isEmpty(name)) {
                map.put("name", name);
                names.put(number, name);
                loadPhoto(map, listener);

                if (listener != null) {
                    listener.onNameLoad(name);
                }

            } else {
                executor.execute(new NameLoadThread(map, listener));
            }
        }
    }

    /**
     * Builds a label of up to two characters for the avatar tile. An all-CJK name keeps its last
     * two characters ("张三丰" gives "三丰"). A single word keeps its first two letters ("Alice" gives
     * "Al"). Several words, however many spaces lie between them, take the first letter of the
     * first two ("John Smith" gives "JS"). A name of only spaces gives null.
     */
    private String getShortName(String name) {
        if (!TextUtils.isEmpty(name)) {
            // Matches names made only of characters in the CJK unified and compatibility ideograph
            // ranges given.
            Pattern p = Pattern.compile("^[\\u4E00-\\u9FA5\\uF900-\\uFA2D]+$");
            if (p.matcher(name).matches()) {
                if (name.length() > 1) {
                    name = name.substring(name.length() - 2);
                }
            } else {
                String[] words = name.split(" +");
                if (words.length == 1) {
                    if (words[0].length() > 1) {
                        name = words[0].substring(0, 2);
                    } else {
                        name = words[0];
                    }
                } else if (words.length > 1) {
                    // With leading spaces the split yields an empty first word: " Ann Lee" gives
                    // ["", "Ann", "Lee"], so the label is just "A".
                    name = (words[0].length() > 0 ? words[0].substring(0, 1) : words[0]) +
                            (words[1].length() > 0 ? words[1].substring(0, 1) : words[0]);
                } else {
                    name = null;
                }
            }
        }
        return name;
    }

    /**
     * Looks up the contact name on a pool thread and, when one is found, fills the cache and map
     * there. It then continues on the handler thread with the photo step and onNameLoad. An empty
     * result posts nothing, so the listener gets neither callback.
     */
    private class NameLoadThread extends Thread {
        private LoadStateListener mListener;
        private Map<String, Object> mMap;
        private TextView textView;

        public NameLoadThread(Map<String, Object> map, LoadStateListener listener) {
            mListener = listener;
            mMap = map;
        }

        public NameLoadThread(TextView view, Map<String, Object> map) {
            textView = view;
            mMap = map;
        }

        @Override
        public void run() {
            super.run();
            final String number = (String) mMap.get("number");
            final String name = ContactUtil.getContactName(mCtx, number);

            if (!TextUtils.isEmpty(name)) {
                names.put(number, name);
                mMap.put("name", name);

                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        loadPhoto(mMap, mListener);
                        if (mListener != null) {
                            mListener.onNameLoad(name);
                        }
                    }
                });

            }
        }
    }

    /**
     * Builds the avatar on a pool thread. It uses the contact thumbnail if there is one, otherwise
     * a tile keyed by the number that shows the short name when the map has a name, or a person
     * icon when it has none. A name whose short form is empty gives no bitmap, so nothing is
     * cached or reported.
     */
    private class ImageLoadThread extends Thread {
        private LoadStateListener mListener;
        private ImageView imgView;
        private Map<String, Object> mMap;

        public ImageLoadThread(Map<String, Object> map, LoadStateListener listener) {
            mListener = listener;
            mMap = map;
        }

        public ImageLoadThread(ImageView view, Map<String, Object> map) {
            imgView = view;
            mMap = map;
        }

        @Override
        public void run() {
            super.run();
            final String number = (String) mMap.get("number");

            Bitmap photo = ContactUtil.getContactThumbByNumber(mCtx, number);

            if (photo == null) {
                String name = (String) mMap.get("name");

                if (name!=null) {
                    String shortName = getShortName(name);
                    if(!TextUtils.isEmpty(shortName)) {
                        TextDrawable drawable = mDrawableProvider.getRect(shortName, number);
                        photo = BitmapUtil.drawableToBitmap(drawable);
                    }
                } else {
                    IconDrawable drawable = mDrawableProvider.getRectIcon(R.drawable.ic_person_white_48dp, number);
                    photo = BitmapUtil.drawableToBitmap(drawable);
                }
            }

            final Bitmap bitmap = photo;

            if (bitmap != null) {
                // The bitmap is cached on the pool thread before the callback is posted, so a
                // later loadPhoto for the same number is answered from memory without a worker.
                imageCache.addBitmapToCache(number, bitmap);
                if (mListener != null) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            mListener.onPhotoLoad(bitmap);
                        }
                    });
                }
            }
        }
    }
}
