/*
 * Stand-in for Google Play services (not served): Play Games' saved games, kept in memory for the
 * process. A test's or run's call to makeConflict gives a name two versions, as when two devices
 * saved; the next open reports the conflict until resolveConflict keeps one of them. failWith
 * makes every open and delete fail with a status, as when Play Games cannot be reached.
 */
package com.google.android.gms.games.snapshot;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class SnapshotStore implements Snapshots {

    private static final class Version {
        final byte[] bytes;
        final long modified;

        Version(byte[] bytes, long modified) {
            this.bytes = bytes;
            this.modified = modified;
        }

        Snapshot open(String name) {
            return new Snapshot(new SnapshotMetadata(name, modified), bytes);
        }
    }

    /**
     * Saved games are static, shared by every store and client, and each method ignores its client
     * argument, unlike Play Games, which keeps saves per signed-in player.
     */
    private static final Map<String, Version> saved = new LinkedHashMap<>();
    private static final Map<String, Version> conflicting = new LinkedHashMap<>();
    private static int failure;

    public static synchronized void makeConflict(String name, byte[] bytes, long modified,
                                                 byte[] otherBytes, long otherModified) {
        saved.put(name, new Version(bytes, modified));
        conflicting.put(name, new Version(otherBytes, otherModified));
    }

    public static synchronized void clear() {
        saved.clear();
        conflicting.clear();
        failure = 0;
    }

    /** Until clear(), every open and delete fails with this status and changes nothing. */
    public static synchronized void failWith(int statusCode) {
        failure = statusCode;
    }

    public static synchronized int count() {
        return saved.size();
    }

    private static byte[] contents(Snapshot snapshot) {
        try {
            return snapshot.getSnapshotContents().readFully();
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Status status(int code) {
        return new Status(code);
    }

    @Override
    public synchronized PendingResult<OpenSnapshotResult> open(GoogleApiClient client, final String name,
                                                               boolean createIfNotFound) {
        if (failure != 0) {
            return new PendingResult<OpenSnapshotResult>(openResult(failure, null, null, null));
        }
        if (!saved.containsKey(name)) {
            if (!createIfNotFound) {
                return new PendingResult<OpenSnapshotResult>(openResult(4000, null, null, null));
            }
            saved.put(name, new Version(new byte[0], System.currentTimeMillis()));
        }
        if (conflicting.containsKey(name)) {
            // The conflict ID handed out is the snapshot's own name, which resolveConflict then
            // uses as the key; Play Games gives an ID apart from the name.
            return new PendingResult<OpenSnapshotResult>(openResult(4004, saved.get(name).open(name),
                    conflicting.get(name).open(name), name));
        }
        return new PendingResult<OpenSnapshotResult>(openResult(0, saved.get(name).open(name), null, null));
    }

    @Override
    public synchronized PendingResult<OpenSnapshotResult> resolveConflict(GoogleApiClient client, String conflictId,
                                                                          Snapshot snapshot) {
        conflicting.remove(conflictId);
        // The kept version takes the given snapshot's timestamp; a status set by failWith does not
        // stop this change, and only the open that follows reports it.
        saved.put(conflictId, new Version(contents(snapshot), snapshot.getMetadata().getLastModifiedTimestamp()));
        return open(client, conflictId, false);
    }

    @Override
    public synchronized PendingResult<CommitSnapshotResult> commitAndClose(GoogleApiClient client, Snapshot snapshot,
                                                                           SnapshotMetadataChange change) {
        // The metadata change is ignored, failWith does not apply, and a commit always answers
        // status 0.
        saved.put(snapshot.getMetadata().getUniqueName(), new Version(contents(snapshot), System.currentTimeMillis()));
        return new PendingResult<CommitSnapshotResult>(new CommitSnapshotResult() {
            @Override
            public Status getStatus() {
                return status(0);
            }
        });
    }

    @Override
    public synchronized PendingResult<DeleteSnapshotResult> delete(GoogleApiClient client, SnapshotMetadata metadata) {
        final int code;
        if (failure != 0) {
            code = failure;
        } else {
            code = saved.remove(metadata.getUniqueName()) != null ? 0 : 4000;
            conflicting.remove(metadata.getUniqueName());
        }
        return new PendingResult<DeleteSnapshotResult>(new DeleteSnapshotResult() {
            @Override
            public Status getStatus() {
                return status(code);
            }
        });
    }

    @Override
    public void discardAndClose(GoogleApiClient client, Snapshot snapshot) {
        // The store hands out copies and keeps no snapshot open, so closing one changes nothing.
    }

    @Override
    public synchronized PendingResult<LoadSnapshotsResult> load(GoogleApiClient client, boolean forceReload) {
        final List<SnapshotMetadata> all = new ArrayList<>();
        for (Map.Entry<String, Version> entry : saved.entrySet()) {
            all.add(new SnapshotMetadata(entry.getKey(), entry.getValue().modified));
        }
        return new PendingResult<LoadSnapshotsResult>(new LoadSnapshotsResult() {
            @Override
            public Status getStatus() {
                return status(0);
            }

            @Override
            public SnapshotMetadataBuffer getSnapshots() {
                return new SnapshotMetadataBuffer(all);
            }
        });
    }

    private static OpenSnapshotResult openResult(final int code, final Snapshot snapshot,
                                                 final Snapshot conflict, final String conflictId) {
        return new OpenSnapshotResult() {
            @Override
            public Status getStatus() {
                return status(code);
            }

            @Override
            public Snapshot getSnapshot() {
                return snapshot;
            }

            @Override
            public Snapshot getConflictingSnapshot() {
                return conflict;
            }

            @Override
            public String getConflictId() {
                return conflictId;
            }
        };
    }
}
