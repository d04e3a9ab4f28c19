package com.google.android.gms.games.multiplayer.realtime;

/** Stand-in for Play Games updates of a room a client created: created, connected, left. */
public abstract class RoomUpdateCallback {
    public abstract void onJoinedRoom(int statusCode, Room room);

    public abstract void onLeftRoom(int statusCode, String roomId);

    public abstract void onRoomConnected(int statusCode, Room room);

    public abstract void onRoomCreated(int statusCode, Room room);
}
