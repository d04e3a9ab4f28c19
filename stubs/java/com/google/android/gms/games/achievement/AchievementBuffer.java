package com.google.android.gms.games.achievement;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for a loaded list of Play Games achievements. */
public class AchievementBuffer {
    private final List<Achievement> list;

    public AchievementBuffer(List<Achievement> list) {
        this.list = new ArrayList<>(list);
    }

    public int getCount() {
        return list.size();
    }

    public Achievement get(int i) {
        return list.get(i);
    }

    /** Empties the buffer. */
    public void release() {
        list.clear();
    }
}
