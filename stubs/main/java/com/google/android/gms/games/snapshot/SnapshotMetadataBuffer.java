/* Stand-in for Google Play services (not served): only what the app calls; see GoogleApiClient. */
package com.google.android.gms.games.snapshot;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class SnapshotMetadataBuffer implements Iterable<SnapshotMetadata> {
    private final List<SnapshotMetadata> metadata;

    SnapshotMetadataBuffer(List<SnapshotMetadata> metadata) {
        this.metadata = new ArrayList<>(metadata);
    }

    public int getCount() {
        return metadata.size();
    }

    /** A released buffer holds nothing; metadata kept beyond it must be frozen first. */
    public void release() {
        metadata.clear();
    }

    @Override
    public Iterator<SnapshotMetadata> iterator() {
        return metadata.iterator();
    }
}
