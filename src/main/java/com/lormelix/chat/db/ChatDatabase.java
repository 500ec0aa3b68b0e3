/*
 * Creates chat.db at version 1 with two tables the first time it is opened; FriendDao and
 * RoomMemberDao read these tables.
 */
package com.lormelix.chat.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/** The app's database: the user's friend list and the members of each room. */
public class ChatDatabase extends SQLiteOpenHelper {
    private static final String NAME = "chat.db";
    private static final int VERSION = 1;

    public ChatDatabase(Context context) {
        super(context, NAME, null, VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The key (owner_id, user_id) allows one row per owner and friend, so a duplicate INSERT
        // fails with a constraint error. Tests insert by position, so column order matters.
        db.execSQL("CREATE TABLE friend (owner_id TEXT NOT NULL, user_id TEXT NOT NULL, nick_name TEXT,"
                + " remark_name TEXT, PRIMARY KEY (owner_id, user_id))");
        // Likewise one name per user within a room, keyed by (room_id, user_id).
        db.execSQL("CREATE TABLE room_member (room_id TEXT NOT NULL, user_id TEXT NOT NULL, user_name TEXT,"
                + " PRIMARY KEY (room_id, user_id))");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
