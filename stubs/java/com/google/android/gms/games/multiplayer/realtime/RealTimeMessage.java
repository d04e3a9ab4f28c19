package com.google.android.gms.games.multiplayer.realtime;

/** Stand-in for a Play Games real-time message; only unreliable sends exist. */
public class RealTimeMessage {
    private final String sender;
    private final byte[] data;

    public RealTimeMessage(String sender, byte[] data) {
        this.sender = sender;
        this.data = data;
    }

    public byte[] getMessageData() {
        return data;
    }

    public String getSenderParticipantId() {
        return sender;
    }

    public boolean isReliable() {
        return false;
    }
}
