package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.games.snapshot.SnapshotMetadata;
import com.google.android.gms.games.snapshot.SnapshotMetadataChange;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Play Games saved games: snapshots per account in memory. A commit of a snapshot opened
 * before the name's last commit is kept as the name's conflict, returned by every open until resolved.
 */
public class SnapshotsClient {
    private static final int SNAPSHOT_NOT_FOUND = 26570;
    private static final int SNAPSHOT_CONFLICT_MISSING = 26576;
    /** Saved games by account, then by name. */
    static final Map<String, Map<String, Saved>> SAVES = new HashMap<>();
    private static int conflicts;
    private final String account;

    SnapshotsClient(String account) {
        this.account = account;
    }

    /** The named snapshot or its conflict; a missing name fails with 26570 unless created (empty). */
    public Task<DataOrConflict<Snapshot>> open(String name, boolean createIfNotFound) {
        Saved s = saves().get(name);
        if (s == null) {
            if (!createIfNotFound) {
                return Games.fail(SNAPSHOT_NOT_FOUND);
            }
            s = new Saved();
            saves().put(name, s);
        }
        return Tasks.forResult(s.conflictId != null ? conflict(name, s)
                : new DataOrConflict<>(new Snapshot(name, s.data, s.version), null));
    }

    /** Stores the contents, or keeps them as the name's conflict when the snapshot is out of date. */
    public Task<SnapshotMetadata> commitAndClose(Snapshot snapshot, SnapshotMetadataChange change) {
        String name = snapshot.getMetadata().getUniqueName();
        Saved s = saves().computeIfAbsent(name, k -> new Saved());
        try {
            byte[] data = snapshot.getSnapshotContents().readFully();
            if (snapshot.version != s.version) {
                s.conflictData = data;
                s.conflictId = name + "#" + ++conflicts;
            } else {
                s.data = data;
                s.version++;
            }
        } catch (IOException e) {
            return Tasks.forException(e);
        }
        return Tasks.forResult(snapshot.getMetadata());
    }

    public Task<Void> discardAndClose(Snapshot snapshot) {
        return Tasks.forResult(null);
    }

    /**
     * Stores the snapshot as the name's copy and returns it; a newer conflict is returned instead,
     * and no conflict fails with 26576.
     */
    public Task<DataOrConflict<Snapshot>> resolveConflict(String conflictId, Snapshot snapshot) {
        String name = snapshot.getMetadata().getUniqueName();
        Saved s = saves().get(name);
        if (s == null || s.conflictId == null) {
            return Games.fail(SNAPSHOT_CONFLICT_MISSING);
        }
        if (!s.conflictId.equals(conflictId)) {
            return Tasks.forResult(conflict(name, s));
        }
        try {
            s.data = snapshot.getSnapshotContents().readFully();
        } catch (IOException e) {
            return Tasks.forException(e);
        }
        s.version++;
        s.conflictId = null;
        s.conflictData = null;
        return Tasks.forResult(new DataOrConflict<>(new Snapshot(name, s.data, s.version), null));
    }

    public Task<Intent> getSelectSnapshotIntent(String title, boolean allowAdd, boolean allowDelete, int max) {
        return Tasks.forResult(new Intent("com.google.android.gms.games.SELECT_SNAPSHOT").putExtra("title", title)
                .putExtra("allowAdd", allowAdd).putExtra("allowDelete", allowDelete).putExtra("max", max));
    }

    private Map<String, Saved> saves() {
        return SAVES.computeIfAbsent(account, k -> new HashMap<>());
    }

    private static DataOrConflict<Snapshot> conflict(String name, Saved s) {
        return new DataOrConflict<>(null, new SnapshotConflict(new Snapshot(name, s.data, s.version),
                new Snapshot(name, s.conflictData, s.version), s.conflictId));
    }

    /** A saved game: its bytes, its commit count, and a pending conflicting copy. */
    static final class Saved {
        byte[] data = new byte[0];
        int version;
        byte[] conflictData;
        String conflictId;
    }

    public static class DataOrConflict<T> {
        private final T data;
        private final SnapshotConflict conflict;

        DataOrConflict(T data, SnapshotConflict conflict) {
            this.data = data;
            this.conflict = conflict;
        }

        public boolean isConflict() {
            return conflict != null;
        }

        public T getData() {
            return data;
        }

        public SnapshotConflict getConflict() {
            return conflict;
        }
    }

    public static class SnapshotConflict {
        private final Snapshot server;
        private final Snapshot conflicting;
        private final String id;

        SnapshotConflict(Snapshot server, Snapshot conflicting, String id) {
            this.server = server;
            this.conflicting = conflicting;
            this.id = id;
        }

        /** The stored copy. */
        public Snapshot getSnapshot() {
            return server;
        }

        /** The copy whose commit conflicted. */
        public Snapshot getConflictingSnapshot() {
            return conflicting;
        }

        public String getConflictId() {
            return id;
        }
    }
}
