package com.google.android.gms.games.multiplayer.realtime;

/** Stand-in for the receiver of Play Games real-time messages. */
public interface OnRealTimeMessageReceivedListener {
    void onRealTimeMessageReceived(RealTimeMessage message);
}
