/* Stand-in for Google Play services (not served): only what the app calls; see GoogleApiClient. */
package com.google.android.gms.games.snapshot;

public final class SnapshotMetadata {
    private final String uniqueName;
    private final long lastModifiedTimestamp;

    SnapshotMetadata(String uniqueName, long lastModifiedTimestamp) {
        this.uniqueName = uniqueName;
        this.lastModifiedTimestamp = lastModifiedTimestamp;
    }

    /** A copy that outlives the buffer it came from. */
    public SnapshotMetadata freeze() {
        return new SnapshotMetadata(uniqueName, lastModifiedTimestamp);
    }

    public String getUniqueName() {
        return uniqueName;
    }

    public long getLastModifiedTimestamp() {
        return lastModifiedTimestamp;
    }

    /**
     * Fixed; Play Games gives the saving device's name.
     */
    public String getDeviceName() {
        return "this device";
    }
}
