package com.google.android.gms.games.snapshot;

/** Stand-in for an open Play Games saved game: its name and contents. */
public class Snapshot {
    /** The name's version when this was opened; SnapshotsClient keeps a commit from an older one as a conflict. */
    public final int version;
    private final SnapshotMetadata metadata;
    private final SnapshotContents contents;

    public Snapshot(String name, byte[] data, int version) {
        this.version = version;
        metadata = new SnapshotMetadata(name);
        contents = new SnapshotContents(data);
    }

    public SnapshotMetadata getMetadata() {
        return metadata;
    }

    public SnapshotContents getSnapshotContents() {
        return contents;
    }
}
