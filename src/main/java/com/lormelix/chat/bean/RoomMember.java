package com.lormelix.chat.bean;

public class RoomMember {
    private final String roomId;
    private final String userId;
    private final String userName;

    public RoomMember(String roomId, String userId, String userName) {
        this.roomId = roomId;
        this.userId = userId;
        this.userName = userName;
    }

    public String getUserName() {
        return userName;
    }
}
