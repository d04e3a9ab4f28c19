package com.google.android.gms.games;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.games.multiplayer.Participant;
import com.google.android.gms.games.multiplayer.realtime.RealTimeMessage;
import com.google.android.gms.games.multiplayer.realtime.Room;
import com.google.android.gms.games.multiplayer.realtime.RoomConfig;
import com.google.android.gms.games.multiplayer.realtime.RoomStatusUpdateCallback;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * Stand-in for Play Games real-time multiplayer: auto-matches the clients of this process into rooms
 * by variant and criteria and relays their messages. Every callback is posted to the main looper.
 */
public class RealTimeMultiplayerClient {
    /** Status of a send or leave by a player who is not in that room. */
    private static final int NOT_IN_ROOM = 7004;
    /** Rooms by id. */
    static final Map<String, Match> ROOMS = new LinkedHashMap<>();
    private static int ids;
    private final String name;
    private final String playerId;

    RealTimeMultiplayerClient(String account) {
        name = account;
        playerId = PlayersClient.idOf(account);
    }

    /**
     * Joins the first unconnected room of the same variant and criteria that this player is not in,
     * or opens one; onRoomCreated follows. When the room holds max opponents + 1 members, all connect.
     */
    public Task<Void> create(RoomConfig config) {
        Match match = null;
        for (Match m : ROOMS.values()) {
            if (!m.connected && !m.members.containsKey(playerId) && m.config.getVariant() == config.getVariant()
                    && same(m.config.getAutoMatchCriteria(), config.getAutoMatchCriteria())) {
                match = m;
                break;
            }
        }
        if (match == null) {
            match = new Match("room-" + ++ids, config);
            ROOMS.put(match.room.getRoomId(), match);
        }
        String id = "p-" + ++ids;
        match.members.put(playerId, new Participant(id, name));
        match.configs.put(id, config);
        Room room = match.room;
        post(() -> config.getRoomUpdateCallback().onRoomCreated(GamesCallbackStatusCodes.OK, room));
        if (match.members.size() > config.getAutoMatchCriteria().getInt(RoomConfig.EXTRA_MAX_AUTOMATCH_PLAYERS)) {
            match.connected = true;
            for (Map.Entry<String, RoomConfig> e : match.configs.entrySet()) {
                List<String> others = new ArrayList<>(match.configs.keySet());
                others.remove(e.getKey());
                RoomConfig c = e.getValue();
                RoomStatusUpdateCallback s = c.getRoomStatusUpdateCallback();
                post(() -> {
                    s.onRoomConnecting(room);
                    s.onPeerJoined(room, others);
                    for (String o : others) {
                        s.onP2PConnected(o);
                    }
                    s.onPeersConnected(room, others);
                    s.onConnectedToRoom(room);
                    c.getRoomUpdateCallback().onRoomConnected(GamesCallbackStatusCodes.OK, room);
                });
            }
        }
        return Tasks.forResult(null);
    }

    /** Delivers the bytes to that participant's listener as an unreliable message from this player. */
    public Task<Void> sendUnreliableMessage(byte[] data, String roomId, String participantId) {
        Match m = ROOMS.get(roomId);
        Participant me = m == null ? null : m.members.get(playerId);
        RoomConfig to = me == null ? null : m.configs.get(participantId);
        if (to == null) {
            return Games.fail(NOT_IN_ROOM);
        }
        RealTimeMessage message = new RealTimeMessage(me.getParticipantId(), data.clone());
        post(() -> to.getOnMessageReceivedListener().onRealTimeMessageReceived(message));
        return Tasks.forResult(null);
    }

    /** Takes this player out: it gets onLeftRoom, the others onPeerLeft and onP2PDisconnected. */
    public Task<Void> leave(RoomConfig config, String roomId) {
        Match m = ROOMS.get(roomId);
        Participant me = m == null ? null : m.members.remove(playerId);
        if (me == null) {
            return Games.fail(NOT_IN_ROOM);
        }
        String id = me.getParticipantId();
        m.configs.remove(id);
        if (m.members.isEmpty()) {
            ROOMS.remove(roomId);
        }
        post(() -> config.getRoomUpdateCallback().onLeftRoom(GamesCallbackStatusCodes.OK, roomId));
        for (RoomConfig c : m.configs.values()) {
            post(() -> {
                c.getRoomStatusUpdateCallback().onPeerLeft(m.room, Collections.singletonList(id));
                c.getRoomStatusUpdateCallback().onP2PDisconnected(id);
            });
        }
        return Tasks.forResult(null);
    }

    private static boolean same(Bundle a, Bundle b) {
        for (String k : a.keySet()) {
            if (!Objects.equals(a.get(k), b.get(k))) {
                return false;
            }
        }
        return a.keySet().equals(b.keySet());
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    /** A room with its members by player id and their configurations by participant id. */
    static final class Match {
        final Map<String, Participant> members = new LinkedHashMap<>();
        final Map<String, RoomConfig> configs = new LinkedHashMap<>();
        final Room room;
        final RoomConfig config;
        boolean connected;

        Match(String id, RoomConfig config) {
            room = new Room(id, members);
            this.config = config;
        }
    }
}
