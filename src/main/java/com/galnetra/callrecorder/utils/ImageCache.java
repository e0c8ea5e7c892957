/*
 * Keeps decoded bitmaps in memory under string keys, in one shared least-recently-used cache that
 * is created when the class loads and reached through getInstance. The cache budget is a share of
 * the VM's maximum heap, counted in kilobytes. Each bitmap is weighed by its pixel bytes in
 * kilobytes, so entries are evicted oldest-used first once the total passes the budget.
 */
package com.galnetra.callrecorder.utils;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

/**
 * 图片缓存
 *
 */
public class ImageCache {
    private static final String TAG = ImageCache.class.getSimpleName();

    //最大内存使用提取（target to use for memory cache）
    private static final float MAX_PERCENT = 0.8f;
    private static final float MIN_PERCENT = 0.05f;

    //缓存
    private LruCache<String, Bitmap> mMemoryCache;

    //单例
    private static ImageCache instance;

    /**
     * 创建单例，使用一半的可用内存
     *
     * */
    static {
        // 0.5 lies inside the accepted range, so the constructor cannot throw here; a value
        // outside it would fail during class loading.
        instance = new ImageCache(0.5f);
    }

    /**
     * 初始化缓存
     */
    private ImageCache(float percent) {
        // The budget is in kilobytes, so sizeOf below must report in the same unit.
        final int cacheSize = calculateMemCacheSize(percent);
        mMemoryCache = new LruCache<String, Bitmap>(cacheSize) {
            //重写sizeOf方法
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {

                final int bitmapSize = getBitmapSize(bitmap) / 1024;
                // Bitmaps under 1024 bytes round down to 0 KB, so they are counted as 1 and every
                // entry costs something.
                return bitmapSize == 0 ? 1: bitmapSize;
            }
        };
    }

    /**
     * return  ImageCache instance
     *
     * */
    public static ImageCache getInstance(){
        return instance;
    }

    /**
     * 添加图片到缓存中
     *
     * @param key   保存图片的key值
     * @param bitmap   需要保存的图片
     */
    public void addBitmapToCache( String key, Bitmap bitmap) {
        //防止没有缓存或者解析的图片为null。同时防止空指针
        if (key != null && bitmap != null && mMemoryCache != null) {
              mMemoryCache.put(key, bitmap);
        }
    }

    /**
     * 从缓存中获取图片
     *
     * @param key  保存图片的key值
     */
    public Bitmap getBitmapFromCache(String key) {

        if (mMemoryCache != null && key != null) {
           return mMemoryCache.get(key);
        }
        return null;
    }

    /**
     * 求缓存长度
     *
     * @param percent 配置值
     * @return Memory cache size
     */
    public static int calculateMemCacheSize(float percent) {
        // Both bounds are inclusive: 0.05 and 0.8 pass, but 0.04 throws.
        if (percent < MIN_PERCENT || percent > MAX_PERCENT) {
            throw new IllegalArgumentException("setMemCacheSizePercent - percent must be "
                    + "between " + MIN_PERCENT + " and " + MAX_PERCENT + " (inclusive)");
        }
        // For example, a 256 MB heap limit (268435456 bytes) at 0.5 gives 134217728 / 1024 =
        // 131072 KB.
        return Math.round(percent * Runtime.getRuntime().maxMemory() / 1024);
    }


    /**
     * 获取字节数
     *
     * @param bitmap 位图
     * @return 位图容量
     */
    public static int getBitmapSize(Bitmap bitmap) {
        // This is bytes per row times rows: a 100×100 bitmap at 4 bytes per pixel gives 400 × 100
        // = 40000 bytes, which sizeOf counts as 39 KB.
        return bitmap.getRowBytes() * bitmap.getHeight();
    }
}
