/* Stand-in for Google Play services (not served): only what the app calls; see GoogleApiClient. */
package com.google.android.gms.games.snapshot;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;

public interface Snapshots {
    PendingResult<OpenSnapshotResult> open(GoogleApiClient client, String name, boolean createIfNotFound);

    PendingResult<OpenSnapshotResult> resolveConflict(GoogleApiClient client, String conflictId, Snapshot snapshot);

    PendingResult<CommitSnapshotResult> commitAndClose(GoogleApiClient client, Snapshot snapshot, SnapshotMetadataChange change);

    PendingResult<DeleteSnapshotResult> delete(GoogleApiClient client, SnapshotMetadata metadata);

    PendingResult<LoadSnapshotsResult> load(GoogleApiClient client, boolean forceReload);

    void discardAndClose(GoogleApiClient client, Snapshot snapshot);

    interface OpenSnapshotResult extends Result {
        Snapshot getSnapshot();

        Snapshot getConflictingSnapshot();

        String getConflictId();
    }

    interface CommitSnapshotResult extends Result {
    }

    interface DeleteSnapshotResult extends Result {
    }

    interface LoadSnapshotsResult extends Result {
        SnapshotMetadataBuffer getSnapshots();
    }
}
