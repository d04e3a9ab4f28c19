package com.google.android.gms.games.snapshot;

/** Stand-in for a Play Games saved game's metadata: its name. */
public class SnapshotMetadata {
    private final String name;

    SnapshotMetadata(String name) {
        this.name = name;
    }

    public String getUniqueName() {
        return name;
    }
}
