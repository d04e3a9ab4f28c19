package com.google.android.gms.games.snapshot;

/** Stand-in for a Play Games saved-game metadata change; only the empty change exists. */
public class SnapshotMetadataChange {
    private SnapshotMetadataChange() {
    }

    public static final class Builder {
        public SnapshotMetadataChange build() {
            return new SnapshotMetadataChange();
        }
    }
}
