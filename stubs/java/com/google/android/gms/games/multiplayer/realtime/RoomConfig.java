package com.google.android.gms.games.multiplayer.realtime;

import android.os.Bundle;

/** Stand-in for a Play Games real-time room's configuration: callbacks, auto-match criteria, variant. */
public class RoomConfig {
    /** Criteria key of the most opponents to auto-match. */
    public static final String EXTRA_MAX_AUTOMATCH_PLAYERS = "max_automatch_players";
    private RoomUpdateCallback roomUpdateCallback;
    private RoomStatusUpdateCallback roomStatusUpdateCallback;
    private OnRealTimeMessageReceivedListener messageListener;
    private Bundle autoMatchCriteria;
    private int variant = -1;

    private RoomConfig() {
    }

    public static Bundle createAutoMatchCriteria(int minOpponents, int maxOpponents, long exclusiveBitMask) {
        Bundle b = new Bundle();
        b.putInt("min_automatch_players", minOpponents);
        b.putInt(EXTRA_MAX_AUTOMATCH_PLAYERS, maxOpponents);
        b.putLong("exclusive_bit_mask", exclusiveBitMask);
        return b;
    }

    public static Builder builder(RoomUpdateCallback callback) {
        return new Builder(callback);
    }

    public RoomUpdateCallback getRoomUpdateCallback() {
        return roomUpdateCallback;
    }

    public RoomStatusUpdateCallback getRoomStatusUpdateCallback() {
        return roomStatusUpdateCallback;
    }

    public OnRealTimeMessageReceivedListener getOnMessageReceivedListener() {
        return messageListener;
    }

    public Bundle getAutoMatchCriteria() {
        return autoMatchCriteria;
    }

    public int getVariant() {
        return variant;
    }

    public static final class Builder {
        private final RoomConfig config = new RoomConfig();

        Builder(RoomUpdateCallback callback) {
            config.roomUpdateCallback = callback;
        }

        public Builder setOnMessageReceivedListener(OnRealTimeMessageReceivedListener listener) {
            config.messageListener = listener;
            return this;
        }

        public Builder setRoomStatusUpdateCallback(RoomStatusUpdateCallback callback) {
            config.roomStatusUpdateCallback = callback;
            return this;
        }

        public Builder setAutoMatchCriteria(Bundle criteria) {
            config.autoMatchCriteria = criteria;
            return this;
        }

        public Builder setVariant(int variant) {
            config.variant = variant;
            return this;
        }

        /**
         * Returns the builder's single config, so setter calls made after build() also change
         * configs already built; Play Games builds a new RoomConfig on each call.
         */
        public RoomConfig build() {
            return config;
        }
    }
}
