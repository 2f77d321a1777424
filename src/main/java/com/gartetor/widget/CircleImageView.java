/*
 * A RoundedImageView put into oval mode by its XML constructor, so images such as avatars are
 * drawn as circles.
 */
package com.gartetor.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.makeramen.roundedimageview.RoundedImageView;

/**
 * A round image, e.g. an avatar.
 */
public class CircleImageView extends RoundedImageView {

    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOval(true);
    }
}
