/*
 * ImageView with the layout-inflation constructor, used by AvatarLoader as an avatar target.
 */
package com.lormelix.chat.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class HeadView extends ImageView {
    public HeadView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
