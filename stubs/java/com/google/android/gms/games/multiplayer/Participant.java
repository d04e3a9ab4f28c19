package com.google.android.gms.games.multiplayer;

/** Stand-in for a member of a Play Games real-time room; a room lists only members who have joined. */
public class Participant {
    public static final int STATUS_JOINED = 2;
    private final String id;
    private final String displayName;

    public Participant(String id, String displayName) {
        this.id = id;
        this.displayName = displayName;
    }

    public String getParticipantId() {
        return id;
    }

    public String getDisplayName() {
        return displayName;
    }

    public int getStatus() {
        return STATUS_JOINED;
    }
}
