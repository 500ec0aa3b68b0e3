/*
 * Keeps one audio tile per user in a three-column grid, tagging each tile with its user id so
 * lookup and removal go through findViewWithTag. The own user's tile stays at index 0 whichever
 * comes first: setMySelfUserId moves an existing tile to the front, and allocAudioLayout inserts
 * at the front when the id already matches.
 */
package com.lormelix.chat.AudioLayout;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.GridLayout;

/** The audio call's tiles, one per participant, at most nine in three columns, your own first. */
public class TRTCAudioLayoutManager extends GridLayout {
    private static final int MAX_TILES = 9;

    private String mySelfUserId;

    public TRTCAudioLayoutManager(Context context, AttributeSet attrs) {
        super(context, attrs);
        setColumnCount(3);
    }

    public void setMySelfUserId(String userId) {
        mySelfUserId = userId;
        // Remove before re-adding, because a view that still has a parent can't be added again.
        TRTCAudioLayout own = findAudioLayout(userId);
        if (own != null) {
            removeView(own);
            addView(own, 0);
        }
    }

    public TRTCAudioLayout allocAudioLayout(String userId) {
        // Full at nine tiles: callers get null and must cope with it.
        if (getChildCount() >= MAX_TILES) {
            return null;
        }
        TRTCAudioLayout layout = new TRTCAudioLayout(getContext());
        layout.setTag(userId);
        addView(layout, TextUtils.equals(userId, mySelfUserId) ? 0 : getChildCount());
        return layout;
    }

    public TRTCAudioLayout findAudioLayout(String userId) {
        return findViewWithTag(userId);
    }

    public void recycleAudioLayout(String userId) {
        removeView(findAudioLayout(userId));
    }
}
