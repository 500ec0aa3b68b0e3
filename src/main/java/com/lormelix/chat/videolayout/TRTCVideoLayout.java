/*
 * Builds one participant's video tile: a dark gray frame whose only child is a full-size
 * TXCloudVideoView, exposed through getVideoView for render calls.
 */
package com.lormelix.chat.videolayout;

import android.content.Context;
import android.graphics.Color;
import android.widget.FrameLayout;

import com.tencent.rtmp.ui.TXCloudVideoView;

public class TRTCVideoLayout extends FrameLayout {
    private final TXCloudVideoView videoView;

    public TRTCVideoLayout(Context context) {
        super(context);
        setBackgroundColor(Color.DKGRAY);
        videoView = new TXCloudVideoView(context);
        addView(videoView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public TXCloudVideoView getVideoView() {
        return videoView;
    }

    /** Shows the video, or hides it and leaves the tile's plain background. */
    public void setVideoAvailable(boolean available) {
        // The view stays a child while hidden, so the same video view can be shown again later.
        videoView.setVisibility(available ? VISIBLE : GONE);
    }
}
