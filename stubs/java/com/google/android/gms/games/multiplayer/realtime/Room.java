package com.google.android.gms.games.multiplayer.realtime;

import com.google.android.gms.games.multiplayer.Participant;

import java.util.ArrayList;
import java.util.Map;

/** Stand-in for a Play Games real-time room: its id and its current members. */
public class Room {
    private final String id;
    private final Map<String, Participant> members;

    /** members: the room's participants by player id, kept current by the multiplayer client. */
    public Room(String id, Map<String, Participant> members) {
        this.id = id;
        this.members = members;
    }

    public String getRoomId() {
        return id;
    }

    /** The player's participant id in this room, or null. */
    public String getParticipantId(String playerId) {
        Participant p = members.get(playerId);
        return p == null ? null : p.getParticipantId();
    }

    /** A copy of the current members, in joining order. */
    public ArrayList<Participant> getParticipants() {
        return new ArrayList<>(members.values());
    }
}
