/*
 * Subclasses the library's circular image view without changes, so layouts can use this package's
 * class; each of the three standard view constructors passes its arguments straight to the
 * matching superclass constructor.
 */
package com.galnetra.callrecorder.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 圆形头像，直接使用 de.hdodenhof 的 CircleImageView。
 */
public class CircleImageView extends de.hdodenhof.circleimageview.CircleImageView {

    public CircleImageView(Context context) {
        super(context);
    }

    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CircleImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
