/*
 * Builds one participant's audio tile as a centred vertical stack, created in code in this order:
 * avatar image, white name label, volume bar. The bar is therefore always child 2. Callers fill
 * the image and label through the getters and feed volume through setAudioVolume.
 */
package com.lormelix.chat.AudioLayout;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

public class TRTCAudioLayout extends LinearLayout {
    private final ImageView imageView;
    private final TextView textView;
    private final ProgressBar volumeBar;

    public TRTCAudioLayout(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        // The avatar side is 64 dp converted to pixels, for example 128 px at density 2.0. The bar
        // reuses it as its width.
        int avatarSize = (int) (64 * getResources().getDisplayMetrics().density);
        imageView = new ImageView(context);
        addView(imageView, new LayoutParams(avatarSize, avatarSize));
        textView = new TextView(context);
        textView.setTextColor(Color.WHITE);
        addView(textView);
        // The horizontal style gives a determinate bar instead of the default spinner. With max
        // 100 a volume maps straight to progress, and ProgressBar clamps values outside 0 to 100.
        volumeBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        volumeBar.setMax(100);
        addView(volumeBar, new LayoutParams(avatarSize, LayoutParams.WRAP_CONTENT));
    }

    public ImageView getImageView() {
        return imageView;
    }

    public TextView getTextView() {
        return textView;
    }

    /** Shows the participant's voice volume, 0 to 100. */
    public void setAudioVolume(int volume) {
        volumeBar.setProgress(volume);
    }
}
