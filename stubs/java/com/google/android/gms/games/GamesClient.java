package com.google.android.gms.games;

import android.view.View;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

/** Stand-in for the Play Games client: popup placement, which it accepts (it shows no popups). */
public class GamesClient {
    GamesClient() {
    }

    public Task<Void> setGravityForPopups(int gravity) {
        return Tasks.forResult(null);
    }

    public Task<Void> setViewForPopups(View view) {
        return Tasks.forResult(null);
    }
}
