/*
 * Looks up one of an owner's friend rows through the application's shared database helper, so
 * ChatApplication must already be created. The cursor is closed by try-with-resources. No matching
 * row gives null, and the key allows at most one row.
 */
package com.lormelix.chat.db.dao;

import android.database.Cursor;

import com.lormelix.chat.ChatApplication;
import com.lormelix.chat.bean.Friend;

public class FriendDao {
    private static final FriendDao INSTANCE = new FriendDao();

    public static FriendDao getInstance() {
        return INSTANCE;
    }

    public Friend getFriend(String ownerId, String friendId) {
        try (Cursor cursor = ChatApplication.getInstance().getDatabase().getReadableDatabase().rawQuery(
                "SELECT nick_name, remark_name FROM friend WHERE owner_id = ? AND user_id = ?",
                new String[]{ownerId, friendId})) {
            return cursor.moveToFirst()
                    ? new Friend(friendId, cursor.getString(0), cursor.getString(1)) : null;
        }
    }
}
