/*
 * Immutable holder of the user name a room_member row gives one user.
 */
package com.lormelix.chat.bean;

public class RoomMember {
    private final String userName;

    public RoomMember(String userName) {
        this.userName = userName;
    }

    public String getUserName() {
        return userName;
    }
}
