package com.google.android.gms.games;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

/** Stand-in for the Play Games players client: the account's player id. */
public class PlayersClient {
    private final String account;

    PlayersClient(String account) {
        this.account = account;
    }

    /** "player-" + the account name. */
    public Task<String> getCurrentPlayerId() {
        return Tasks.forResult(idOf(account));
    }

    static String idOf(String account) {
        return "player-" + account;
    }
}
