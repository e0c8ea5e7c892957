/*
 * Builds avatar tiles for contacts, 48dp square in pixels. getRect makes a tile showing text and
 * getRectIcon makes a tile showing a bitmap decoded from a resource. Both take their background
 * from getColor, which maps the key's hash onto a fixed ten-colour palette, so equal keys always
 * get the same colour.
 */
package com.galnetra.callrecorder.view.textdrawable;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * 生成联系人头像方块：背景色由 key（一般是号码）决定，同一个 key 总是同一种颜色。
 */
public class DrawableProvider {

    //方块大小（dp）
    private static final int TILE_SIZE_DP = 48;

    //Material 调色板
    private static final int[] COLORS = {
            0xFFF44336, // red
            0xFFE91E63, // pink
            0xFF9C27B0, // purple
            0xFF673AB7, // deep purple
            0xFF3F51B5, // indigo
            0xFF2196F3, // blue
            0xFF009688, // teal
            0xFF4CAF50, // green
            0xFFFF9800, // orange
            0xFF607D8B  // blue grey
    };

    private final Resources mResources;
    private final int mTileSize;

    public DrawableProvider(Context context) {
        mResources = context.getResources();
        // Converts 48dp to pixels once per provider; at density 2 each tile's intrinsic size is
        // 96px.
        mTileSize = Math.round(TILE_SIZE_DP * mResources.getDisplayMetrics().density);
    }

    /**
     * 带文字的方块
     */
    public TextDrawable getRect(String text, String key) {
        return new TextDrawable(text, getColor(key), mTileSize);
    }

    /**
     * 带图标的方块
     */
    public IconDrawable getRectIcon(int drawableRes, String key) {
        Bitmap icon = BitmapFactory.decodeResource(mResources, drawableRes);
        return new IconDrawable(icon, getColor(key), mTileSize);
    }

    /**
     * 根据 key 取颜色，同一个 key 总是得到同一种颜色
     */
    private static int getColor(String key) {
        // A null key hashes as 0 and gets the first colour. Masking off the sign bit keeps the
        // index non-negative, because hashCode may be negative and Java's % keeps the sign of its
        // left operand; a hash of 23 picks index 3.
        int hash = key == null ? 0 : key.hashCode();
        return COLORS[(hash & 0x7FFFFFFF) % COLORS.length];
    }
}
