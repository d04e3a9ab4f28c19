/*
 * Passes snapshot open, conflict-resolve and close calls straight to the given SnapshotsClient,
 * and tracks the closes so a caller can put a reopen after a close. commitAndClose and
 * discardAndClose go through closing, which counts a close as pending under the snapshot's unique
 * name until its task completes. waitForClosed returns a task that completes once that name's
 * count is gone. open does not wait on its own, so a caller that needs this order must chain
 * waitForClosed first. The bookkeeping methods synchronize on the one shared instance, so the
 * counts and waiter lists change under one lock.
 */
package jp.co.melvinor.mhssfen;

import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.SnapshotsClient;
import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.games.snapshot.SnapshotMetadata;
import com.google.android.gms.games.snapshot.SnapshotMetadataChange;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Hands snapshot calls on to the client and keeps count of the closes still pending per snapshot
 * name, so that an open can wait until no close of the same snapshot is pending.
 */
final class SnapshotsApi {
    private static final SnapshotsApi instance = new SnapshotsApi();

    /**
     * Closes in flight per unique snapshot name; a name is present only while its count is at
     * least 1.
     */
    private final Map<String, Integer> pendingCloses = new HashMap<>();
    /**
     * Waiters per name, added only while that name has a pending close and released together when
     * its count reaches zero.
     */
    private final Map<String, List<TaskCompletionSource<Result>>> waiters = new HashMap<>();

    static SnapshotsApi getInstance() {
        return instance;
    }

    Task<SnapshotsClient.DataOrConflict<Snapshot>> open(SnapshotsClient client, String name, boolean create) {
        return client.open(name, create);
    }

    Task<SnapshotsClient.DataOrConflict<Snapshot>> resolveConflict(SnapshotsClient client, String conflictId, Snapshot snapshot) {
        return client.resolveConflict(conflictId, snapshot);
    }

    Task<SnapshotMetadata> commitAndClose(SnapshotsClient client, Snapshot snapshot, SnapshotMetadataChange change) {
        return closing(snapshot, client.commitAndClose(snapshot, change));
    }

    Task<Void> discardAndClose(SnapshotsClient client, Snapshot snapshot) {
        return closing(snapshot, client.discardAndClose(snapshot));
    }

    /**
     * Completes, always successfully, once no close of that name is pending; at once when none is.
     */
    synchronized Task<Result> waitForClosed(String name) {
        TaskCompletionSource<Result> source = new TaskCompletionSource<>();
        if (!pendingCloses.containsKey(name)) {
            source.setResult(Status.RESULT_SUCCESS);
        } else {
            if (!waiters.containsKey(name)) {
                waiters.put(name, new ArrayList<TaskCompletionSource<Result>>());
            }
            waiters.get(name).add(source);
        }
        return source.getTask();
    }

    /**
     * The close counts as pending until its task completes, whether it succeeds or fails.
     */
    private synchronized <T> Task<T> closing(Snapshot snapshot, Task<T> close) {
        // Keyed by unique name, so closes of different Snapshot objects for the same save share
        // one count.
        final String name = snapshot.getMetadata().getUniqueName();
        Integer count = pendingCloses.get(name);
        pendingCloses.put(name, count == null ? 1 : count + 1);
        // The listener runs on any completion, success or failure, so each close decrements the
        // count once.
        close.addOnCompleteListener(new OnCompleteListener<T>() {
            @Override
            public void onComplete(Task<T> task) {
                closed(name);
            }
        });
        return close;
    }

    private synchronized void closed(String name) {
        // Example: two pending closes give a count of 2; the first completion leaves 1 and
        // returns, and the second removes the entry and releases the waiters.
        int count = pendingCloses.get(name) - 1;
        if (count > 0) {
            pendingCloses.put(name, count);
            return;
        }
        pendingCloses.remove(name);
        // Removing the list both takes and clears it, so a later waitForClosed for the name starts
        // afresh.
        List<TaskCompletionSource<Result>> waiting = waiters.remove(name);
        if (waiting != null) {
            for (TaskCompletionSource<Result> source : waiting) {
                source.setResult(Status.RESULT_SUCCESS);
            }
        }
    }
}
