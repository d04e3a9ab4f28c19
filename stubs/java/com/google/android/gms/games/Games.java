package com.google.android.gms.games;

import android.app.Activity;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

/** Stand-in for Play Games: hands out the clients of an account; all state is in memory for the process. */
public final class Games {
    private Games() {
    }

    /**
     * Ignores both arguments and returns an unbound client whose calls only succeed, whereas Play
     * Games binds its client to the given activity and signed-in account.
     */
    public static GamesClient getGamesClient(Activity activity, GoogleSignInAccount account) {
        return new GamesClient();
    }

    public static AchievementsClient getAchievementsClient(Activity activity, GoogleSignInAccount account) {
        return new AchievementsClient(account.getEmail());
    }

    public static SnapshotsClient getSnapshotsClient(Activity activity, GoogleSignInAccount account) {
        return new SnapshotsClient(account.getEmail());
    }

    public static RealTimeMultiplayerClient getRealTimeMultiplayerClient(Activity activity,
            GoogleSignInAccount account) {
        return new RealTimeMultiplayerClient(account.getEmail());
    }

    public static PlayersClient getPlayersClient(Activity activity, GoogleSignInAccount account) {
        return new PlayersClient(account.getEmail());
    }

    /** Clears the process state: sign-in, unlocked achievements, saved games and rooms. */
    public static void reset() {
        GoogleSignIn.getClient(null, null).signOut();
        AchievementsClient.UNLOCKED.clear();
        SnapshotsClient.SAVES.clear();
        RealTimeMultiplayerClient.ROOMS.clear();
    }

    static <T> Task<T> fail(int statusCode) {
        return Tasks.forException(new ApiException(new Status(statusCode)));
    }
}
