package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.games.achievement.Achievement;
import com.google.android.gms.games.achievement.AchievementBuffer;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * Stand-in for Play Games achievements: the ids listed in the resource achievements.txt, all locked
 * at first, unlocked per account in memory.
 */
public class AchievementsClient {
    /** Status of an unknown achievement id. */
    private static final int ACHIEVEMENT_UNKNOWN = 3001;
    private static final List<String> IDS = readIds();
    /** Unlocked ids by account. */
    static final Map<String, Set<String>> UNLOCKED = new HashMap<>();
    private final String account;

    AchievementsClient(String account) {
        this.account = account;
    }

    /** All achievements in file order with the account's state; there is no cache to reload. */
    public Task<AnnotatedData<AchievementBuffer>> load(boolean forceReload) {
        List<Achievement> list = new ArrayList<>();
        for (String id : IDS) {
            list.add(new Achievement(id, unlocked().contains(id) ? Achievement.STATE_UNLOCKED
                    : Achievement.STATE_REVEALED));
        }
        return Tasks.forResult(new AnnotatedData<>(new AchievementBuffer(list)));
    }

    /** Unlocks a listed id; an unknown one fails with 3001. */
    public Task<Void> unlockImmediate(String id) {
        if (!IDS.contains(id)) {
            return Games.fail(ACHIEVEMENT_UNKNOWN);
        }
        unlocked().add(id);
        return Tasks.forResult(null);
    }

    public Task<Intent> getAchievementsIntent() {
        return Tasks.forResult(new Intent("com.google.android.gms.games.VIEW_ACHIEVEMENTS"));
    }

    private Set<String> unlocked() {
        return UNLOCKED.computeIfAbsent(account, k -> new HashSet<>());
    }

    private static List<String> readIds() {
        try (BufferedReader in = new BufferedReader(new InputStreamReader(
                AchievementsClient.class.getClassLoader().getResourceAsStream("achievements.txt"),
                StandardCharsets.UTF_8))) {
            return in.lines().map(String::trim).filter(s -> !s.isEmpty()).collect(Collectors.toList());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
