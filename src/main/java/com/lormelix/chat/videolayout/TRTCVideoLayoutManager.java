/*
 * Keeps one video tile per user in a three-column grid, tagged with the user id for lookup and
 * removal through findViewWithTag. The own tile sits at index 0: setMySelfUserId moves an existing
 * one there, and allocVideoLayout inserts it there when the id already matches.
 */
package com.lormelix.chat.videolayout;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.GridLayout;

/** The video call's tiles, one per participant, at most nine in three columns, your own first. */
public class TRTCVideoLayoutManager extends GridLayout {
    private static final int MAX_TILES = 9;

    private String mySelfUserId;

    public TRTCVideoLayoutManager(Context context, AttributeSet attrs) {
        super(context, attrs);
        setColumnCount(3);
    }

    public void setMySelfUserId(String userId) {
        mySelfUserId = userId;
        TRTCVideoLayout own = findVideoLayout(userId);
        if (own != null) {
            // Removal comes first because a view that has a parent can't be added again.
            removeView(own);
            addView(own, 0);
        }
    }

    public TRTCVideoLayout allocVideoLayout(String userId) {
        // Returns null once nine tiles exist.
        if (getChildCount() >= MAX_TILES) {
            return null;
        }
        TRTCVideoLayout layout = new TRTCVideoLayout(getContext());
        layout.setTag(userId);
        // Weight 1 with zero size on both axes splits the grid evenly. For example, four tiles in
        // three columns make two rows, each tile a third wide and half high.
        LayoutParams params = new LayoutParams(spec(UNDEFINED, 1f), spec(UNDEFINED, 1f));
        params.width = 0;
        params.height = 0;
        addView(layout, TextUtils.equals(userId, mySelfUserId) ? 0 : getChildCount(), params);
        return layout;
    }

    public TRTCVideoLayout findVideoLayout(String userId) {
        return findViewWithTag(userId);
    }

    public void recycleVideoLayout(String userId) {
        removeView(findVideoLayout(userId));
    }
}
