/*
 * Immutable friend record read from the friend table.
 */
package com.lormelix.chat.bean;

import android.text.TextUtils;

public class Friend {
    private final String userId;
    private final String nickName;
    private final String remarkName;

    public Friend(String userId, String nickName, String remarkName) {
        this.userId = userId;
        this.nickName = nickName;
        this.remarkName = remarkName;
    }

    public String getUserId() {
        return userId;
    }

    /** The remark name the user gave this friend, else the friend's nick name. */
    public String getShowName() {
        // TextUtils.isEmpty counts both null and "" as missing, so a row (carol, "Caro", null)
        // shows "Caro".
        return TextUtils.isEmpty(remarkName) ? nickName : remarkName;
    }
}
