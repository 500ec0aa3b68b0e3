/*
 * Looks up a user's name within a room through the application's shared database helper. The
 * cursor is closed by try-with-resources, and no matching row gives null.
 */
package com.lormelix.chat.db.dao;

import android.database.Cursor;

import com.lormelix.chat.ChatApplication;
import com.lormelix.chat.bean.RoomMember;

public class RoomMemberDao {
    private static final RoomMemberDao INSTANCE = new RoomMemberDao();

    public static RoomMemberDao getInstance() {
        return INSTANCE;
    }

    public RoomMember getRoomMember(String roomId, String userId) {
        try (Cursor cursor = ChatApplication.getInstance().getDatabase().getReadableDatabase().rawQuery(
                "SELECT user_name FROM room_member WHERE room_id = ? AND user_id = ?",
                new String[]{roomId, userId})) {
            // A NULL user_name column gives a member whose name is null.
            return cursor.moveToFirst() ? new RoomMember(cursor.getString(0)) : null;
        }
    }
}
